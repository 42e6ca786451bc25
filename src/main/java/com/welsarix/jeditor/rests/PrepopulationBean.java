/*
 * Holds one prepopulation scheme for JAXB field-based serialization: the stored settings
 * (projects, categories, issue type, field, template) plus lookup tables of all projects,
 * categories, issue types, templates and fields that the GET endpoint adds for the editor. Most
 * setters return this, so fromMap can build a bean in one chained expression; the setters for the
 * lookup tables and categoriesUpd return void. fromMap turns a stored map, whose nested entries
 * Gson has parsed as LinkedTreeMap, into typed beans. asMap goes the other way, but only for the
 * scheme settings.
 */
package com.welsarix.jeditor.rests;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "prepopulation")
@XmlAccessorType(XmlAccessType.FIELD)
public class PrepopulationBean {

    @XmlElement(name = "id")
    String id;

    /**
     * Raw map that neither fromMap nor asMap touches; it is only read and written through
     * getProject and setProject.
     */
    @XmlElement(name = "project")
    HashMap project;

    @XmlElement(name = "projects")
    List<PrepopulationPrjBean> projects;

    @XmlElement(name = "categories")
    List<PrepopulationCategoryBean> categories;

    @XmlElement(name = "categoriesUpd")
    List<String> categoriesUpd;

    @XmlElement(name = "issueType")
    String issueType;

    @XmlElement(name = "issueTypeId")
    String issueTypeId;

    @XmlElement(name = "fieldId")
    String fieldId;

    @XmlElement(name = "fieldName")
    String fieldName;

    @XmlElement(name = "template")
    String template;

    /**
     * This and the four TreeMaps below are lookup tables filled by
     * PrepopulationResource.getPrepopulation from PrepData; asMap leaves them out, so they are
     * never written back into the stored scheme.
     */
    @XmlElement(name = "allJiraProject")
    TreeMap allJiraProject;

    @XmlElement(name = "allJiraCategories")
    TreeMap allJiraCategories;

    @XmlElement(name = "allJiraIssueType")
    TreeMap allJiraIssueType;

    @XmlElement(name = "allTemplates")
    TreeMap allTemplates;

    @XmlElement(name = "allFields")
    TreeMap allFields;

    public String getId() {
        return id;
    }

    public PrepopulationBean setId(String id) {
        this.id = id;
        return this;
    }

    public HashMap getProject() {
        return project;
    }

    public PrepopulationBean setProject(HashMap project) {
        this.project = project;
        return this;
    }

    public List<PrepopulationCategoryBean> getCategories() {
        return categories;
    }

    public PrepopulationBean setCategories(List<PrepopulationCategoryBean> categories) {
        this.categories = categories;
        return this;
    }

    public List<PrepopulationPrjBean> getProjects() {
        return projects;
    }

    public PrepopulationBean setProjects(List<PrepopulationPrjBean> projects) {
        this.projects = projects;
        return this;
    }

    public String getIssueType() {
        return issueType;
    }

    public PrepopulationBean setIssueType(String issueType) {
        this.issueType = issueType;
        return this;
    }

    public String getFieldId() {
        return fieldId;
    }

    public PrepopulationBean setFieldId(String fieldId) {
        this.fieldId = fieldId;
        return this;
    }

    public String getFieldName() {
        return fieldName;
    }

