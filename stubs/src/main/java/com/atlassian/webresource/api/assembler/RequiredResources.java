// Stand-in for com.atlassian.webresource.api.assembler.RequiredResources: only what this plug-in calls.
package com.atlassian.webresource.api.assembler;

public interface RequiredResources {
    RequiredResources requireContext(String context);

    RequiredResources requireWebResource(String moduleCompleteKey);
}
