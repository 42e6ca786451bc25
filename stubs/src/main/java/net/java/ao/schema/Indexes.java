// Stand-in for Active Objects' net.java.ao.schema.Indexes: the indexes of an entity.
package net.java.ao.schema;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Indexes {
    Index[] value();
}
