// Stand-in for Active Objects' net.java.ao.schema.StringLength: VARCHAR length, UNLIMITED for a CLOB.
package net.java.ao.schema;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StringLength {
    int UNLIMITED = -1;

    int value();
}
