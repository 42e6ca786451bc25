// Stand-in for com.atlassian.webresource.api.assembler.WebResourceAssembler: only what this plug-in calls.
package com.atlassian.webresource.api.assembler;

public interface WebResourceAssembler {
    RequiredResources resources();
}
