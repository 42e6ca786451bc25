/*
 * Keeps the dropdown configuration in Dropdowns rows through Active Objects and reuses the first
 * row that find returns whenever one exists. When no row exists, getDropdownsConfig creates one
 * seeded from the legacy JEDITOR_CUSTOM_STYLES property, while getDropdownsOrDefaultConfig creates
 * one holding only the built-in JSON defaults. Each setter resolves the row through
 * getDropdownsOrDefaultConfig, changes one column and saves. Reads on an empty table therefore
 * also write a row.
 */
package com.welsarix.jeditor.ao.configuration.dropdowns;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DropdownsServiceImpl implements DropdownsService {

    private final ActiveObjects activeObjects;
    /**
     * Taken from the Origin singleton in the constructor; only importStyleConfig uses it.
     */
    private final PropertyService propertyService;

    private static final Logger log = LoggerFactory.getLogger(DropdownsServiceImpl.class);

    public DropdownsServiceImpl(final ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
        this.propertyService = Origin.getInstance().getPropertyService();
    }

    /**
     * Always inserts a new row, even when one already exists; callers that want a single row check
     * find first, as restoreDefaultDropdownsConfig and getDropdownsOrDefaultConfig do.
     */
    public Dropdowns createDefaultDropdownsConfig() {
        Dropdowns dropdownsConfig = activeObjects.create(Dropdowns.class);
        setDefaultValues(dropdownsConfig);
        // Entity setters only change the object in memory; save() writes the changed columns to
        // the database.
        dropdownsConfig.save();
        return dropdownsConfig;
    }

    /**
     * Overwrites all four columns of the first existing row with the defaults, so any custom
     * Style, Format, Font and FontSize values are lost; if no row exists, it creates one instead.
     */
    public Dropdowns restoreDefaultDropdownsConfig() {
        Dropdowns[] dropdownsArray = activeObjects.find(Dropdowns.class);
        if (dropdownsArray != null && dropdownsArray.length > 0) {
            Dropdowns dropdownsConfig = dropdownsArray[0];
            setDefaultValues(dropdownsConfig);
            dropdownsConfig.save();
            return dropdownsConfig;
        } else {
            return createDefaultDropdownsConfig();
        }
    }

    /**
     * Creates a new row without checking for an existing one. Defaults are written first and the
     * import second, so the legacy value replaces only Style; swapping the two calls would erase
     * the imported styles. Format, Font and FontSize keep their defaults.
     */
    public Dropdowns importStyleDropdownConfigFromPropertyService() {
        Dropdowns dropdownsConfig = activeObjects.create(Dropdowns.class);

        setDefaultValues(dropdownsConfig);
        importStyleConfig(dropdownsConfig);

        dropdownsConfig.save();
        return dropdownsConfig;
    }

    /**
     * Differs from getDropdownsOrDefaultConfig only in the empty-table fallback: here a new row
     * takes its Style from legacy property storage instead of the plain defaults.
     */
    public Dropdowns getDropdownsConfig() {
        Dropdowns[] dropdownsArray = activeObjects.find(Dropdowns.class);
        if (dropdownsArray == null || dropdownsArray.length == 0) {
            log.warn("JEDITOR: no active dropdown config record found... importing configuration from the legacy storage.");
            return importStyleDropdownConfigFromPropertyService();
        } else {
            // When several rows exist, only the first one returned by find is used, and the others
            // are ignored.
            return dropdownsArray[0];
        }
    }

    /**
     * Fallback for an empty table is a fresh row holding only the built-in defaults, created and
     * saved before it is returned.
     */
    public Dropdowns getDropdownsOrDefaultConfig() {
        Dropdowns[] dropdownsArray = activeObjects.find(Dropdowns.class);
        if (dropdownsArray == null || dropdownsArray.length == 0) {
            log.warn("JEDITOR: no active dropdown config record found... falling back to the default configuration.");
            return createDefaultDropdownsConfig();
        } else {
            return dropdownsArray[0];
        }
    }

    /**
     * Fills every column with built-in JSON without saving. Font maps a label to a CSS font-family
     * list, FontSize maps a number to a point size, Format maps a key to a display name, an HTML
     * element and optional styles, and Style is a JSON array of named entries with element, styles
     * and attributes.
     */
    private void setDefaultValues(final Dropdowns dropdownsConfig) {

        dropdownsConfig.setFontConfig("{\"Calibri\":\"Calibri, Candara, Segoe, sans-serif;\",\"Arial\":\"Arial, Helvetica, sans-serif;\"" +
                ",\"Comic Sans MS\":\"Comic Sans MS, cursive;\",\"Courier New\":\"Courier New, Courier, monospace;\",\"Georgia\":\"Georgia, serif;\"" +
                ",\"Lucida Sans Unicode\":\"Lucida Sans Unicode, Lucida Grande, sans-serif;\",\"Tahoma\":\"Tahoma, Geneva, sans-serif;\"" +
                ",\"Times New Roman\":\"Times New Roman, Times, serif;\",\"Trebuchet MS\":\"Trebuchet MS, Helvetica, sans-serif;\"" +
                ",\"Verdana\":\"Verdana, Geneva, sans-serif;\"}");

        // For example, the key "12" maps to the value "12pt".
        dropdownsConfig.setFontSizeConfig("{\"8\":\"8pt\",\"9\":\"9pt\",\"10\":\"10pt\",\"11\":\"11pt\",\"12\":\"12pt\"," +
                "\"14\":\"14pt\",\"16\":\"16pt\",\"18\":\"18pt\",\"20\":\"20pt\",\"22\":\"22pt\",\"24\":\"24pt\",\"26\":\"26pt\"," +
                "\"28\":\"28pt\",\"36\":\"36pt\",\"48\":\"48pt\",\"72\":\"72pt\"}");

        dropdownsConfig.setFormatConfig("{\"Basic\":{\"name\":\"Basic\",\"element\":\"p\"},\"Heading1\":{\"name\":\"Heading 1\",\"element\":\"h1\"},\"Heading2\":{\"name\":\"Heading 2\"," +
                "\"element\":\"h2\"},\"Heading3\":{\"name\":\"Heading 3\",\"element\":\"h3\"},\"Heading4\":{\"name\":\"Heading 4\",\"element\":\"h4\"}," +
                "\"Heading5\":{\"name\":\"Heading 5\",\"element\":\"h5\"},\"Heading6\":{\"name\":\"Heading 6\",\"element\":\"h6\"},\"Quote\":{\"name\":\"Quote\"," +
                "\"element\":\"blockquote\",\"styles\":{\"color\":\"#707070\"}},\"Important\":{\"name\":\"Important\",\"element\":\"i\",\"styles\":{\"color\":\"#4F81BD\"," +
                "\"font\":\"italic 12pt sans-serif\"}},\"Attention\":{\"name\":\"Attention\",\"element\":\"u\",\"styles\":{\"color\":\"#C0504D\"," +
                "\"font\":\"small-caps 12pt sans-serif\"}},\"Capital\":{\"name\":\"Capital\",\"element\":\"b\",\"styles\":{\"font-family\":\"sans-serif\"," +
                "\"text-transform\":\"uppercase\"}},\"pre\":{\"name\":\"Formatted\",\"element\":\"pre\"},\"deleted\":{\"name\":\"Deleted\",\"element\":\"del\"}," +
                "\"small\":{\"name\":\"Small\",\"element\":\"small\",\"styles\":{\"color\":\"#707070\"}}}");

        dropdownsConfig.setStyleConfig(("[{\"name\":\"Info\",\"element\":\"div\",\"styles\":{\"background-color\":\"#E0EFFF\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #9EB6D4\"},\"attributes\":{\"class\":\"jePanel_info\"}},{\"name\":\"Warning\",\"element\":\"div\",\"styles\":{\"background-color\":\"#FFE1E0\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #D4A19E\"},\"attributes\":{\"class\":\"jePanel_warning\"}},{\"name\":\"Idea\",\"element\":\"div\",\"styles\":{\"background-color\":\"#FFFDE0\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #D4D39E\"},\"attributes\":{\"class\":\"jePanel_idea\"}},{\"name\":\"Grey\",\"element\":\"div\",\"styles\":{\"background-color\":\"#ECECEC\",\"padding\":\".5em 1em .5em 1em\",\"border\":\"1px solid #B4B4B4\"},\"attributes\":{\"class\":\"jePanel_grey\"}},{\"name\":\"Dashed\",\"element\":\"div\",\"styles\":{\"padding\":\".5em 1em .5em 1em\",\"border\":\"1px dashed #B4B4B4\"},\"attributes\":{\"class\":\"jePanel_dashed\"}},{\"name\":\"Preformatted\",\"element\":\"pre\",\"styles\":{\"background-color\":\"#F7F7F7\",\"border\":\"1px solid #D7D7D7\",\"padding\":\".5em 1em .5em 1em\"}},{\"name\":\"Marker:Yellow\",\"element\":\"span\",\"styles\":{\"display\":\"inline\",\"background-color\":\"#FFFF8C\",\"width\":\"auto\"}},{\"name\":\"Marker:Green\",\"element\":\"span\",\"styles\":{\"display\":\"inline\",\"background-color\":\"#8CFF8C\",\"width\":\"auto\"}},{\"name\":\"ImageonLeft\",\"element\":\"img\",\"attributes\":{\"style\":\"padding:5px;margin-right:5px\",\"border\":\"2\",\"align\":\"left\"}},{\"name\":\"ImageonRight\",\"element\":\"img\",\"attributes\":{\"style\":\"padding:5px;margin-left:5px\",\"border\":\"2\",\"align\":\"right\"}},{\"name\":\"Clean\",\"element\":\"table\",\"styles\":{\"margin\":\"15px\",\"border-collapse\":\"collapse\",\"width\":\"480px\"},\"attributes\":{\"class\":\"jeClean\",\"cellpadding\":\"9\"}},{\"name\":\"Box\",\"element\":\"table\",\"styles\":{\"margin\":\"15px\",\"border-collapse\":\"collapse\",\"width\":\"480px\"},\"attributes\":{\"class\":\"jeBox\",\"cellpadding\":\"9\"}},{\"name\":\"SquareBulletedList\",\"element\":\"ul\",\"styles\":{\"list-style-type\":\"square\"}}]"));

    }

    /**
     * Only the Style column is read from legacy storage. A missing property or a null value leaves
     * the default styles set earlier in place.
     */
    private void importStyleConfig(Dropdowns dropdownsConfig) {
        log.warn("JEDITOR: Importing dropdown configuration from the property storage. This should only happen once.");
        JEditorProperty jEditorProperty = propertyService.getProperty("JEDITOR_CUSTOM_STYLES");
        if (jEditorProperty != null) {
            String storedValue = jEditorProperty.getValue();
            if (storedValue != null) {
                // Legacy values use single quotes, so every ' becomes a double quote; for example,
                // {'name':'Info'} becomes {"name":"Info"}.
                storedValue = storedValue.replaceAll("'", "\"");
                dropdownsConfig.setStyleConfig(storedValue);
            }
        }
    }


    /**
     * Because this goes through getDropdownsOrDefaultConfig, an empty table first gets a default
     * row, which is saved before the new value overwrites Style and is saved again. It returns
     * false only if that lookup yields null. The string is stored exactly as given, with no JSON
     * check.
     */
    public boolean setStyleConfig(final String styleConfig) {
        Dropdowns dropdownsConfig = getDropdownsOrDefaultConfig();
        if (dropdownsConfig == null) {
            return false;
        }
        dropdownsConfig.setStyleConfig(styleConfig);
        dropdownsConfig.save();
        return true;
    }

    /**
     * Same flow as setStyleConfig, applied to the Format column.
     */
    public boolean setFormatConfig(final String formatConfig) {
        Dropdowns dropdownsConfig = getDropdownsOrDefaultConfig();
        if (dropdownsConfig == null) {
            return false;
        }
        dropdownsConfig.setFormatConfig(formatConfig);
        dropdownsConfig.save();
        return true;
    }

    /**
     * Same flow as setStyleConfig, applied to the Font column.
     */
    public boolean setFontConfig(final String fontConfig) {
        Dropdowns dropdownsConfig = getDropdownsOrDefaultConfig();
        if (dropdownsConfig == null) {
            return false;
        }
        dropdownsConfig.setFontConfig(fontConfig);
        dropdownsConfig.save();
        return true;
    }

    /**
     * Same flow as setStyleConfig, applied to the FontSize column.
     */
    public boolean setFontSizeConfig(final String fontSizeConfig) {
        Dropdowns dropdownsConfig = getDropdownsOrDefaultConfig();
        if (dropdownsConfig == null) {
            return false;
        }
        dropdownsConfig.setFontSizeConfig(fontSizeConfig);
        dropdownsConfig.save();
        return true;
    }
}
