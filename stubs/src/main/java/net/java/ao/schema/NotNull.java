// Stand-in for Active Objects' net.java.ao.schema.NotNull: a column constraint read by standin.AoActiveObjects.
package net.java.ao.schema;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NotNull {
}
