/*
 * Holds a project's name, key and id as three package-visible fields that JAXB reads and writes
 * directly, each under an element of the same name.
 */
package com.welsarix.jeditor.rests;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One project of a prepopulation entry. Stored with Gson under the field names, which
 * PrepopulationBean.fromMap reads back.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PrepopulationPrjBean {

    @XmlElement(name = "projectName")
    String projectName;

    @XmlElement(name = "projectKey")
    String projectKey;

    @XmlElement(name = "projectId")
    String projectId;

    /**
     * JAXB needs this no-argument constructor; it leaves all three fields null until they are
     * filled.
     */
    public PrepopulationPrjBean() {
    }

    /**
     * Stores the values as given, with no check, so nulls pass through to the getters.
     */
    public PrepopulationPrjBean(String projectName, String projectKey, String projectId) {
        this.projectName = projectName;
        this.projectKey = projectKey;
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public String getProjectId() {
        return projectId;
    }
}
