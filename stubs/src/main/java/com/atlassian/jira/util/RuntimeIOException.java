// Stand-in for com.atlassian.jira.util.RuntimeIOException: only what this plug-in calls.
package com.atlassian.jira.util;

import java.io.IOException;

public class RuntimeIOException extends RuntimeException {
    public RuntimeIOException(IOException cause) { super(cause); }
}
