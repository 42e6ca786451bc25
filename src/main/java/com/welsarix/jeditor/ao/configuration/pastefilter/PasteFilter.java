package com.welsarix.jeditor.ao.configuration.pastefilter;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * JEditor - Rich Text Editor for Atlassian Jira
 * AO model for storing global paste filter configuration
 */
@Preload
@Table("PasteFilter")
public interface PasteFilter extends Entity
{
    /**
     * UNLIMITED length stores the JSON in an unbounded text column, so the filter size has no
     * schema cap.
     */
    @Accessor("FilterJson")
    @StringLength(StringLength.UNLIMITED)
    String getFilterJson();

    @Mutator("FilterJson")
    @StringLength(StringLength.UNLIMITED)
    void setFilterJson(String filterJson);
}
