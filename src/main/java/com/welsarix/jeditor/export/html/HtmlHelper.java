package com.welsarix.jeditor.export.html;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.renderer.RenderableField;
import com.welsarix.jeditor.utils.SystemUtils;

import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTML-related helper functions
 */
public class HtmlHelper {

    private static final Logger log = LoggerFactory.getLogger(HtmlHelper.class);
    /** Field layout service */
    private final FieldLayoutManager fieldLayoutManager;
    private final Safelist safelist;

    /**
     * Constructor
     */
    public HtmlHelper() {
        this.fieldLayoutManager = ComponentAccessor.getFieldLayoutManager();
        // The relaxed safelist strips scripts and frames; adding style on every element keeps
        // inline formatting through cleaning.
        this.safelist = Safelist.relaxed().addAttributes(":all","style");
    }

    /**
     * Sanitization of unsafe HTML (to remove unsafe scripting, iframes,...).
     * Allows inline style
     * @param unsafeHtml the unsafe HTML
     * @return safe/sanitized HTML
     */
    public String sanitizeUnsafeHtml(final String unsafeHtml) {
        // Null or empty input yields an empty string, never null, so callers can insert the result
        // directly.
        if (unsafeHtml != null && !unsafeHtml.isEmpty()) {
            return Jsoup.clean(unsafeHtml, this.safelist);
        } else {
            return "";
        }
    }

    /**
     * Returns the HTML view of the field; raw values that are HTML are sanitized,
     * otherwise the column's own HTML is used
     * @param field input field
     * @param issue current issue
     * @return get HTML view of the field, sanitized
     */
    public String getSanitizedFieldValue(Field field, Issue issue, ColumnLayoutItem columnLayoutItem, Map<String, Object> displayParams) {
        /* First, check if it's standard description field or environment field*/
        if(field.getId().equals("description")) {
            String descriptionValue = issue.getDescription();
            // Only HTML content is cleaned and returned here; plain-text descriptions fall through
            // to the column's own rendering.
            if(descriptionValue != null && !descriptionValue.isEmpty() && SystemUtils.isHTML(descriptionValue)) {
                return sanitizeUnsafeHtml(descriptionValue);
            }
        }
        if(field.getId().equals("environment")) {
            String envValue = issue.getEnvironment();
            // Same rule as description: non-HTML environment text falls through to the column
            // rendering.
            if(envValue != null && !envValue.isEmpty() && SystemUtils.isHTML(envValue)) {
                return sanitizeUnsafeHtml(envValue);
            }
        }
        if(field instanceof CustomField) {
            Object customFieldValueRaw = issue.getCustomFieldValue((CustomField) field);
            if(customFieldValueRaw != null) {
                // The raw value is judged by its toString form, so non-string custom field types
                // pass through unchanged when they don't look like HTML.
                String customFieldValue = customFieldValueRaw.toString();
                if(customFieldValue != null && !customFieldValue.isEmpty() && SystemUtils.isHTML(customFieldValue)) {
                    return sanitizeUnsafeHtml(customFieldValue);
                }
            }
        }
        // Every value not returned above, including empty or non-HTML ones, is rendered by the
        // column layout item.
        return columnLayoutItem.getHtml(displayParams, issue);
    }

    /**
     * Returns true if the field is rendered by jEditor
     * @param field the field
     * @param issue current issue
     * @return validation result
     */
    public boolean isRenderedByJeditor(Field field, Issue issue) {
        /* Default to true */
        boolean isJEditorField = true;
        try {
            // Short-circuits: the layout lookup runs only for renderable fields, and the renderer
            // id must match exactly.
            isJEditorField = field instanceof RenderableField &&
                    ((RenderableField) field).isRenderable() &&
                    fieldLayoutManager.getFieldLayout(issue).getRendererTypeForField(field.getId()).equals(
                            "jeditor-renderer");
        } catch (NullPointerException ex) {
            // Any null in the lookup chain leaves the default true in place, so such fields are
            // treated as jEditor-rendered.
            log.warn("JEditor Exporter: a field with id " + field.getId() + " is renderable but the renderer is null");
        }
        return isJEditorField;
    }
}
