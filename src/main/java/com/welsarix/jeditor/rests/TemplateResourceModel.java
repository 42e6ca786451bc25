/*
 * Holds one template for JAXB field-based serialization, as returned by TemplateResource. valueOf
 * copies the stored name, label, description and value, and sets status to "OK". It also lists the
 * key of every project known to ProjectManager. It then decides the template's project scope from
 * the "projects" param: either useInAll is true, or projectsInUse holds the chosen keys.
 */
package com.welsarix.jeditor.rests;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.templates.TemplateDescription;
import com.welsarix.jeditor.templates.TemplateHelper;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "template")
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateResourceModel
{

    @XmlElement(name = "templateId")
    private String id;

    @XmlElement(name = "templateName")
    private String name;

    @XmlElement(name = "templateDescription")
    private String description;

    @XmlElement(name = "templateValue")
    private String html;

    @XmlElement(name = "projects")
    private List<String> projects;

    @XmlElement(name = "projectsInUse")
    private List<String> projectsInUse;

    /**
     * Starts false; when valueOf sets it to true, projectsInUse stays null.
     */
    @XmlElement(name = "useInAll")
    private boolean useInAll = false;

    @XmlElement(name = "status")
    private String status;

    public TemplateResourceModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public List<String> getProjects() {
        return projects;
    }

    public void setProjects(List<String> projects) {
        this.projects = projects;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getProjectsInUse() {
        return projectsInUse;
    }

    public void setProjectsInUse(List<String> projectsInUse) {
        this.projectsInUse = projectsInUse;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isUseInAll() {
        return useInAll;
    }

    public void setUseInAll(boolean useInAll) {
        this.useInAll = useInAll;
    }

    public static TemplateResourceModel valueOf(JEditorProperty template) {
        TemplateResourceModel tr = new TemplateResourceModel();
        tr.setId(template.getName());
        tr.setName(template.getLabel());
        tr.setDescription(template.getDescription());
        tr.setHtml(template.getValue());
        tr.setStatus("OK");

        // The keys are copied into an ArrayList because Lists.transform returns a lazy view;
        // copying runs the transform now, while the project list is at hand.
        List<Project> prjs = ComponentAccessor.getComponent(ProjectManager.class).getProjectObjects();
        tr.setProjects(Lists.newArrayList(Lists.transform(prjs, new Function<Project, String>() {
            @Override
            public String apply(Project project) {
                return project.getKey();
            }
        })));
        try {
            // The stored "projects" param must be a LinkedTreeMap, the form Gson gives nested
            // objects. An exception anywhere here leads to the all-projects fallback: null params,
            // a value of another type failing the cast, or a failure inside TemplateDescription or
            // TemplateHelper.
            TemplateDescription td = TemplateDescription.valueOf((LinkedTreeMap) template.getParams().get("projects"));
            if (td.isAllProjects()) {
                tr.setUseInAll(true);
            } else {
                tr.setProjectsInUse(TemplateHelper.getListProjectKey(td));
            }
        } catch (Exception ex) {
            // A template whose project scope cannot be read is shown as used in all projects.
            tr.setUseInAll(true);
        }
        return tr;
    }
}
