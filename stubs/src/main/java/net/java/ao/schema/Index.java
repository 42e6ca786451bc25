// Stand-in for Active Objects' net.java.ao.schema.Index: an index over the columns of the named methods.
package net.java.ao.schema;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Index {
    String name();

    String[] methodNames();
}
