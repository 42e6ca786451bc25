/*
 * Builds a shared in-memory list of jEditor settings and answers JEditorConfig lookups against it.
 * Each setting has a name, label, default value and help text, and many also carry choice labels,
 * a parameter map and a group type. The first constructor call fills the static list under a class
 * lock; later instances reuse it, so every instance returns the same property objects. The read
 * methods (load, propertyExists, keys, loadByType) scan that list by name or type. The write,
 * import and removal methods do nothing, and several query methods return null.
 */
package com.welsarix.jeditor.settings.PropertyStores;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.templates.TemplateHelper;
import com.welsarix.jeditor.utils.EncodingUtils;
import com.welsarix.jeditor.utils.PredefinedTemplates;
import com.welsarix.jeditor.utils.ProjectsUtils;
import com.welsarix.jeditor.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides jEditor settings from storage that is used on the first start.
 */

public class DefaultValuesStore implements JEditorConfig {

    /**
     * Shared by every instance and null until the first constructor runs. After that it is never
     * reassigned, so the entries added by fillDefaultValues stay for the life of the class. Its
     * order is the insertion order in fillDefaultValues, which decides which entry load returns
     * when two names are equal ignoring case.
     */
    private static List<JEditorProperty> jEditorPropertyList = null;

    /**
     * Only the first call does any work; later calls find the list non-null and return at once. If
     * fillDefaultValues throws partway, the list stays assigned with only the entries added so
     * far. No later constructor refills it, because the null check alone guards the fill.
     */
    public DefaultValuesStore() {
        // The list is assigned before it is filled, so a second thread waits here until the first
        // has filled it.
        synchronized (DefaultValuesStore.class) {
            if (jEditorPropertyList == null) {
                jEditorPropertyList = new ArrayList<JEditorProperty>();
                // Values computed here, such as activeProjects() and templateParams(), are taken
                // once and never refreshed by this class.
                fillDefaultValues();
            }
        }
    }

