// Stand-in for Active Objects' com.atlassian.activeobjects.tx.Transactional: each call of the marked interface runs in one transaction.
package com.atlassian.activeobjects.tx;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Transactional {
}
