/*
 * Fills blank fields of an event's issue with template text. Templates come from two sources:
 * project-level Template records whose issue-type list matches, and schemes in the global
 * JEDITOR_PREPOPULATION property, which match by project category, by project id or by the project
 * id "0", each with the exact issue type. Both give a map from field id to template body, and
 * project-level entries win for a field named in both. For each field found blank, placeholders
 * are substituted and the value is written through the issue service, falling back to a direct
 * update through the issue manager.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.exception.IssueFieldsCharacterLimitExceededException;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Strings;
import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.ao.projectsettings.template.Template;
import com.welsarix.jeditor.ao.projectsettings.template.TemplateService;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.EncodingUtils;
import com.welsarix.jeditor.utils.SystemUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IssuePrepopulationHandler extends BaseHandler {

    private final PropertyService propertyService;

    private final IssueManager issueManager;

    private final TemplateService templateService;

    private static final Logger log = LoggerFactory.getLogger(IssuePrepopulationHandler.class);

    IssuePrepopulationHandler(CustomFieldManager customFieldManager,
                              PropertyService propertyService,
                              IssueService issueService,
                              CommentManager commentManager,
                              AttachmentManager attachmentManager,
                              SettingsCache settingsCache,
                              IssueManager issueManager,
                              TemplateService templateService) {
        super(customFieldManager, propertyService, issueService, commentManager, attachmentManager, settingsCache);
        this.issueManager = issueManager;
        this.templateService = templateService;
        this.propertyService = propertyService;
    }

    private Map<String, String> getMatchingProjectLevelTemplates(String projectId, String issueTypeId) {
        // Each template's field list is comma-separated, and "EMPTY_VALUE" entries are skipped.
        // When two matching templates name the same field, the later one in the service's list
        // wins, as the map keeps the last put. These bodies are used as stored, whereas global
        // bodies are decoded.
        List<Template> projectLevelTemplates = templateService.getManyByProjectId(projectId);
        Map<String, String> fieldToTemplatePrepopulationMap = new HashMap<>();
        for (Template projectLevelTemplate : projectLevelTemplates) {
            if (isIssueTypeMatchFound(issueTypeId, projectLevelTemplate.getPrepopulationTypes())) {
                String fieldIdsCsv = projectLevelTemplate.getPrepopulationFields();
                for (String fieldId : fieldIdsCsv.split(",")) {
                    if (!fieldId.equals("EMPTY_VALUE")) {
                        fieldToTemplatePrepopulationMap.put(fieldId, projectLevelTemplate.getBody());
                    }
                }
            }
        }
        return fieldToTemplatePrepopulationMap;
    }

    private boolean isIssueTypeMatchFound(String issueTypeId, String prepopulationTypesCsv) {
        boolean issueTypeMatchFound = false;
        // Ids longer than four characters match as a substring anywhere in the list; shorter ones
        // must equal a whole comma-separated entry. Example: "3" matches "1,3,5", "3" and "3,7"
        // but not "13,5"; "10001" matches any list containing that text.
        if (issueTypeId.length() > 4) {
            if (prepopulationTypesCsv.contains(issueTypeId)) {
                issueTypeMatchFound = true;
            }
        } else if (prepopulationTypesCsv.equals(issueTypeId)
                || prepopulationTypesCsv.contains("," + issueTypeId + ",")
                || prepopulationTypesCsv.endsWith("," + issueTypeId)
                || prepopulationTypesCsv.startsWith(issueTypeId + ",")) {
            issueTypeMatchFound = true;
        }
        return issueTypeMatchFound;
    }

    private Map<String, String> getMatchingGlobalLevelTemplates(String projectId,
                                                                String projectCategoryId,
                                                                String issueTypeId) {
        Map<String, String> fieldToTemplatePrepopulationMap = new HashMap<>();
        JEditorProperty jeditorPrepopulationProperty = propertyService.getProperty("JEDITOR_PREPOPULATION");
        // Each parameter value is a scheme map as Gson parsed it, with keys categories, projects,
        // issueTypeId, template and fieldId, and the casts rely on that shape. template holds the
        // key of another property whose value is the encoded body.
        for (Object prepopulationSchemesObject : jeditorPrepopulationProperty.getParams().values()) {
            LinkedTreeMap prepopulationSchemesMap = (LinkedTreeMap) prepopulationSchemesObject;
            ArrayList<LinkedTreeMap> categoriesPrep = (ArrayList<LinkedTreeMap>)prepopulationSchemesMap.get("categories");
            ArrayList<LinkedTreeMap> projectsPrep = (ArrayList<LinkedTreeMap>)prepopulationSchemesMap.get("projects");
            String issueTypeIdPrep = (String) prepopulationSchemesMap.get("issueTypeId");
            String templateIdPrep = (String) prepopulationSchemesMap.get("template");
            String fieldIdPrep = (String) prepopulationSchemesMap.get("fieldId");
            // A scheme whose template has since been deleted fills nothing.
            if (propertyService.getProperty(templateIdPrep) == null) {
                continue;
            }

            // Category entries are compared only when the project has a category and the scheme
            // lists categories; an entry's id must equal the category id and the scheme's issue
            // type must equal the issue's exactly.
            if (projectCategoryId != null && categoriesPrep != null) {
                for (LinkedTreeMap categoryPrep : categoriesPrep) {
                    if (categoryPrep == null) {
                        log.debug("JEditor SS Prepopulation: there's a NULL object stored in the prepopulation scheme's categories field");
                        continue;
                    }
                    String projectCategoryIdPrep = (String) categoryPrep.get("id");
                    // populate the field only if the project category and issue type match
                    if (projectCategoryId.equals(projectCategoryIdPrep) && issueTypeId.equals(issueTypeIdPrep)) {
                        log.debug("JEditor SS Prepopulation: found matching prepopulation scheme (category match)");
                        log.debug("JEditor SS Prepopulation: populating field " + fieldIdPrep + " using template " + templateIdPrep);
                        // The body is stored encoded and is decoded again on each match.
                        String templateBodyPrep = EncodingUtils.decode(propertyService.getProperty(templateIdPrep).getValue());
                        fieldToTemplatePrepopulationMap.put(fieldIdPrep, templateBodyPrep);
                    }
                }
            }
            if (projectsPrep != null) {
                for (LinkedTreeMap projectPrep : projectsPrep) {
                    if (projectPrep == null) {
                        log.debug("JEditor SS Prepopulation: there's a NULL object stored in the prepopulation scheme's projects field");
                        continue;
                    }
                    String projectIdPrep = (String) projectPrep.get("projectId");
                    // populate the field only if the project and issue type match
                    if (projectId.equals(projectIdPrep) || projectIdPrep.equals("0")) {
                        if (issueTypeId.equals(issueTypeIdPrep)) {
                            log.debug("JEditor SS Prepopulation: found matching prepopulation scheme (project match)");
                            log.debug("JEditor SS Prepopulation: populating field " + fieldIdPrep + " using template " + templateIdPrep);
                            String templateBodyPrep = EncodingUtils.decode(propertyService.getProperty(templateIdPrep).getValue());
                            fieldToTemplatePrepopulationMap.put(fieldIdPrep, templateBodyPrep);
                        }
                    }
                }
            }
        }
        return fieldToTemplatePrepopulationMap;
    }

    void performPrepopulation(IssueEvent event) {
        log.debug("JEditor SS Prepopulation: started prepopulating blank fields");
        Project project = event.getProject();
        String projectId = project.getId().toString();
        String projectCategoryId;
        ProjectCategory projectCategory = project.getProjectCategoryObject();
        if (projectCategory == null) {
            log.debug("JEditor SS Prepopulation: project " + project.getKey() + " has no assigned category");
            projectCategoryId = null;
        } else {
            projectCategoryId = projectCategory.getId().toString();
        }
        String issueTypeId = event.getIssue().getIssueTypeId();
        // Without an issue type no template can match, so nothing is filled.
        if (issueTypeId == null) {
            log.warn("JEditor SS Prepopulation: failed to get issue type id from issue "
                    + event.getIssue().getKey());
            return;
        }

        Map<String, String> projectLevelPrepopulationMap = getMatchingProjectLevelTemplates(projectId, issueTypeId);
        Map<String, String> globalLevelPrepopulationMap = getMatchingGlobalLevelTemplates(projectId, projectCategoryId, issueTypeId);

        // Global entries are copied first and project-level ones put over them. Example: global
        // {description: G, environment: E} and project {description: P} give {description: P,
        // environment: E}.
        Map<String, String> prepopulationMap = new HashMap<>(globalLevelPrepopulationMap);
        prepopulationMap.putAll(projectLevelPrepopulationMap);

        // Fields are checked and filled one at a time, each with its own update; a field that
        // already holds a value is left untouched.
        for (String fieldId : prepopulationMap.keySet()) {
            if (isIssueFieldEmpty(event.getIssue(), fieldId)) {
                fillFieldWithTemplate(event.getIssue(), fieldId, prepopulationMap.get(fieldId), event.getUser());
            }
        }
    }

    /**
     * Each placeholder needs its closing brace, so "{$time}" does not touch "{$time-all}", and
     * "{$user}" does not touch "{$user-fullname}". Values use java.time ISO text in the server's
     * zone. Each placeholder calls now() separately. The user placeholders name the logged-in
     * user, or the event's user while no one is logged in (an issue made from an incoming mail).
     */
    private String replaceTemplateVars(String s, ApplicationUser eventUser) {
        ApplicationUser user = SystemUtils.currentUser() != null ? SystemUtils.currentUser() : eventUser;
        // Random ids are replaced before the other placeholders, and jeditorControl is removed
        // wherever it appears. Matcher.quoteReplacement keeps a $ or backslash in a user name from
        // being read as a group reference; the ISO date and time strings contain neither.
        return replaceRand(s)
                .replaceAll("jeditorControl", "")
                .replaceAll("\\{\\$datetime}", LocalDateTime.now().toString())
                .replaceAll("\\{\\$time}", LocalTime.now().toString())
                .replaceAll("\\{\\$date}", LocalDate.now().toString())
                .replaceAll("\\{\\$time-all}", OffsetTime.now().toString())
                .replaceAll("\\{\\$date-cal}", LocalDate.now().toString())
                .replaceAll("\\{\\$user}", Matcher.quoteReplacement(user.getUsername()))
                .replaceAll("\\{\\$user-fullname}", Matcher.quoteReplacement(user.getDisplayName()));

    }

    private String replaceRand(String s) {
        // Matching ignores case, so _JE_RAND_ID_ is replaced too, and each occurrence gets its own
        // 8-character string. If producing one fails, the error is logged and that occurrence
        // stays in the text, since the next append or appendTail copies it unchanged.
        Pattern p = Pattern.compile("(?is)_je_rand_id_");
        Matcher m = p.matcher(s);
        StringBuffer buff = new StringBuffer();
        while (m.find()) {
            try {
                m.appendReplacement(buff, SystemUtils.getRandomString(8));
            } catch (Exception exception) {
                log.error("JEDITOR: failed to replace '_je_rand_id_' with random id", exception);
            }
        }
        m.appendTail(buff);
        return buff.toString();
    }

    private void fillFieldWithTemplate(Issue issue, String fieldId, String fieldValue, ApplicationUser user) {
        // Placeholders are replaced once, before either write path, so both paths store the same
        // text.
        fieldValue = replaceTemplateVars(fieldValue, user);

        // environment and description have their own setters; any other id is passed as a custom
        // field id with the text as its value.
        IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();
        switch (fieldId) {
            case "environment":
                issueInputParameters.setEnvironment(fieldValue);
                break;
            case "description":
                issueInputParameters.setDescription(fieldValue);
                break;
            default:
                log.debug("JEditor Event Listener: adding template value to issue input parameters");
                issueInputParameters.addCustomFieldValue(fieldId, fieldValue);
                break;
        }

        // The service path is tried first; on a false result the same value is set on the issue
        // loaded again by id from the issue manager.
        boolean isUpdateSuccessful = SystemUtils.updateIssueWithParams(issue, issueInputParameters, user, log);
        if (!isUpdateSuccessful) {
            log.debug("JEditor Event Listener: updating field directly");
            MutableIssue mutableIssue = issueManager.getIssueObject(issue.getId());
            switch (fieldId) {
                case "environment":
                    mutableIssue.setEnvironment(fieldValue);
                    break;
                case "description":
                    mutableIssue.setDescription(fieldValue);
                    break;
                default:
                    // The custom field is looked up again here; isIssueFieldEmpty only let this id
                    // through when that lookup returned a field.
                    mutableIssue.setCustomFieldValue(customFieldManager.getCustomFieldObject(fieldId), fieldValue);
                    break;
            }
            try {
                // The direct write dispatches ISSUE_UPDATED without sending mail. A value over the
                // field size limit is logged and the field stays blank; nothing is rethrown.
                issueManager.updateIssue(user, mutableIssue, EventDispatchOption.ISSUE_UPDATED, false);
            } catch (IssueFieldsCharacterLimitExceededException exception) {
                log.error("JEditor Event Listener: failed to prepopulate "
                        + fieldId + " of " + issue.getKey()
                        + " due to max size limitation");
            }
        }
    }

    /**
     * An unknown custom field id (a field deleted since the template was saved) counts as not
     * empty, so it is skipped and the remaining fields of the event are still filled.
     */
    private boolean isIssueFieldEmpty(Issue issue, String fieldId) {
        switch (fieldId) {
            case "environment":
                // Null and empty text both count as blank; whitespace-only text counts as filled.
                return Strings.isNullOrEmpty(issue.getEnvironment());
            case "description":
                return Strings.isNullOrEmpty(issue.getDescription());
            default:
                CustomField customField = customFieldManager.getCustomFieldObject(fieldId);
                return customField != null && Strings.isNullOrEmpty(customField.getValueFromIssue(issue));
        }
    }

}
