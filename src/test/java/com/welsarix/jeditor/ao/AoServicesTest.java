/*
 * Checks the plug-in's Active Objects services against the host's live store. Each service is
 * fetched from the host's Spring context through bean, so every call runs as that context wires
 * it. Each test writes records through service methods, then reads them back through other service
 * methods or the raw ActiveObjects handle. The assertions therefore cover both what a call returns
 * and what it leaves stored.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettings;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettingsService;
import com.welsarix.jeditor.ao.projectsettings.templateorder.TemplateOrderService;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbarService;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The rules of the Active Objects services, as the plug-in's Spring context wires them (transactional). */
class AoServicesTest extends HostCase {
    private static <T> T bean(Class<T> type) {
        return host.spring.getBean(type);
    }

    @Test
    void recordsThatMustStayUnique() {
        ActiveObjects ao = bean(ActiveObjects.class);
        // Clears every SecuritySettings row first, because a fresh store already holds the global
        // ALL_UNMAPPED record (the upgrade check in ModelUpdatesTest counts it), and create would
        // otherwise refuse even the first call.
        ao.delete(ao.find(SecuritySettings.class));
        SecuritySettingsService security = bean(SecuritySettingsService.class);
        assertNotNull(security.create("ALL_UNMAPPED", true, false, false, false, false, false, false, false));
        assertTrue(security.getByProjectId("ALL_UNMAPPED").isCorsAllowed());
        // A second create for the same project id answers null instead of a record, and the count
        // below confirms no row was added.
        assertNull(security.create("ALL_UNMAPPED", false, false, false, false, false, false, false, false), "one global record only");
        assertEquals(1, ao.count(SecuritySettings.class));
        // Default is the name of the toolbar the upgrade stores, so create refuses that name and
        // answers null.
        assertNull(bean(SdToolbarService.class).create("Default", "[]"), "the name Default is reserved");
    }

    @Test
    void lookupsMissWhereNothingIsStored() {
        SdPrepService prep = bean(SdPrepService.class);
        // add returns the stored entity, and its numeric ID is turned into the string form that
        // getById and removeById take.
        String id = String.valueOf(prep.add("portal/1", "JEDITOR_TEMPLATES_TEMPLATE_7").getID());
        assertEquals("JEDITOR_TEMPLATES_TEMPLATE_7", prep.getById(id).getTemplateId());
        // removeById answers true only when there was a row to delete, so the repeat call below
        // finds nothing and answers false.
        assertTrue(prep.removeById(id));
        assertNull(prep.getById(id));
        assertFalse(prep.removeById(id));
        // A project with no stored order gets an empty string, not null.
        assertEquals("", bean(TemplateOrderService.class).getTemplateOrderByProjectId(10001));
    }

    @Test
    void aMailImageRecordKeepsWhatAnUpdateLeavesOut() {
        AttachFromMailService mail = bean(AttachFromMailService.class);
        // The test passes no unique ID, so the one on the returned record is kept for comparing
        // after the update.
        AttachFromMail added = mail.addAttachment("cid1", "<m1@x>", "TEST-1", null, "a.png", "image/png", "stored-a.png");
        // The null arguments leave their fields as they were, so only the issue key and attach id
        // change: the record moves from TEST-1 to TEST-2 and gets attach id 10100.
        mail.update(mail.getByContentIdAndMessageId("cid1", "<m1@x>"), null, null, "TEST-2", "10100", null, null);
        AttachFromMail updated = mail.getByContentIdAndIssueKey("cid1", "TEST-2");
        assertEquals(List.of("10100", "a.png", "image/png", added.getUniqueID(), "stored-a.png"),
                List.of(updated.getAttachID(), updated.getFileName(), updated.getMime(), updated.getUniqueID(), updated.getStoredName()));
        // After the move, the old issue key no longer matches the content id.
        assertFalse(mail.isAttached("cid1", "TEST-1"));
    }

    @Test
    void aProjectsMailImageRecordsAreFoundPastDeletedAndKeylessOnes() {
        AttachFromMailService mail = bean(AttachFromMailService.class);
        ActiveObjects ao = bean(ActiveObjects.class);
        // A thousand rows keyed TEST-3 are created ahead of the real record and deleted before the
        // lookup, so the STYLE record sits after a long run of lower, now deleted ids.
        AttachFromMail[] deleted = new AttachFromMail[1000];
        for (int i = 0; i < deleted.length; i++) {
            deleted[i] = ao.create(AttachFromMail.class, Map.of("ISSUE_KEY", "TEST-3"));
        }
        // Stores a record with no issue key at all, which the project lookup must pass over.
        mail.restoreAttachment(null, null, null, null, null, "keyless.png", null, null);
        mail.addAttachment("cid2", "<m3@x>", "STYLE-1", null, "b.png", "image/png", "stored-b.png");
        ao.delete(deleted);
        // Only the STYLE-1 record comes back, past both the deleted rows and the keyless one.
        assertEquals(List.of("b.png"), mail.getAllRecordsByProjectKey("STYLE", null).stream().map(AttachFromMail::getFileName).toList());
    }

    @Test
    void aFormIsDeletedWithItsValues() {
        DynamicFormService forms = bean(DynamicFormService.class);
        forms.createForm("form-1", "<p>one</p>", new HashMap<>(Map.of("a", "1")));
        // The update changes one value and adds another, so the form has more than one value row
        // when it is deleted.
        forms.updateFormValues("form-1", new HashMap<>(Map.of("a", "2", "b", "3")));
        forms.deleteForm("form-1");
        // getForm answers null once the form and its values are gone.
        assertNull(forms.getForm("form-1"));
    }
}
