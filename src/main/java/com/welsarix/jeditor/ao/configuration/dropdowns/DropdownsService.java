/*
 * Contract for reading, creating, resetting and updating the stored dropdown configuration;
 * @Transactional has Active Objects run each method call in a database transaction.
 */
package com.welsarix.jeditor.ao.configuration.dropdowns;

import com.atlassian.activeobjects.tx.Transactional;

@Transactional
public interface DropdownsService {

    Dropdowns createDefaultDropdownsConfig();

    Dropdowns restoreDefaultDropdownsConfig();

    Dropdowns importStyleDropdownConfigFromPropertyService();

    Dropdowns getDropdownsConfig();

    Dropdowns getDropdownsOrDefaultConfig();

    boolean setStyleConfig(String styleConfig);

    boolean setFormatConfig(String formatConfig);

    boolean setFontConfig(String fontConfig);

    boolean setFontSizeConfig(String fontSizeConfig);
}
