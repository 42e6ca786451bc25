/*
 * Holds one project's key and id together with its category id, and maps each field to an XML
 * element of the same name for JAXB serialization.
 */
package com.welsarix.jeditor.project_service;

import javax.xml.bind.annotation.XmlElement;

public class ProjectBean {

    @XmlElement(name = "key") String key;
    @XmlElement(name = "id") Long id;
    @XmlElement(name = "categoryId") Long categoryId;

    public ProjectBean(String key, Long id, Long categoryId) {
        this.key = key;
        this.id = id;
        this.categoryId = categoryId;
    }

    public String getKey() {
        return key;
    }

    public Long getId() {
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }
}