    /**
     * Appends the defaults in a fixed order. The short constructor form takes a name, label,
     * default value and description. The longer forms add a list of choice labels, a parameter map
     * and, for grouped entries, a type string that loadByType matches on: toolbar, service,
     * template, prepopulation or prepopulation_order.
     */
    private void fillDefaultValues() {

        // Numeric and boolean defaults are held as strings, such as "200" and "false", as are the
        // other plain defaults below.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TEXTAREA_HEIGHT", "Default height", "200", "Default height of the editing area in pixels."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_AUTOGROW", "AutoGrow", "false", "Allow the editor to expand and shrink depending on the amount and size of content entered in the editing area."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TEXTAREA_MAXHEIGHT", "Maximum height allowed", "900", "Maximum height that the editor can reach using the AutoGrow feature."));
        // The choice list comes from getLanguages and the label-to-code map from
        // getLanguagesCorresponding. With the single entry there, the list is just ["Auto"] and
        // "Auto" maps to "AUTO", which matches the default label "Auto".
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_LANGUAGE", "Default language", "Auto", "Default language to display JEditor. Use Auto to enable automatic language detection.", getLanguages(), getLanguagesCorresponding()));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_DOM_NAVI", "DOM navigation bar", "false", "Allow users to see the DOM navigation string of JEditor."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_BASEURL", "Use Base URL", "true", "Allow JEditor to use custom URL instead of JIRA Base URL (not recommended)."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_CUSTOM_URL", "Custom URL", "", "JIRA custom URL. For example: http://localhost/jira/."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_XSS_PROTECTION", "XXS filter", "true", "Enable XSS filtration in JEditor renderer (recommended for public mode)."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TABLE_RESIZE", "Table resize", "true", "Allows the user to edit table columns by using the mouse."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_AUTO_SCAYT", "SCAYT auto startup", "false", "If enabled (set to true), turns on SCAYT automatically after loading the editor."));
        // The default is the style array string from getDefaultStyles rather than a literal, so
        // editing that method changes this default.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_CUSTOM_STYLES", "Custom styles", getDefaultStyles(), "Important! The Custom CSS feature adds global styles definitions to JIRA. It's strongly recommended to create your own classes to add custom styles. Defining global styles for HTML elements may break the layout of JIRA."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_CUSTOM_CSS", "Custom CSS", "", "Custom CSS"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_CUSTOM_JS", "Custom JavaScript", "", "Some description"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_ATTACH_IMAGE", "Attach uploads", "false", "Attach uploaded images to JIRA issue."));
        // Here the default is the label "Paragraphs", which enterModes maps to code "1". The
        // choice list repeats the labels in a fixed sequence, which the HashMap from enterModes
        // does not keep.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_ENTER_MODE", "Enter mode", "Paragraphs",
                "It is recommended to use the Paragraphs setting. Press the Shift+Enter key combination for alternative action.",
                Lists.newArrayList("Paragraphs", "Line breaks"),
                enterModes()
        ));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_CUT_STYLES", "Remove inline styles", "true", "Removes all inline style definitions (required when inline styles redefine general page elements)."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_ENABLE_NATIVE_SPELL", "Enable native spellchecker", "false", "If enabled allows browser to check spelling inside JEditor. Hold Ctrl when right-clicking to see the suggestions."));

        // For this and the next four choice settings the default is a code, not a label. "1" is
        // what rendererModes gives "Wiki", "1" in mailHandlerModes is "Issue Updated", "2" in
        // attachLinkModes is "JEditor links", "1" in textDirections is "Left to Right" and "1" in
        // redLine is "Enabled". Changing a label in a list without its map, or the reverse, puts
        // the pair out of step.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_SWITCH_RENDERER", "Non-html renderer", "1","Renders plain text or wiki contents in legacy issues.",Lists.newArrayList("Wiki", "Plain text"), rendererModes()));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_SWITCH_MAIL_EVENT", "Event type", "1","Event that will be fired after importing email as a comment and attachments.",Lists.newArrayList("Issue Updated", "Issue Commented"), mailHandlerModes()));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_USE_ATTACH_LINK", "Force native links", "2","Force native link to attachment when file is attached to issue (requires attach upload).",Lists.newArrayList("Native links", "JEditor links","Native Links (compatibility mode)"), attachLinkModes()));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_RIGHT_LEFT", "Default text direction", "1","Change default text direction inside editor",Lists.newArrayList("Left to Right", "Right to Left"), textDirections()));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_RED_LINE", "Red Line", "1","Allow users to create new paragraphs into spaces where normally would be impossible to reach",Lists.newArrayList("Enabled", "Disabled"), redLine()));
        // Toolbar buttons take a "true" or "false" default, a null choice list and the map from
        // buttonParams, and are grouped under type "toolbar" for loadByType. A name here must also
        // appear in the lists from getToolbarOrder and getMiniToolOrder for those orders to refer
        // to it.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_RESTORE", "Restore", "true", "Restore autosaved content", null, buttonParams("clipboard", "Restore", "-32px", "false", "false", "false"), "toolbar"));
        // Source is the only button whose newLine argument is "true".
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_SOURCE", "Source", "true", "Switch HTML and WYSIWYG view", null, buttonParams("clipboard", "Source", "0px", "true", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_TEMPLATES", "Templates", "true", "Content templates dialog", null, buttonParams("clipboard", "Templates", "-80px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_UNDO", "Undo", "true", "Undo last action", null, buttonParams("clipboard", "Undo", "-208px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_REDO", "Redo", "true", "Redo last action", null, buttonParams("clipboard", "Redo", "-224px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_FIND", "Find", "true", "Find a word or a phrase", null, buttonParams("clipboard", "Find", "-240px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_FORM", "Form", "false", "Container for all form contents", null, buttonParams("clipboard", "Form", "-752px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_CHECKBOX", "Checkbox", "false", "Form element that lets you select an item and send your selection to the server", null, buttonParams("clipboard", "Checkbox", "-768px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_RADIO", "Radio", "false", "Form element that lets you select one item from the list and send your selection to the server", null, buttonParams("clipboard", "Radio", "-784px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_TEXTFIELD", "Text field", "false", "Form element that lets you enter text into a single-line field and send your input to the server", null, buttonParams("clipboard", "TextField", "-800px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_TEXTAREA", "Text area", "false", "Form element that lets you enter text into a multiline, scrollable field, and send your input to the server", null, buttonParams("clipboard", "Textarea", "-816px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_SELECT", "Select", "false", "Form element that lets you select one or more items from the scrollable list and send your selection to the server", null, buttonParams("clipboard", "Select", "-832px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_BUTTON", "Button", "false", "Submit button that submits the form data to the server", null, buttonParams("clipboard", "Button", "-848px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_BOLD", "Bold", "true", "Thicker letters", null, buttonParams("clipboard", "Bold", "-304px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_ITALIC", "Italic", "true", "Slanted letters", null, buttonParams("clipboard", "Italic", "-320px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_UNDERLINE", "Underline", "true", "Draw a horizontal line underneath the letters", null, buttonParams("clipboard", "Underline", "-336px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_STRIKE", "Strike", "false", "Draw a horizontal line through the letters", null, buttonParams("clipboard", "Strike", "-352px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_SUBSCRIPT", "Subscript", "false", "Set a character below the baseline", null, buttonParams("clipboard", "Subscript", "-368px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_SUPERSCRIPT", "Superscript", "false", "Set a character above the baseline", null, buttonParams("clipboard", "Superscript", "-384px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_REMOVEFORMAT", "Remove formatting", "true", "Remove all text styling", null, buttonParams("clipboard", "RemoveFormat", "-288px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_NUMBEREDLIST", "Numbered list", "true", "Group items in a particular order", null, buttonParams("clipboard", "NumberedList", "-400px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_BULLETEDLIST", "Bulleted list", "true", "Group items", null, buttonParams("clipboard", "BulletedList", "-416px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_OUTDENT", "Outdent", "true", "Decrease a block by one tabulator length", null, buttonParams("clipboard", "Outdent", "-432px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_INDENT", "Indent", "true", "Indent a block with one tabulator length", null, buttonParams("clipboard", "Indent", "-448px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_BLOCKQUOTE", "Block quote", "false", "Insert a special block for longer quotations", null, buttonParams("clipboard", "Blockquote", "-1152px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_JUSTIFYLEFT", "Align left", "true", "Align the paragraph with the left margin", null, buttonParams("clipboard", "JustifyLeft", "-464px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_JUSTIFYCENTER", "Align center", "true", "Center the paragraph between the margins", null, buttonParams("clipboard", "JustifyCenter", "-480px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_JUSTIFYRIGHT", "Align right", "true", "Align the paragraph with the right margin", null, buttonParams("clipboard", "JustifyRight", "-496px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_JUSTIFYBLOCK", "Justify", "true", "Align the paragraph with both left and right margin", null, buttonParams("clipboard", "JustifyBlock", "-512px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_BIDILTR", "Left to right", "false", "Text direction from left to right", null, buttonParams("clipboard", "BidiLtr", "-1056px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_BIDIRTL", "Right to left", "false", "Text direction from right to left", null, buttonParams("clipboard", "BidiRtl", "-1072px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_LINK", "Link", "true", "Insert a hyperlink", null, buttonParams("clipboard", "Link", "-528px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_ANCHOR", "Anchor", "false", "Insert an anchor", null, buttonParams("clipboard", "Anchor", "-560px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_IMAGE", "Image", "true", "Insert an image", null, buttonParams("clipboard", "Image", "-576px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_TABLE", "Table", "true", "Insert a table", null, buttonParams("clipboard", "Table", "-608px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_HORIZONTALRULE", "Horizontal line", "false", "Insert a horizontal line", null, buttonParams("clipboard", "HorizontalRule", "-624px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_SMILEY", "Smiley", "true", "Insert smileys", null, buttonParams("clipboard", "Smiley", "-640px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_SPECIALCHAR", "Special char", "false", "Insert special chars", null, buttonParams("clipboard", "SpecialChar", "-656px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_STYLES", "Quick styles", "true", "List of quick styles", null, buttonParams("clipboard", "Styles", "16px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_FORMAT", "Text formatting", "true", "List of quick text formats", null, buttonParams("clipboard", "Format", "16px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_FONT", "Font", "false", "Change a font for a text fragment", null, buttonParams("clipboard", "Font", "16px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_FONTSIZE", "Font size", "false", "Change a font size for a text fragment", null, buttonParams("clipboard", "FontSize", "16px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_TEXTCOLOR", "Text color", "true", "Change the color of text", null, buttonParams("clipboard", "TextColor", "-704px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_BGCOLOR", "Background color", "true", "Change the color of background", null, buttonParams("clipboard", "BGColor", "-720px", "false", "true", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_MAXIMIZE", "Maximize", "true", "Stretch the editor to the borders of browser window", null, buttonParams("clipboard", "Maximize", "-1040px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_ABOUT", "About", "false", "Information about JEditor", null, buttonParams("clipboard", "About", "-736px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_MENTION", "Mention", "true", "User mention", null, buttonParams("clipboard", "Mention", "-1409px", "false", "false", "false"), "toolbar"));
        // Unlike the other buttons, this one uses bar "syntaxhighlight" and passes "true" for
        // newLineInMini.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_CODEHIGHLIGHT", "Code", "true", "Syntax highlighting", null, buttonParams("syntaxhighlight", "Code", "-1425px", "false", "true", "true"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_MATHJAX", "Mathematics", "true", "Include math in your texts using TeX (requires internet connection)", null, buttonParams("clipboard", "Mathjax", "-1409px", "false", "false", "false"), "toolbar"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_TABS", "Tabs", "false", "Insert a handy context box with tabs", null, buttonParams("clipboard", "HandyTabs", "-1409px", "false", "false", "false"), "toolbar"));

        // Service entries have an empty default; their ordering lives in the params map under the
        // key "order". Each order method builds new objects on each call, so the two entries never
        // share a list.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_ORDER","Toolbar button order","","Toolbar button order",null,getToolbarOrder(),"service"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TOOLBAR_MINI_ORDER","Mini toolbar button order","","Toolbar button order" ,null,getMiniToolOrder(),"service"));

        // Template entries pass their label and description through EncodingUtils.encode, while
        // the body from PredefinedTemplates goes in as given. templateParams runs once per
        // template, so each gets its own map and its own calls to the resource and template
        // helpers.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TEMPLATES_TEMPLATE_1", EncodingUtils.encode("Task"), PredefinedTemplates.template1(), EncodingUtils.encode("A pre-designed sample template for Tasks."), null, templateParams(), "template"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TEMPLATES_TEMPLATE_2", EncodingUtils.encode("Bug"), PredefinedTemplates.template2(), EncodingUtils.encode("A pre-designed sample template for Bugs."), null, templateParams(), "template"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TEMPLATES_TEMPLATE_3", EncodingUtils.encode("Folding box"), PredefinedTemplates.template3(), EncodingUtils.encode("A folding block with header and body sections."), null, templateParams(), "template"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TEMPLATES_TEMPLATE_4", EncodingUtils.encode("Folding minimalist"), PredefinedTemplates.template4(), EncodingUtils.encode("A folding block with header and body sections, clean style."), null, templateParams(), "template"));

        // Built from getTemplateOrder. A fifth template needs its name added there as well as an
        // entry above.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_TEMPLATES_ORDER","Templates order","","Templates order",null,getTemplateOrder(),"service"));

        jEditorPropertyList.add(new JEditorProperty("JEDITOR_IMAGE_AUTH", "Require auth", "true", "Enable this option to require authorized access to files and images. Desktop email clients will not be able to display inline images."));

        // The default "brush: java" is the value getHighlightLanguagesCorresponding gives "Java".
        // The choice list is that map's keys, sorted by getHighlightLanguages.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_HIGHLIGHT_LANGUAGE", "Default language", "brush: java", "Language used by default in syntax highlighter.", getHighlightLanguages(), getHighlightLanguagesCorresponding()));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_HIGHLIGHT_GUTTEN", "Hide gutter", "false", "If enabled, hides line numbers in your code snippet."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_HIGHLIGHT_NOCONTROLS", "Hide controls", "false", "Controls allow you to expand collapsed snippet or to view code as plain text."));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_HIGHLIGHT_COLLAPSE", "Collapse by default", "false", "If enabled, collapses your code snippet. You cannot hide controls if you use this."));

        // The prepopulation map starts empty, and the order list from getPrepopulationOrder on the
        // next line is empty too, so both prepopulation types begin with no items.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_PREPOPULATION", "Prepopulation settings","","Prepopulates Jira fields with JEditor templates", null,new HashMap(),"prepopulation"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_PREPOPULATION_ORDER","Prepopulation settings order","","",null,getPrepopulationOrder(),"prepopulation_order"));

        jEditorPropertyList.add(new JEditorProperty("JEDITOR_PREPOPULATION_BLANK", "Prepopulate blank fields", "false", "Enable this option to prepopulate issues created via REST API"));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_EXTRA_JSON", "Extra JSON settings", "", ""));
        // Uses the six-argument form with a null choice list and a new empty map; no type string
        // is passed, unlike the grouped entries above.
        jEditorPropertyList.add(new JEditorProperty("BOBRONIX_REPLACE_RULES", "Replace rules", "","Hidden property for replace some text to another", null, Maps.newHashMap()));
        // Depends on ProjectsUtils.getAllProjects at fill time. An exception there stops the fill
        // at this entry, leaving this entry and the autolinking one out of the list.
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_PROJECTS_ACTIVE", "JEditor active projects", "","The list of projects for which JEditor Wiki Mode is active.", null, activeProjects()));
        jEditorPropertyList.add(new JEditorProperty("JEDITOR_AUTOLINKING", "Autolinking", "-1","Automatically links mentioned issues to the current issue"));
    }

    /**
     * Returns a one-key map whose "order" value lists toolbar property names, starting with UNDO,
     * REDO and RESTORE. The names match the toolbar entries added in fillDefaultValues, and a name
     * missing here is simply absent from this order.
     */
    private HashMap<String, Object> getToolbarOrder() {
        List<String> order = Lists.newArrayList("JEDITOR_TOOLBAR_UNDO","JEDITOR_TOOLBAR_REDO","JEDITOR_TOOLBAR_RESTORE","JEDITOR_TOOLBAR_NUMBEREDLIST","JEDITOR_TOOLBAR_BULLETEDLIST","JEDITOR_TOOLBAR_OUTDENT","JEDITOR_TOOLBAR_INDENT","JEDITOR_TOOLBAR_BLOCKQUOTE","JEDITOR_TOOLBAR_JUSTIFYLEFT","JEDITOR_TOOLBAR_JUSTIFYCENTER","JEDITOR_TOOLBAR_JUSTIFYRIGHT","JEDITOR_TOOLBAR_BIDILTR","JEDITOR_TOOLBAR_BIDIRTL","JEDITOR_TOOLBAR_FIND","JEDITOR_TOOLBAR_CODEHIGHLIGHT","JEDITOR_TOOLBAR_MAXIMIZE","JEDITOR_TOOLBAR_SOURCE","JEDITOR_TOOLBAR_FORM","JEDITOR_TOOLBAR_CHECKBOX","JEDITOR_TOOLBAR_RADIO","JEDITOR_TOOLBAR_TEXTFIELD","JEDITOR_TOOLBAR_TEXTAREA","JEDITOR_TOOLBAR_SELECT","JEDITOR_TOOLBAR_BUTTON","JEDITOR_TOOLBAR_BOLD","JEDITOR_TOOLBAR_UNDERLINE","JEDITOR_TOOLBAR_ITALIC","JEDITOR_TOOLBAR_STRIKE","JEDITOR_TOOLBAR_SUBSCRIPT","JEDITOR_TOOLBAR_SUPERSCRIPT","JEDITOR_TOOLBAR_TEXTCOLOR","JEDITOR_TOOLBAR_BGCOLOR","JEDITOR_TOOLBAR_STYLES","JEDITOR_TOOLBAR_FORMAT","JEDITOR_TOOLBAR_FONT","JEDITOR_TOOLBAR_FONTSIZE","JEDITOR_TOOLBAR_TEMPLATES","JEDITOR_TOOLBAR_SMILEY","JEDITOR_TOOLBAR_SPECIALCHAR","JEDITOR_TOOLBAR_LINK","JEDITOR_TOOLBAR_IMAGE","JEDITOR_TOOLBAR_TABLE","JEDITOR_TOOLBAR_ANCHOR","JEDITOR_TOOLBAR_HORIZONTALRULE","JEDITOR_TOOLBAR_MENTION","JEDITOR_TOOLBAR_MATHJAX","JEDITOR_TOOLBAR_REMOVEFORMAT","JEDITOR_TOOLBAR_TABS","JEDITOR_TOOLBAR_ABOUT");
       HashMap<String, Object> params = Maps.newHashMap();params.put("order",order);
        return params;
    }

    /**
     * Holds the same names as getToolbarOrder in a different sequence, beginning with BOLD,
     * UNDERLINE and ITALIC. A button added to fillDefaultValues must be added to both lists by
     * hand for either order to contain it.
     */
    private HashMap<String, Object> getMiniToolOrder() {
        List<String> order = Lists.newArrayList("JEDITOR_TOOLBAR_BOLD","JEDITOR_TOOLBAR_UNDERLINE","JEDITOR_TOOLBAR_ITALIC","JEDITOR_TOOLBAR_STRIKE","JEDITOR_TOOLBAR_SUBSCRIPT","JEDITOR_TOOLBAR_SUPERSCRIPT","JEDITOR_TOOLBAR_TEXTCOLOR","JEDITOR_TOOLBAR_BGCOLOR","JEDITOR_TOOLBAR_UNDO","JEDITOR_TOOLBAR_REDO","JEDITOR_TOOLBAR_RESTORE","JEDITOR_TOOLBAR_NUMBEREDLIST","JEDITOR_TOOLBAR_BULLETEDLIST","JEDITOR_TOOLBAR_OUTDENT","JEDITOR_TOOLBAR_INDENT","JEDITOR_TOOLBAR_BLOCKQUOTE","JEDITOR_TOOLBAR_JUSTIFYLEFT","JEDITOR_TOOLBAR_JUSTIFYCENTER","JEDITOR_TOOLBAR_JUSTIFYRIGHT","JEDITOR_TOOLBAR_BIDILTR","JEDITOR_TOOLBAR_BIDIRTL","JEDITOR_TOOLBAR_FIND","JEDITOR_TOOLBAR_CODEHIGHLIGHT","JEDITOR_TOOLBAR_STYLES","JEDITOR_TOOLBAR_FORMAT","JEDITOR_TOOLBAR_FONT","JEDITOR_TOOLBAR_FONTSIZE","JEDITOR_TOOLBAR_TEMPLATES","JEDITOR_TOOLBAR_MAXIMIZE","JEDITOR_TOOLBAR_SOURCE","JEDITOR_TOOLBAR_FORM","JEDITOR_TOOLBAR_CHECKBOX","JEDITOR_TOOLBAR_RADIO","JEDITOR_TOOLBAR_TEXTFIELD","JEDITOR_TOOLBAR_TEXTAREA","JEDITOR_TOOLBAR_SELECT","JEDITOR_TOOLBAR_BUTTON","JEDITOR_TOOLBAR_SMILEY","JEDITOR_TOOLBAR_SPECIALCHAR","JEDITOR_TOOLBAR_LINK","JEDITOR_TOOLBAR_IMAGE","JEDITOR_TOOLBAR_TABLE","JEDITOR_TOOLBAR_ANCHOR","JEDITOR_TOOLBAR_HORIZONTALRULE","JEDITOR_TOOLBAR_MENTION","JEDITOR_TOOLBAR_MATHJAX","JEDITOR_TOOLBAR_REMOVEFORMAT","JEDITOR_TOOLBAR_TABS","JEDITOR_TOOLBAR_ABOUT");
        HashMap<String, Object> params = Maps.newHashMap();params.put("order",order);
        return params;
    }

    /**
     * Lists the four template names in the sequence they were added; each entry is the exact name
     * used at the template properties above.
     */
    private HashMap<String, Object> getTemplateOrder(){
        List<String> order = Lists.newArrayList("JEDITOR_TEMPLATES_TEMPLATE_1","JEDITOR_TEMPLATES_TEMPLATE_2","JEDITOR_TEMPLATES_TEMPLATE_3","JEDITOR_TEMPLATES_TEMPLATE_4");
        HashMap<String, Object> params = Maps.newHashMap();params.put("order",order);
        return params;
    }

    /**
     * Stores an empty but non-null list under "order", so a reader of this map gets a list with no
     * elements rather than a missing key.
     */
    private HashMap<String, Object> getPrepopulationOrder(){
        List<String> order = Lists.newArrayList();
        HashMap<String, Object> params = Maps.newHashMap();params.put("order",order);
        return params;
    }



    /**
     * Returns one string holding an array of thirteen style definitions. Each has a name, an HTML
     * element and optional styles and attributes maps, with keys and values in single quotes.
     * Every piece but the last ends with a comma, so a definition added at the end needs a comma
     * after the previous one.
     */
    private String getDefaultStyles() {
        return "[" +
                "{'name':'Info','element':'div','styles':{'background-color':'#E0EFFF','padding':'.5em 1em .5em 2.5em','border-radius':'.3em','border':'1px solid #9EB6D4'},'attributes':{'class':'jePanel_info'}}," +
                "{'name':'Warning','element':'div','styles':{'background-color':'#FFE1E0','padding':'.5em 1em .5em 2.5em','border-radius':'.3em','border':'1px solid #D4A19E'},'attributes':{'class':'jePanel_warning'}}," +
                "{'name':'Idea','element':'div','styles':{'background-color':'#FFFDE0','padding':'.5em 1em .5em 2.5em','border-radius':'.3em','border':'1px solid #D4D39E'},'attributes':{'class':'jePanel_idea'}}," +
                "{'name':'Grey','element':'div','styles':{'background-color':'#ECECEC','padding':'.5em 1em .5em 1em','border-radius':'.3em','border':'1px solid #B4B4B4'},'attributes':{'class':'jePanel_grey'}}," +
                "{'name':'Dashed','element':'div','styles':{'padding':'.5em 1em .5em 1em','border-radius':'.3em','border':'1px dashed #B4B4B4'},'attributes':{'class':'jePanel_dashed'}}," +
                "{'name':'Preformatted','element':'pre','styles':{'background-color':'#F7F7F7','border':'1px solid #D7D7D7','padding':'.5em 1em .5em 1em'}}," +
                "{'name':'Marker:Yellow','element':'span','styles':{'display':'inline','background-color':'#FFFF8C','width':'auto'}}," +
                "{'name':'Marker:Green','element':'span','styles':{'display':'inline','background-color':'#8CFF8C','width':'auto'}}," +
                "{'name':'ImageonLeft','element':'img','attributes':{'style':'padding:5px;margin-right:5px','border':'2','align':'left'}}," +
                "{'name':'ImageonRight','element':'img','attributes':{'style':'padding:5px;margin-left:5px','border':'2','align':'right'}}," +
                "{'name':'Clean','element':'table','styles':{'margin':'15px','border-collapse':'collapse','width':'480px'},'attributes':{'class':'jeClean','cellpadding':'9'}}," +
                "{'name':'Box','element':'table','styles':{'margin':'15px','border-collapse':'collapse','width':'480px'},'attributes':{'class':'jeBox','cellpadding':'9'}}," +
                "{'name':'SquareBulletedList','element':'ul','styles':{'list-style-type':'square'}}"
                + "]";
    }

    /**
     * Takes the project map from ProjectsUtils.getAllProjects, blanks the "name" entry of each
     * inner map by writing into the maps it returned, then returns that same outer map. An empty
     * project map comes back empty. A null inner map would make put throw and end the fill.
     */
    private HashMap<String,LinkedTreeMap<String, String>> activeProjects(){
        HashMap<String,LinkedTreeMap<String, String>> jiraProjects = ProjectsUtils.getAllProjects();
        for (String key : jiraProjects.keySet()) {
            LinkedTreeMap<String,String> param = jiraProjects.get(key);
            // Only "name" is overwritten; any other entries of each project map are left as
            // returned.
            param.put("name","");
        }

        return jiraProjects;
    }

    /**
     * Each mode builder maps a display label to a string code counting up from "1"; here
     * "Paragraphs" gives "1" and "Line breaks" gives "2". A new HashMap is built per call, so no
     * two settings share one.
     */
    private HashMap<String, Object> enterModes () {
        HashMap<String, Object> params = Maps.newHashMap();
        params.put("Paragraphs", "1");
        params.put("Line breaks", "2");
        return params;
    }
    private HashMap<String, Object> textDirections () {
        HashMap<String, Object> params = Maps.newHashMap();
        params.put("Left to Right", "1");
        params.put("Right to Left", "2");
        return params;
    }
    private HashMap<String, Object> redLine () {
        HashMap<String, Object> params = Maps.newHashMap();
        params.put("Enabled", "1");
        params.put("Disabled", "2");
        return params;
    }

    private HashMap<String, Object> mailHandlerModes () {
        HashMap<String, Object> params = Maps.newHashMap();
        params.put("Issue Updated", "1");
        params.put("Issue Commented", "2");
        return params;
    }
    /**
     * The only three-way builder, with codes "1" to "3". Its "2", JEditor links, is the default
     * set at JEDITOR_USE_ATTACH_LINK.
     */
    private HashMap<String, Object> attachLinkModes () {
        HashMap<String, Object> params = Maps.newHashMap();
        params.put("Native links", "1");
        params.put("JEditor links", "2");
        params.put("Native Links (compatibility mode)", "3");
        return params;
    }
    private HashMap<String, Object> rendererModes () {
        HashMap<String, Object> params = Maps.newHashMap();
        params.put("Wiki", "1");
        params.put("Plain text", "2");
        return params;
    }

    /**
     * Packs the arguments into a new map under keys bar, item, offset, newLine, activeInMini and
     * newLineInMini, plus "image" set to an empty string. The flags stay strings such as "true",
     * not booleans, so readers compare text. A fresh map per call keeps buttons from sharing
     * state.
     */
    private HashMap<String, Object> buttonParams(String bar, String item, String offset, String newLine, String activeInMini, String newLineInMini) {
        HashMap<String, Object> button =  new HashMap<String, Object>();
        button.put("image", "");button.put("bar", bar);button.put("item", item);button.put("offset", offset);button.put("newLine", newLine);button.put("activeInMini", activeInMini);button.put("newLineInMini", newLineInMini);
        return button;

    }

    /**
     * Collects the icon values from ResourceUtils and the object from TemplateHelper.getAllObject
     * under the keys image, imageJira and projects. It runs only while the list is filled, so
     * these values reflect the state at that moment.
     */
    private HashMap<String, Object> templateParams(){
        HashMap<String, Object> templ = new HashMap<String, Object>();
        templ.put("image", ResourceUtils.getTemplatesIcon());
        templ.put("imageJira", ResourceUtils.getTemplatesIconJira());
        templ.put("projects", TemplateHelper.getAllObject());
        return templ;
    }

    /**
     * Writes are ignored. The shared list is changed only by fillDefaultValues, so saving through
     * this store has no effect on later loads.
     */
    @Override
    public void save(JEditorProperty jEditorProperty) {
    }

    @Override
    public void saveSilently(JEditorProperty jEditorProperty) {

    }

    @Override
    public void setCacheControlSafely() {

    }

    @Override
    public void save(String name, String value) {
    }

    /**
     * Removal is ignored as well; the entry stays in the shared list and load still finds it.
     */
    @Override
    public void remove(String key) {

    }

    /**
     * Returns null rather than a list, so a caller must check before iterating.
     */
    @Override
    public List<JEditorProperty> exportAll() {
        return null;
    }

    @Override
    public void importAll(List<JEditorProperty> properties) {

    }

    /**
     * Scans in insertion order and returns the first entry whose name equals the key ignoring
     * case; for example, load("jeditor_autogrow") finds JEDITOR_AUTOGROW. A null key never
     * matches, since equalsIgnoreCase(null) is false, so it yields null like an unknown key. The
     * result is the object held in the shared list, not a copy.
     */
    @Override
    public JEditorProperty load(String key) {
        for (JEditorProperty jeditorProperty : jEditorPropertyList) {
            // Null entries and null names are passed over, so calling equalsIgnoreCase on a
            // missing name cannot throw during the scan.
            if (jeditorProperty == null) continue;
            String name = jeditorProperty.getName();
            if (name == null) continue;
            if (name.equalsIgnoreCase(key)) {
                return jeditorProperty;
            }
        }
        return null; // Nothing found
    }

    /**
     * Collects entries whose type equals the argument ignoring case, keeping list order. For
     * "toolbar" that gives the buttons in the sequence fillDefaultValues added them, not the
     * sequence of the order lists. A null type argument matches nothing and gives an empty list;
     * each call returns a new list.
     */
    @Override
    public List<JEditorProperty> loadByType(String type) {
        List<JEditorProperty> jeditorPropertyListOfGivenType = Lists.newArrayList();
        for (JEditorProperty jeditorProperty : jEditorPropertyList) { // Iterating through the whole list
            if (jeditorProperty == null) continue;
            String propertyType = jeditorProperty.getType();
            if (Strings.isNullOrEmpty(propertyType)) continue; // Skipping entries without a type
            if (propertyType.equalsIgnoreCase(type)) {
                jeditorPropertyListOfGivenType.add(jeditorProperty);
            }
        }

        return jeditorPropertyListOfGivenType;
    }

    /**
     * Returns null for any arguments rather than an ordered list.
     */
    @Override
    public List<JEditorProperty> loadByTypeInOrder(String key, String orderProperty) {
        return null;
    }

    /**
     * Unlike load, names are collected as stored, without case folding, into an unordered HashSet.
     * Two names differing only in case would both appear here, while load would reach only the
     * first.
     */
    @Override
    public Set<String> keys() {

        // Final set of Keys/Names
        Set<String> keySet = new HashSet<String>();

        // Iterating through property list and getting those keys in property that is not null
        for (JEditorProperty jeditorProperty : jEditorPropertyList) {
            // The same null guards as in load keep a missing entry or name out of the set instead
            // of adding null.
            if (jeditorProperty == null) continue;
            String name = jeditorProperty.getName();
            if (name == null) continue;
            keySet.add(name);
        }
        return keySet;
    }

    /**
     * Uses the same scan and case-insensitive matching as load, reporting whether load would find
     * something; a null key gives false.
     */
    @Override
    public boolean propertyExists(String key) {
        for (JEditorProperty jeditorProperty : jEditorPropertyList) {
            if (jeditorProperty == null) continue;
            String name = jeditorProperty.getName();
            if (name == null) continue;
            if (name.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false; // Nothing found
    }

    /**
     * Does nothing, so the shared list survives. This class has no way to clear or rebuild it.
     */
    @Override
    public void dropAll() {

    }


    /**
     * Sorts the highlight labels with a TreeSet in natural String order, which is case-sensitive.
     * "AS3" comes before "Apple Script" because 'S' sorts before 'p', and "C#", "C++", "CSS" and
     * "ColdFusion" follow the same character order. The map is built afresh here, apart from the
     * one passed as the parameter map.
     */
    private List<String> getHighlightLanguages() {
        return Lists.newArrayList(new TreeSet (getHighlightLanguagesCorresponding().keySet()));
    }

    /**
     * Maps each display label to the brush string stored as the setting's value. Labels are map
     * keys, so a repeated label would replace the earlier brush without warning.
     */
    private HashMap<String, Object> getHighlightLanguagesCorresponding() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Apple Script", "brush: applescript");
        params.put("AS3", "brush: as3");
        params.put("Bash", "brush: bash");
        params.put("ColdFusion", "brush: coldfusion");
        params.put("C++", "brush: cpp");
        params.put("C#", "brush: csharp");
        params.put("CSS", "brush: css");
        params.put("Delphi", "brush: delphi");
        params.put("Diff", "brush: diff");
        params.put("Erlang", "brush: erlang");
        params.put("Groovy", "brush: groovy");
        params.put("Java", "brush: java");
        params.put("JavaFX", "brush: javafx");
        params.put("JavaScript", "brush: jscript");
        params.put("Perl", "brush: perl");
        params.put("PHP", "brush: php");
        params.put("Plain", "brush: plain");
        params.put("Power Shell", "brush: powershell");
        params.put("Python", "brush: python");
        params.put("Ruby", "brush: ruby");
        params.put("Sass", "brush: sass");
        params.put("SQL", "brush: sql");
        params.put("VB", "brush: vb");
        params.put("XML/XHTML", "brush: xml");
        return params;
    }


    /**
     * Sorts the language labels, then moves "Auto" to index 0 if present, so it leads the list
     * whatever the sort gives. The remove call takes a String, so it removes that element, not an
     * index.
     */
    private List<String> getLanguages() {
        TreeSet<String> ts = new TreeSet<String>(getLanguagesCorresponding().keySet());
        ArrayList<String> res = new ArrayList<String>(ts);
        // For example, with keys "Auto" and "Arabic" the sort gives ["Arabic", "Auto"], since 'r'
        // sorts before 'u', and the move gives ["Auto", "Arabic"]. With only "Auto" the list stays
        // ["Auto"].
        if (res.contains("Auto")) {
            res.remove("Auto");
            res.add(0, "Auto");
        }
        return res;
    }

    /**
     * Only "Auto" is mapped, to "AUTO", so the language choice offers that single option.
     */
    private HashMap<String, Object> getLanguagesCorresponding() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Auto", "AUTO");
        return params;
    }

    /**
     * Returns null for any name.
     */
    @Override
    public String loadText(String name) {
        return null;
    }
}
