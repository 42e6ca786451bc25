// Stand-in for com.atlassian.jira.util.dbc.Assertions: only what this plug-in calls.
package com.atlassian.jira.util.dbc;

public final class Assertions {
    private Assertions() {
    }

    public static <T> T notNull(String name, T value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " should not be null!");
        }
        return value;
    }
}
