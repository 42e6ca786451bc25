// Stand-in for Active Objects' net.java.ao.OneToMany: the getter reads the rows that point back here.
package net.java.ao;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OneToMany {
}
