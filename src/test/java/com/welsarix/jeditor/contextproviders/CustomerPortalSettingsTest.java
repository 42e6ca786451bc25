/*
 * Stores two customer-portal schemes that differ in their second argument and template id, the
 * last naming none. It resets SDCache so CustomerPortalSettings reads them afresh, then parses the
 * templates string from its context map as JSON. The check is that the string is valid JSON with
 * exactly one entry.
 */
package com.welsarix.jeditor.contextproviders;

import com.welsarix.jeditor.ao.servicedesk.scheme.SchemeService;
import com.welsarix.jeditor.factories.SDCache;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import javax.json.Json;
import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CustomerPortalSettingsTest extends HostCase {
    @Test
    void aLastSchemeWithoutTemplateLeavesValidJson() {
        SchemeService schemes = host.spring.getBean(SchemeService.class);
        schemes.create("1", "2", "description", "1", "JEDITOR_TEMPLATES_TEMPLATE_X");
        schemes.create("1", "3", "description", "1", "none");
        // Resets the cache so the context provider sees the schemes just created rather than a
        // cached set.
        host.spring.getBean(SDCache.class).reset();
        String templates = (String) new CustomerPortalSettings().getContextMap(null, null).get("templates");
        assertEquals(1, Json.createReader(new StringReader(templates)).readObject().size(), templates);
    }
}
