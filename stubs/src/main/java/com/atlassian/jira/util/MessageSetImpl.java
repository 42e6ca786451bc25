// Stand-in for com.atlassian.jira.util.MessageSetImpl: only what this plug-in calls.
package com.atlassian.jira.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class MessageSetImpl implements MessageSet {
    private final Set<String> errors = new LinkedHashSet<>();

    public void addErrorMessage(String message) { errors.add(message); }

    public boolean hasAnyErrors() { return !errors.isEmpty(); }

    public Set<String> getErrorMessages() { return errors; }
}
