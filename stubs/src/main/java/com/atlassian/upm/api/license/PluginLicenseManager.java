// Stand-in for com.atlassian.upm.api.license.PluginLicenseManager: only what this plug-in calls.
package com.atlassian.upm.api.license;

public interface PluginLicenseManager {
}
