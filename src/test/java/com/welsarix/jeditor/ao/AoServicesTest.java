package com.welsarix.jeditor.ao;

import com.welsarix.jeditor.ao.configuration.advanced.AdvancedService;
import com.welsarix.jeditor.ao.configuration.dropdowns.DropdownsService;
import com.welsarix.jeditor.ao.configuration.pastefilter.PasteFilterService;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettings;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettingsService;
import com.welsarix.jeditor.ao.configuration.settings.Settings;
import com.welsarix.jeditor.ao.configuration.settings.SettingsService;
import com.welsarix.jeditor.ao.configuration.toolbar.ToolbarService;
import com.welsarix.jeditor.ao.misc.ImageToken;
import com.welsarix.jeditor.ao.misc.ImageTokenService;
import com.welsarix.jeditor.ao.projectsettings.template.Template;
import com.welsarix.jeditor.ao.projectsettings.template.TemplateService;
import com.welsarix.jeditor.ao.projectsettings.templateorder.TemplateOrderService;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentComment;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentCommentService;
import com.welsarix.jeditor.ao.servicedesk.scheme.Scheme;
import com.welsarix.jeditor.ao.servicedesk.scheme.SchemeService;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettings;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettingsService;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettingsService;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbarService;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** Each Active Objects service, as the plug-in's Spring context wires it (transactional), stores, finds, updates and deletes its records. */
class AoServicesTest extends HostCase {
    private static <T> T bean(Class<T> type) {
        return host.spring.getBean(type);
    }

