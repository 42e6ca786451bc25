// Stand-in for com.atlassian.sal.api.message.I18nResolver: only what this plug-in calls.
package com.atlassian.sal.api.message;

public interface I18nResolver {
}