    public PrepopulationBean setFieldName(String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    public String getTemplate() {
        return template;
    }

    public PrepopulationBean setTemplate(String template) {
        this.template = template;
        return this;
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }

    public PrepopulationBean setIssueTypeId(String issueTypeId) {
        this.issueTypeId = issueTypeId;
        return this;
    }

    public TreeMap getAllJiraProject() {
        return allJiraProject;
    }

    public void setAllJiraProject(TreeMap allJiraProject) {
        this.allJiraProject = allJiraProject;
    }

    public TreeMap getAllJiraIssueType() {
        return allJiraIssueType;
    }

    public void setAllJiraIssueType(TreeMap allJiraIssueType) {
        this.allJiraIssueType = allJiraIssueType;
    }

    public TreeMap getAllTemplates() {
        return allTemplates;
    }

    public void setAllTemplates(TreeMap allTemplates) {
        this.allTemplates = allTemplates;
    }

    public TreeMap getAllFields() {
        return allFields;
    }

    public void setAllFields(TreeMap allFields) {
        this.allFields = allFields;
    }

    public TreeMap getAllJiraCategories() {
        return allJiraCategories;
    }

    public void setAllJiraCategories(TreeMap allJiraCategories) {
        this.allJiraCategories = allJiraCategories;
    }

    public List<String> getCategoriesUpd() {
        return categoriesUpd;
    }

    public void setCategoriesUpd(List<String> categoriesUpd) {
        this.categoriesUpd = categoriesUpd;
    }

    /**
     * Copies the scheme settings under the same keys that fromMap reads, storing the list
     * references themselves, not copies; null fields become null entries. id is not included
     * because stored schemes are keyed by id in the property params, and fromMap takes it as a
     * separate argument.
     */
    public HashMap<String, Object> asMap() {
        HashMap<String, Object> newBunch = new HashMap<String, Object>();
        newBunch.put("projects", this.projects);
        newBunch.put("issueType", this.issueType);
        newBunch.put("issueTypeId", this.issueTypeId);
        newBunch.put("fieldId", this.fieldId);
        newBunch.put("fieldName", this.fieldName);
        newBunch.put("template", this.template);
        newBunch.put("categories", this.categories);
        return newBunch;
    }

    /**
     * Expects the stored "projects" value to be a list of LinkedTreeMap, the form Gson produces
     * for untyped nested objects. Unlike "categories", a missing "projects" gets no empty default.
     * Lists.transform returns a lazy view, so apply runs again on every element read, and a wrong
     * key type only fails when that element is read.
     */
    public static PrepopulationBean fromMap(String id, Map bunch) {
        final List<LinkedTreeMap> prjsMap = (List)bunch.get("projects");
        final List<PrepopulationPrjBean> prjsList = Lists.transform(prjsMap, new Function<LinkedTreeMap, PrepopulationPrjBean>() {
            @Override
            public PrepopulationPrjBean apply(LinkedTreeMap from) {
                // Reads the three string keys of each entry; a value that is not a String throws
                // ClassCastException at the moment the element is read, not when fromMap returns.
                return new PrepopulationPrjBean(
                  (String)from.get("projectName"),
                  (String)from.get("projectKey"),
                  (String)from.get("projectId")
                );
            }
        });
        List<LinkedTreeMap> ctgsMap = (List)bunch.get("categories");
        // A scheme without a "categories" key gets an empty list, so the category view is empty
        // instead of being built over null.
        if (ctgsMap == null) {
            ctgsMap = Lists.newArrayList();
        }
        final List<LinkedTreeMap> fctgsMap = ctgsMap;
        final List<PrepopulationCategoryBean> ctgsList = Lists.transform(fctgsMap, new Function<LinkedTreeMap, PrepopulationCategoryBean>() {
            @Override
            public PrepopulationCategoryBean apply(LinkedTreeMap from) {
                return new PrepopulationCategoryBean(
                        (String)from.get("name"),
                        (String)from.get("description"),
                        (String)from.get("id")
                );
            }
        });
        // Only the scheme settings and id are set here; the lookup tables stay null until the
        // caller fills them.
        return new PrepopulationBean().setProjects(prjsList).setCategories(ctgsList)
                .setFieldId((String) bunch.get("fieldId")).setFieldName((String) bunch.get("fieldName"))
                .setIssueType((String) bunch.get("issueType")).setIssueTypeId((String) bunch.get("issueTypeId"))
                .setTemplate((String) bunch.get("template"))
                .setId(id);
    }

}
