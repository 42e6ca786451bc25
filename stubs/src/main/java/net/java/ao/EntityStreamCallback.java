// Stand-in for Active Objects' net.java.ao.EntityStreamCallback: the callback ActiveObjects.stream takes.
package net.java.ao;

public interface EntityStreamCallback<T, K> {
    void onRowRead(T t);
}
