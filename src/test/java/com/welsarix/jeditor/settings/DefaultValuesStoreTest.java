/*
 * Checks the built-in default labels that the default values store gives the alignment and text
 * direction toolbar buttons.
 */
package com.welsarix.jeditor.settings;

import com.welsarix.jeditor.settings.PropertyStores.DefaultValuesStore;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DefaultValuesStoreTest extends HostCase {
    @Test
    void alignmentAndDirectionButtonsCarryTheirOwnLabels() {
        DefaultValuesStore store = new DefaultValuesStore();
        // load answers the default property for a key, and its label is the text the admin pages
        // show.
        assertEquals("Align center", store.load("JEDITOR_TOOLBAR_JUSTIFYCENTER").getLabel());
        assertEquals("Left to right", store.load("JEDITOR_TOOLBAR_BIDILTR").getLabel());
        assertEquals("Right to left", store.load("JEDITOR_TOOLBAR_BIDIRTL").getLabel());
    }
}
