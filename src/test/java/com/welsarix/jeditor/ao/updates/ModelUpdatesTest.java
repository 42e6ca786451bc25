/*
 * Checks the upgrade tasks of the plug-in's Active Objects module in two ways.
 * freshStoreRunsEachUpgradeOnce starts the host twice on the same temporary home and expects the
 * same seeded rows both times, so a task that ran again would show as an extra row or a changed
 * config. upgradesAddButtonsAtTheEndOfEmptyAndNestedToolbarLists opens a bare store and migrates
 * only SdToolbar. It then writes two toolbars by hand and runs ModelUpdateV8 and ModelUpdateV11
 * directly through AoModels.start, to see how they extend existing configs.
 */
package com.welsarix.jeditor.ao.updates;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettings;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettings;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbar;
import com.welsarix.jeditor.ao.updates.v11.ModelUpdateV11;
import com.welsarix.jeditor.ao.updates.v8.ModelUpdateV8;
import net.java.ao.Query;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.AoActiveObjects;
import standin.AoModels;
import standin.Host;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The <ao> module's upgrade tasks, run by the host at start on a fresh store, then not again when it starts on the same home. */
class ModelUpdatesTest {
    /**
     * JUnit makes one directory per test and keeps it for both host runs in the loop, which lets
     * the second start find the first run's store.
     */
    @TempDir
    Path home;

    @Test
    void freshStoreRunsEachUpgradeOnce() throws Exception {
        // The first run seeds the store, and the second must find exactly what the first left.
        for (int run = 0; run < 2; run++) {
            try (Host host = Host.start(0, home)) {
                ActiveObjects ao = host.spring.getBean(ActiveObjects.class);
                SdToolbar[] toolbars = ao.find(SdToolbar.class);
                // Exactly one toolbar after either run, so the seeding did not repeat.
                assertEquals(1, toolbars.length);
                assertEquals("Default", toolbars[0].getName());
                assertTrue(toolbars[0].getConfig().startsWith("[{\"enabled\":true, \"name\":\"Bold\"},"));
                assertTrue(toolbars[0].getConfig().endsWith("{\"enabled\":false, \"name\":\"Code\"},{\"enabled\":false, \"name\":\"Maximize\"},"
                        + "{\"enabled\":false, \"name\":\"BidiLtr\"},{\"enabled\":false, \"name\":\"BidiRtl\"}]"));

                SdSettings[] sdSettings = ao.find(SdSettings.class);
                assertEquals(1, sdSettings.length);
                assertFalse(sdSettings[0].isEnableAllAgentComments());
                assertTrue(sdSettings[0].isAutoInit());

                assertEquals(1, ao.count(SecuritySettings.class));
                SecuritySettings s = ao.find(SecuritySettings.class, Query.select().where("PROJECT_ID = ?", "ALL_UNMAPPED"))[0];
                // The eight flags of the seeded global record, compared in the order the getters
                // are listed.
                assertArrayEquals(new boolean[]{false, true, false, true, true, true, false, false},
                        new boolean[]{s.isCorsAllowed(), s.isUploadsRequireAuth(), s.isUploadsRequirePermission(), s.isEditorFilesRequireAuth(),
                                s.isUserFilesRequireAuth(), s.isXssFilterEnabled(), s.isXssAllowIframe(), s.isInsertImagesAsLinks()});
            }
        }
    }

    @Test
    void upgradesAddButtonsAtTheEndOfEmptyAndNestedToolbarLists() throws Exception {
        AoActiveObjects ao = AoActiveObjects.open(null);
        ao.migrate(SdToolbar.class);
        SdToolbar empty = ao.create(SdToolbar.class);
        empty.setConfig("[]");
        empty.save();
        SdToolbar nested = ao.create(SdToolbar.class);
        nested.setConfig("[{\"enabled\":true, \"name\":\"Bold\", \"keys\":[\"b\"]}]");
        nested.save();
        // No entities to migrate, and the two upgrades in order, V8 then V11; the toolbars stored
        // above are already there for them to rewrite.
        AoModels.start(ao, List.of(), List.of(new ModelUpdateV8(), new ModelUpdateV11()));
        // The three buttons the upgrades append, followed by the closing bracket of the list.
        String added = "{\"enabled\":false, \"name\":\"Maximize\"},{\"enabled\":false, \"name\":\"BidiLtr\"},{\"enabled\":false, \"name\":\"BidiRtl\"}]";
        // For the empty list the buttons become the only items, so no comma follows the opening
        // bracket.
        assertEquals("[" + added, ao.get(SdToolbar.class, empty.getID()).getConfig());
        // For the nested list the buttons go after the last top-level item, joined by a comma, and
        // not inside that item's keys array.
        assertEquals("[{\"enabled\":true, \"name\":\"Bold\", \"keys\":[\"b\"]}," + added, ao.get(SdToolbar.class, nested.getID()).getConfig());
        ao.close();
    }
}
