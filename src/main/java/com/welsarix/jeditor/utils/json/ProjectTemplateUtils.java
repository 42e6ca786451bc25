/*
 * Turns project templates into JSON and reads exported JSON back into a bean.
 * buildJsonFromTemplates joins the objects from buildJsonFromTemplate into an array by hand,
 * skipping templates that fail isTemplateValid. buildJsonFromTemplate uses the javax.json builder
 * and HTML-escapes text fields before storing them. Blank visibility and prepopulation values
 * become the placeholder "EMPTY_VALUE". buildTemplateFromJson parses with Jackson and gives null
 * when parsing fails.
 */
package com.welsarix.jeditor.utils.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welsarix.jeditor.ao.projectsettings.template.Template;
import com.welsarix.jeditor.settings.integrations.cmj.beans.ProjectLevelTemplateExportBean;

import java.io.IOException;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class ProjectTemplateUtils {
    public static String buildJsonFromTemplates(final List<Template> templates) {
        StringBuilder output = new StringBuilder();

        // The JSON output is returned as a JSON list
        output.append('[');

        // A separator goes only before the second and later valid templates, so skipped ones leave
        // no stray comma. An empty or fully skipped list gives "[]".
        boolean first = true;

        for (Template template : templates) {
            if (!isTemplateValid(template)) {
                continue;
            }

            if (!first) {
                output.append(',').append('\n');
            }

            output.append(buildJsonFromTemplate(template));
            first = false;
        }

        output.append(']');

        return output.toString();
    }

    /**
     * Only these four values are checked. Null visibility and prepopulation values need no check
     * because they become "EMPTY_VALUE" in buildJsonFromTemplate.
     */
    private static boolean isTemplateValid(final Template template) {
        return ((template.getName() != null) && (template.getDescription() != null) &&
                (template.getBody() != null) && (template.getProjectId() != null));
    }

    /**
     * Jackson reports malformed JSON and mapping mismatches as IOException subclasses, so both
     * come back as null and callers must check for it.
     */
    public static ProjectLevelTemplateExportBean buildTemplateFromJson(final String json) {
        ObjectMapper mapper = new ObjectMapper();

        ProjectLevelTemplateExportBean projectLevelTemplate;

        try {
            projectLevelTemplate = mapper.readValue(json, ProjectLevelTemplateExportBean.class);
        } catch (IOException exception) {
            projectLevelTemplate = null;
        }

        return projectLevelTemplate;
    }

    /**
     * Escaping runs before defaultIfBlank, so null, empty or whitespace-only values all become
     * "EMPTY_VALUE". Text is stored entity-escaped, e.g. a name "a<b" is written as "a&lt;b".
     */
    public static String buildJsonFromTemplate(final Template template) {
        final JsonObject visibility = Json.createObjectBuilder()
                .add("types",
                        StringUtils.defaultIfBlank(escape(template.getVisibilityTypes()), "EMPTY_VALUE"))
                .add("fields",
                        StringUtils.defaultIfBlank(escape(template.getVisibilityFields()), "EMPTY_VALUE"))
                .add("userGroups",
                        StringUtils.defaultIfBlank(escape(template.getVisibilityUserGroups()), "EMPTY_VALUE")).build();

        final JsonObject prepopulation = Json.createObjectBuilder()
                .add("types",
                        StringUtils.defaultIfBlank(escape(template.getPrepopulationTypes()), "EMPTY_VALUE"))
                .add("fields",
                        StringUtils.defaultIfBlank(escape(template.getPrepopulationFields()), "EMPTY_VALUE"))
                .build();

        final JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("id", template.getID())
                .add("name", escape(template.getName()))
                .add("description", escape(template.getDescription()))
                .add("body", escape(template.getBody()))
                .add("projectId", template.getProjectId())
                .add("visibility", visibility)
                .add("prepopulation", prepopulation)
                .add("shared", template.isShared());

        return builder.build().toString();
    }

    /**
     * The ids are wrapped without checks, so "3,1,2" gives "[3,1,2]" and an empty string gives
     * "[]".
     */
    public static String buildJsonFromTemplateOrder(final String commaSeparatedTemplateIds) {
        return "[" + commaSeparatedTemplateIds + "]";
    }

    /**
     * A null input returns null.
     */
    private static String escape(final String string) {
        // HTML4 entity escaping, for example "<" becomes "&lt;".
        return StringEscapeUtils.ESCAPE_HTML4.translate(string);
    }
}
