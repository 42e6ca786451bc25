package com.welsarix.jeditor.ao.updates;

import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettings;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettings;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbar;
import net.java.ao.Query;
import org.junit.jupiter.api.Test;
import standin.AoActiveObjects;
import standin.AoModels;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class ModelUpdatesTest {
    private static final String URL = "jdbc:h2:mem:model-updates-test;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";

    /** Starts the <ao> module of atlassian-plugin.xml the way the host does. */
    private static ModelVersion start(AoActiveObjects ao) throws Exception {
        String xml = new String(ModelUpdatesTest.class.getResourceAsStream("/atlassian-plugin.xml").readAllBytes(), StandardCharsets.UTF_8);
        List<Class<?>> entities = new ArrayList<>();
        List<ActiveObjectsUpgradeTask> tasks = new ArrayList<>();
        Matcher m = Pattern.compile("<(entity|upgradeTask)>\\s*([\\w.]+)\\s*</").matcher(xml);
        while (m.find()) {
            Class<?> type = Class.forName(m.group(2));
            if (m.group(1).equals("entity")) entities.add(type);
            else tasks.add((ActiveObjectsUpgradeTask) type.getDeclaredConstructor().newInstance());
        }
        assertEquals(11, tasks.size());
        return AoModels.start(ao, entities, tasks);
    }

    @Test
    void freshDatabaseRunsEachUpgradeOnce() throws Exception {
        for (int run = 0; run < 2; run++) {
            AoActiveObjects ao = new AoActiveObjects(URL);
            assertEquals(ModelVersion.valueOf("11"), start(ao));

            SdToolbar[] toolbars = ao.find(SdToolbar.class);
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
            SecuritySettings[] security = ao.find(SecuritySettings.class, Query.select().where("PROJECT_ID = ?", "ALL_UNMAPPED"));
            assertEquals(1, security.length);
            SecuritySettings s = security[0];
            assertArrayEquals(new boolean[]{false, true, false, true, true, true, false, false},
                    new boolean[]{s.isCorsAllowed(), s.isUploadsRequireAuth(), s.isUploadsRequirePermission(), s.isEditorFilesRequireAuth(),
                            s.isUserFilesRequireAuth(), s.isXssFilterEnabled(), s.isXssAllowIframe(), s.isInsertImagesAsLinks()});

            Set<String> columns = new HashSet<>();
            try (Connection c = DriverManager.getConnection(URL, "sa", "");
                 ResultSet rs = c.createStatement().executeQuery("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'SETTINGS'")) {
                while (rs.next()) columns.add(rs.getString(1));
            }
            assertTrue(columns.containsAll(Set.of("REMOVE_QUOTES", "QUOTE_REGEXP", "DIR_AUTO")), columns.toString());
            ao.close();
        }
    }
}
