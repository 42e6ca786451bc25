/*
 * Active Objects entity for the editor's dropdown configuration: a row holds four unlimited-length
 * text columns, Style, Format, Font and FontSize, each read and written through one annotated
 * getter and setter pair.
 */
package com.welsarix.jeditor.ao.configuration.dropdowns;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("Dropdowns")
@Preload
public interface Dropdowns extends Entity {

    /**
     * Accessor and Mutator both name "Style", so the getter and setter map to the same column; the
     * other three pairs follow the same pattern.
     */
    @StringLength(StringLength.UNLIMITED) @Accessor("Style")
    String getStyleConfig();

    @StringLength(StringLength.UNLIMITED) @Mutator("Style")
    void setStyleConfig(String styleConfig);

    @StringLength(StringLength.UNLIMITED) @Accessor("Format")
    String getFormatConfig();

    @StringLength(StringLength.UNLIMITED) @Mutator("Format")
    void setFormatConfig(String formatConfig);

    @StringLength(StringLength.UNLIMITED) @Accessor("Font")
    String getFontConfig();

    @StringLength(StringLength.UNLIMITED) @Mutator("Font")
    void setFontConfig(String fontConfig);

    @StringLength(StringLength.UNLIMITED) @Accessor("FontSize")
    String getFontSizeConfig();

    @StringLength(StringLength.UNLIMITED) @Mutator("FontSize")
    void setFontSizeConfig(String fontSizeConfig);

}
