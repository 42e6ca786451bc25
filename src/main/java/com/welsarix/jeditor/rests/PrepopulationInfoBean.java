/*
 * Carries the same four lookup tables as the prepopulation bean (projects, issue types, templates,
 * fields), but as lists of MapElement instead of TreeMaps. The issue-type list has a nested value
 * type: each element's value is itself a list of MapElement with String keys and values, which
 * gives that table two levels.
 */
package com.welsarix.jeditor.rests;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class PrepopulationInfoBean {
    @XmlElement(name = "allJiraProject")
    List<MapElement> allJiraProject;

    @XmlElement(name = "allJiraIssueType")
    List<MapElement<String, List<MapElement<String, String>>>> allJiraIssueType;

    @XmlElement(name = "allTemplates")
    List<MapElement> allTemplates;

    @XmlElement(name = "allFields")
    List<MapElement> allFields;

    public List<MapElement> getAllJiraProject() {
        return allJiraProject;
    }

    public void setAllJiraProject(List<MapElement> allJiraProject) {
        this.allJiraProject = allJiraProject;
    }

    public List<MapElement<String, List<MapElement<String, String>>>> getAllJiraIssueType() {
        return allJiraIssueType;
    }

    public void setAllJiraIssueType(List<MapElement<String, List<MapElement<String, String>>>>  allJiraIssueType) {
        this.allJiraIssueType = allJiraIssueType;
    }

    public List<MapElement> getAllTemplates() {
        return allTemplates;
    }

    public void setAllTemplates(List<MapElement> allTemplates) {
        this.allTemplates = allTemplates;
    }

    public List<MapElement> getAllFields() {
        return allFields;
    }

    public void setAllFields(List<MapElement> allFields) {
        this.allFields = allFields;
    }
}
