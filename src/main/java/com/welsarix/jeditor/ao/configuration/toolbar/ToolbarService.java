/*
 * Declares transactional operations that look up, create, overwrite and seed Toolbar rows by name,
 * with separate entry points for the rows named Full and Mini.
 */
package com.welsarix.jeditor.ao.configuration.toolbar;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

@Transactional
public interface ToolbarService
{

    List<Toolbar> createOrRestoreDefaultToolbars();
    Toolbar importFullToolbarFromPropertyStore();
    Toolbar importMiniToolbarFromPropertyStore();
    Toolbar getFullToolbar();
    Toolbar getMiniToolbar();
    Toolbar getToolbarByName(final String name);
    Toolbar createOrEditToolbar(final String name, final String config);
}
