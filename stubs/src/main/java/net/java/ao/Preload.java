// Stand-in for Active Objects' net.java.ao.Preload: the stand-in always loads whole rows.
package net.java.ao;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Preload {
}
