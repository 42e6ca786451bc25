// Stand-in for com.atlassian.annotations.ExperimentalApi: only what this plug-in calls.
package com.atlassian.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ExperimentalApi {
}
