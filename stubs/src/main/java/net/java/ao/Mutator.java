// Stand-in for Active Objects' net.java.ao.Mutator: names the column of the method.
package net.java.ao;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Mutator {
    String value();
}
