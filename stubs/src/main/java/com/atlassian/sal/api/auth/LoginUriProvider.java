// Stand-in for com.atlassian.sal.api.auth.LoginUriProvider: only what this plug-in calls.
package com.atlassian.sal.api.auth;

public interface LoginUriProvider {
}