    @Test
    void configurationServices() {
        SettingsService settings = bean(SettingsService.class);
        assertTrue(settings.setEditableWidth(777) && settings.setEditorLang("DE") && settings.setAutolinkType(2L) && settings.setRTL(true));
        Settings stored = settings.getSettings();
        assertEquals(777, stored.getEditableWidth());
        assertEquals("DE", stored.getEditorLang());
        assertEquals(2L, stored.getAutolinkType());
        assertTrue(stored.isRTL());
        settings.restoreDefaultSettings();
        assertEquals(600, settings.getSettings().getEditableWidth());
        assertFalse(settings.getSettings().isRTL());

        SecuritySettingsService security = bean(SecuritySettingsService.class);
        SecuritySettings global = security.edit("ALL_UNMAPPED", true, false, true, false, true, false, true, true);
        SecuritySettings read = security.getById(String.valueOf(global.getID()));
        assertEquals("ALL_UNMAPPED", read.getProjectId());
        assertTrue(read.isCorsAllowed() && read.isUploadsRequirePermission() && read.isUserFilesRequireAuth() && read.isXssAllowIframe() && read.isInsertImagesAsLinks());
        assertFalse(read.isUploadsRequireAuth() || read.isEditorFilesRequireAuth() || read.isXssFilterEnabled());
        assertEquals(global.getID(), security.getByProjectId("ALL_UNMAPPED").getID());
        assertNull(security.create("ALL_UNMAPPED", false, false, false, false, false, false, false, false), "one global record only");

        ToolbarService toolbars = bean(ToolbarService.class);
        toolbars.createOrEditToolbar("Custom", "[\"Bold\"]");
        toolbars.createOrEditToolbar("Custom", "[\"Italic\"]");
        assertEquals("[\"Italic\"]", toolbars.getToolbarByName("Custom").getConfig());
        toolbars.createOrEditToolbar("Full", "[\"Undo\"]");
        assertEquals("[\"Undo\"]", toolbars.getFullToolbar().getConfig());
        toolbars.createOrRestoreDefaultToolbars();
        assertTrue(toolbars.getFullToolbar().getConfig().startsWith("[\"Undo\",\"Redo\""));
        assertTrue(toolbars.getMiniToolbar().getConfig().startsWith("[\"NumberedList\""));

        DropdownsService dropdowns = bean(DropdownsService.class);
        assertTrue(dropdowns.setStyleConfig("[]") && dropdowns.setFormatConfig("{\"p\":{}}") && dropdowns.setFontConfig("{\"A\":\"a\"}") && dropdowns.setFontSizeConfig("{\"9\":\"9pt\"}"));
        assertEquals(List.of("[]", "{\"p\":{}}", "{\"A\":\"a\"}", "{\"9\":\"9pt\"}"), List.of(dropdowns.getDropdownsConfig().getStyleConfig(),
                dropdowns.getDropdownsConfig().getFormatConfig(), dropdowns.getDropdownsConfig().getFontConfig(), dropdowns.getDropdownsConfig().getFontSizeConfig()));
        dropdowns.restoreDefaultDropdownsConfig();
        assertTrue(dropdowns.getDropdownsConfig().getFontConfig().startsWith("{\"Calibri\""));

        AdvancedService advanced = bean(AdvancedService.class);
        advanced.setAdvancedParam("AO_TEST", "1");
        advanced.setAdvancedParam("SD_AO_TEST", "2");
        advanced.setAdvancedParam("AO_TEST", "3");
        assertEquals("3", advanced.getAdvancedParam("AO_TEST").getValue());
        assertEquals("3", advanced.getAllParamsMap().get("AO_TEST"));
        assertEquals(Map.of("SD_AO_TEST", "2"), advanced.getSdParamsMap().entrySet().stream().filter(e -> e.getKey().contains("AO_TEST"))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
        advanced.deleteSdParams();
        assertNull(advanced.getAdvancedParam("SD_AO_TEST"));
        assertNotNull(advanced.getAdvancedParam("AO_TEST"));
        advanced.deleteNonSdParams();
        assertEquals(0, advanced.getAllParams().length);

        PasteFilterService pasteFilter = bean(PasteFilterService.class);
        assertTrue(pasteFilter.setPasteFilterJson("{\"p\":{\"color\":\"*\"}}"));
        assertEquals("{\"p\":{\"color\":\"*\"}}", pasteFilter.getPasteFilterJson());
        pasteFilter.restoreDefaultPasteFilter();
        assertTrue(pasteFilter.getPasteFilterJson().startsWith("{\"*\": {\"background-color\""));
    }

    @Test
    void serviceDeskServices() {
        SdToolbarService toolbars = bean(SdToolbarService.class);
        assertNull(toolbars.create("Default", "[]"), "the name Default is reserved");
        String id = String.valueOf(toolbars.create("Agents", "[{\"name\":\"Bold\"}]").getID());
        assertEquals("[{\"name\":\"Bold\"}]", toolbars.getById(id).getConfig());
        assertTrue(toolbars.update(id, "Agents 2", "[]"));
        assertEquals(id, String.valueOf(toolbars.getByName("Agents 2").getID()));
        assertEquals("[]", toolbars.getById(id).getConfig());
        assertTrue(toolbars.updateDefault("[{\"name\":\"Link\"}]"));
        assertEquals("[{\"name\":\"Link\"}]", toolbars.createDefault().getConfig());
        assertTrue(toolbars.remove(id));
        assertNull(toolbars.getById(id));
        assertFalse(toolbars.remove(id));

        SchemeService schemes = bean(SchemeService.class);
        id = String.valueOf(schemes.create("1", "10", "description", id, "T1").getID());
        assertTrue(schemes.update(id, "2", "20", "comment", "5", "T2"));
        Scheme scheme = schemes.getById(id);
        assertEquals(List.of("2", "20", "comment", "5", "T2"), List.of(scheme.getPortalId(), scheme.getRequestTypeId(), scheme.getFieldId(), scheme.getToolbarId(), scheme.getTemplateId()));
        assertTrue(schemes.getAllTemplateIds().contains("T2"));
        assertTrue(schemes.remove(id));
        assertNull(schemes.getById(id));

        AgentCommentService agentComments = bean(AgentCommentService.class);
        id = String.valueOf(agentComments.create("1", "10000", true, null).getID());
        assertTrue(agentComments.update(id, "1", "10001", false, "11,12"));
        AgentComment comment = agentComments.getById(id);
        assertEquals(List.of("1", "10001", "11,12"), List.of(comment.getPortalId(), comment.getProjectId(), comment.getTypes()));
        assertFalse(comment.isAllTypes());
        assertTrue(agentComments.remove(id));
        assertNull(agentComments.getById(id));

        SdSettingsService sdSettings = bean(SdSettingsService.class);
        assertTrue(sdSettings.updateEnableAll(true) && sdSettings.updateAutoInit(false));
        assertTrue(sdSettings.getSettings().isEnableAllAgentComments());
        assertFalse(sdSettings.getSettings().isAutoInit());

        SdSecuritySettingsService sdSecurity = bean(SdSecuritySettingsService.class);
        sdSecurity.editSettings(true, false);
        SdSecuritySettings stored = sdSecurity.createDefault();
        assertTrue(stored.isInsertImagesAsLinks());
        assertFalse(stored.isCustomersCanSeeEmbeds());

        SdPrepService prep = bean(SdPrepService.class);
        id = String.valueOf(prep.add("portal/1", "JEDITOR_TEMPLATES_TEMPLATE_7").getID());
        assertEquals("portal/1", prep.getById(id).getPortalStr());
        assertEquals("JEDITOR_TEMPLATES_TEMPLATE_7", prep.getById(id).getTemplateId());
        assertTrue(prep.removeById(id));
        assertNull(prep.getById(id));
        assertFalse(prep.removeById(id));
    }

    @Test
    void templateServices() {
        TemplateService templates = bean(TemplateService.class);
        String id = String.valueOf(templates.create("Bug", "For bugs", "<p>Steps</p>", "10000", "all", "description", "jira-users", "1", "description", false).getID());
        assertTrue(templates.getManyByProjectId("10000").stream().anyMatch(t -> String.valueOf(t.getID()).equals(id)));
        assertNotNull(templates.update(id, "Bug 2", "Bugs", "<p>Steps to reproduce</p>", "10001", "1,2", "comment", "admins", "2", "environment", true));
        Template template = templates.getById(id);
        assertEquals(List.of("Bug 2", "Bugs", "<p>Steps to reproduce</p>", "10001", "1,2", "comment", "admins", "2", "environment"),
                List.of(template.getName(), template.getDescription(), template.getBody(), template.getProjectId(), template.getVisibilityTypes(),
                        template.getVisibilityFields(), template.getVisibilityUserGroups(), template.getPrepopulationTypes(), template.getPrepopulationFields()));
        assertTrue(template.isShared());
        assertTrue(templates.getManyByProjectId("10000").isEmpty());
        assertTrue(templates.remove(id));
        assertNull(templates.getById(id));

        TemplateOrderService order = bean(TemplateOrderService.class);
        assertEquals("", order.getTemplateOrderByProjectId(10000));
        assertTrue(order.editOrCreateTemplateOrder(10000, "3,1"));
        assertTrue(order.editOrCreateTemplateOrder(10000, "1,3"));
        assertEquals("1,3", order.getTemplateOrderByProjectId(10000));
        assertEquals("", order.getTemplateOrderByProjectId(10001));
    }

    @Test
    void miscRecords() {
        AttachFromMailService mail = bean(AttachFromMailService.class);
        AttachFromMail added = mail.addAttachment("cid1", "<m1@x>", "TEST-1", null, "a.png", "image/png", "stored-a.png");
        assertEquals(30, added.getUniqueID().length());
        assertEquals("stored-a.png", mail.getByUniqueID(added.getUniqueID()).getStoredName());
        assertTrue(mail.isAttached("cid1", "TEST-1"));
        mail.update(mail.getByContentIdAndMessageId("cid1", "<m1@x>"), null, null, "TEST-2", "10100", null, null);
        AttachFromMail updated = mail.getByContentIdAndIssueKey("cid1", "TEST-2");
        assertEquals(List.of("10100", "a.png", "image/png", added.getUniqueID()), List.of(updated.getAttachID(), updated.getFileName(), updated.getMime(), updated.getUniqueID()));
        assertFalse(mail.isAttached("cid1", "TEST-1"));
        assertTrue(mail.restoreAttachment("U1", "cid2", "null", "DEV-1", "10101", "b.png", "", "stored-b.png"));
        AttachFromMail restored = mail.getByUniqueID("U1");
        assertEquals(List.of("cid2", "DEV-1", "b.png"), List.of(restored.getContentId(), restored.getIssueKey(), restored.getFileName()));
        assertNull(restored.getMessageId());
        assertEquals(1, mail.getByIssueKey("DEV-1").size());
        assertEquals(List.of("TEST-2"), mail.getAllRecordsByProjectKey("TEST", null).stream().map(AttachFromMail::getIssueKey).collect(Collectors.toList()));

        DynamicFormService forms = bean(DynamicFormService.class);
        forms.createForm("form-1", "<p>one</p>", new HashMap<>(Map.of("a", "1")));
        forms.updateFormHtml("form-1", "<p>two</p>");
        forms.updateFormValues("form-1", new HashMap<>(Map.of("a", "2", "b", "3")));
        DynamicForm form = forms.getForm("form-1");
        assertEquals("<p>two</p>", form.getHtmlValueUnlm());
        Map<String, String> values = new HashMap<>();
        for (DynamicFormValue v : form.getFieldValues()) {
            values.put(v.getFieldId(), v.getFieldValueUnlm());
        }
        assertEquals(Map.of("a", "2", "b", "3"), values);
        assertEquals(1, forms.getForms(List.of("form-1", "form-none")).size());
        forms.deleteForm("form-1");
        assertNull(forms.getForm("form-1"));

        ImageTokenService tokens = bean(ImageTokenService.class);
        ImageToken token = tokens.createToken("salt", 20240101, "c.png");
        ImageToken read = tokens.getToken(token.getID());
        assertEquals(List.of("salt", 20240101, "c.png"), List.of(read.getToken(), read.getCreated(), read.getName()));
        assertNull(tokens.getToken(token.getID() + 1000));
    }
}
