/*
 * Manages toolbar entities through Active Objects. create and update check the name and config
 * before writing, and the Default toolbar is handled apart: create refuses that name,
 * createDefault makes it once with a fixed button list, and updateDefault changes only its config.
 * Ids arrive as strings and are parsed in getById, which update and remove share, so a malformed
 * id gives null and then false rather than an exception. Name lookups return the first match,
 * since create does not check for an existing name.
 */
package com.welsarix.jeditor.ao.servicedesk.toolbar;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;

import java.util.List;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdToolbarServiceImpl implements SdToolbarService {
    private final ActiveObjects activeObjects;
    private static final Logger log = LoggerFactory.getLogger(SdToolbarServiceImpl.class);

    public SdToolbarServiceImpl(ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    @Override
    public SdToolbar create(String name, String config) {
        if (name == null || name.isEmpty()) {
            log.error("JEDITOR: failed to create a SD toolbar. Cause: missing name property.");
            return null;
        }
        // 255 characters is the longest name accepted; a 256-character name logs an error and
        // returns null before anything is created.
        if (name.length() > 255) {
            log.error("JEDITOR: failed to create a SD toolbar. Cause: name is too long.");
            return null;
        }
        // Make sure this name is not reserved
        if (name.equals("Default")) {
            log.error("JEDITOR: failed to create a SD toolbar. Cause: name Default is reserved.");
            return null;
        }
        // An empty config is treated the same as a missing one.
        if (config == null || config.isEmpty()) {
            log.error("JEDITOR: failed to create a SD toolbar. Cause: missing toolbar configuration");
            return null;
        }

        // This is reached only after every check has passed, so rejected input never leaves a row
        // behind.
        final SdToolbar sdToolbar = activeObjects.create(SdToolbar.class);
        sdToolbar.setName(name);
        sdToolbar.setConfig(config);
        sdToolbar.save();
        return sdToolbar;
    }

    @Override
    public SdToolbar createDefault() {
        // Repeated calls reuse the existing Default row instead of adding another one.
        SdToolbar sdToolbar = getByName("Default");
        if (sdToolbar != null) {
            return sdToolbar;
        }
        sdToolbar = activeObjects.create(SdToolbar.class);
        sdToolbar.setName("Default");
        // Each entry pairs a button name with an enabled flag; the first 14 buttons are on and the
        // last 5 are off.
        sdToolbar.setConfig("[" +
                "{\"enabled\":true, \"name\":\"Bold\"}," +
                "{\"enabled\":true, \"name\":\"Italic\"}," +
                "{\"enabled\":true, \"name\":\"Underline\"}," +
                "{\"enabled\":true, \"name\":\"TextColor\"}," +
                "{\"enabled\":true, \"name\":\"BGColor\"}," +
                "{\"enabled\":true, \"name\":\"RemoveFormat\"}," +
                "{\"enabled\":true, \"name\":\"NumberedList\"}," +
                "{\"enabled\":true, \"name\":\"BulletedList\"}," +
                "{\"enabled\":true, \"name\":\"Outdent\"}," +
                "{\"enabled\":true, \"name\":\"Indent\"}," +
                "{\"enabled\":true, \"name\":\"Format\"}," +
                "{\"enabled\":true, \"name\":\"Image\"}," +
                "{\"enabled\":true, \"name\":\"Link\"}," +
                "{\"enabled\":true, \"name\":\"Table\"}," +
                "{\"enabled\":false, \"name\":\"Mathjax\"}," +
                "{\"enabled\":false, \"name\":\"Code\"}," +
                "{\"enabled\":false, \"name\":\"Maximize\"}," +
                "{\"enabled\":false, \"name\":\"BidiLtr\"}," +
                "{\"enabled\":false, \"name\":\"BidiRtl\"}" +
                "]");
        sdToolbar.save();
        return sdToolbar;
    }

    @Override
    public boolean update(String toolbarId, String name, String config) {
        // Validation runs before the lookup, so invalid input returns false without touching the
        // database.
        if (name == null || name.isEmpty()) {
            log.error("JEDITOR: failed to update a SD toolbar. Cause: missing name property.");
            return false;
        }
        if (name.length() > 255) {
            log.error("JEDITOR: failed to update a SD toolbar. Cause: name is too long.");
            return false;
        }
        if (config == null || config.isEmpty()) {
            log.error("JEDITOR: failed to update a SD toolbar. Cause: missing toolbar configuration");
            return false;
        }

        // A null here covers both a missing row and an id that fails to parse.
        final SdToolbar sdToolbar = getById(toolbarId);
        if (sdToolbar != null) {
            sdToolbar.setName(name);
            sdToolbar.setConfig(config);
            sdToolbar.save();
            return true;
        }
        return false;
    }

    @Override
    public boolean updateDefault(String config) {
        if (config == null || config.isEmpty()) {
            log.error("JEDITOR: failed to update a SD toolbar. Cause: missing toolbar configuration");
            return false;
        }

        // Returns false if the Default row does not exist yet, because this method never creates
        // it.
        final SdToolbar sdToolbar = getByName("Default");
        if (sdToolbar != null) {
            sdToolbar.setConfig(config);
            sdToolbar.save();
            return true;
        }
        return false;
    }

    @Override
    public List<SdToolbar> getAll() {
        final SdToolbar[] sdToolbars = activeObjects.find(SdToolbar.class);
        // An empty list is returned instead of null, so callers can iterate without a null check.
        if (sdToolbars != null) {
            return Lists.newArrayList(sdToolbars);
        }
        return Lists.newArrayList();
    }

    @Override
    public SdToolbar getById(String toolbarId) {
        try {
            // Integer.parseInt throws NumberFormatException for null or non-numeric ids such as
            // "12a", and the catch turns that into a logged null.
            return activeObjects.get(SdToolbar.class, Integer.parseInt(toolbarId));
        } catch (Exception e) {
            log.error("JEDITOR: failed to retrieve SD toolbar with id {}", toolbarId, e);
            return null;
        }
    }

    @Override
    public SdToolbar getByName(String name) {
        try {
            // The name is bound as a query parameter against the NAME column; when several rows
            // share a name, the first one returned wins.
            final SdToolbar[] sdToolbars = activeObjects.find(SdToolbar.class, Query.select().where("NAME = ?", name));
            if (sdToolbars != null && sdToolbars.length > 0) {
                return sdToolbars[0];
            }
            return null;
        } catch (Exception e) {
            log.error("JEDITOR: failed to retrieve SD toolbar by name {}", name, e);
            return null;
        }
    }

    @Override
    public boolean remove(String toolbarId) {
        // getById already turns lookup failures into null, so only the delete itself needs
        // guarding here.
        final SdToolbar sdToolbar = getById(toolbarId);
        if (sdToolbar != null) {
            try {
                activeObjects.delete(sdToolbar);
                return true;
            } catch (Exception e) {
                log.error("JEDITOR: failed to delete SD toolbar with id {}", toolbarId, e);
                return false;
            }
        }
        return false;
    }
}
