// Stand-in for com.atlassian.webresource.api.assembler.PageBuilderService: only what this plug-in calls.
package com.atlassian.webresource.api.assembler;

public interface PageBuilderService {
    WebResourceAssembler assembler();
}
