// Stand-in for Active Objects' net.java.ao.Entity: only the members this plug-in calls.
package net.java.ao;

public interface Entity extends RawEntity<Integer> {
    int getID();
}
