// Stand-in for com.atlassian.jira.util.ErrorCollection: only what this plug-in calls.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A concrete class in this stub; in Jira, ErrorCollection is an interface.
 */
public class ErrorCollection {
    private final Collection<String> errorMessages = new ArrayList<>();
    private final Map<String, String> errors = new LinkedHashMap<>();

    public void addErrorMessage(String message) { errorMessages.add(message); }

    public void addError(String field, String message) { errors.put(field, message); }

    public Collection<String> getErrorMessages() { return errorMessages; }

    public Map<String, String> getErrors() { return errors; }

    public boolean hasAnyErrors() { return !errorMessages.isEmpty() || !errors.isEmpty(); }
}
