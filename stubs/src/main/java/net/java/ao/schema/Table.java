// Stand-in for Active Objects' net.java.ao.schema.Table: the table name of an entity.
package net.java.ao.schema;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String value();
}
