package com.welsarix.jeditor.rests;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One project category of a prepopulation entry. Stored with Gson under the field names, which
 * PrepopulationBean.fromMap reads back.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PrepopulationCategoryBean {

    @XmlElement(name = "name")
    String name;

    @XmlElement(name = "description")
    String description;

    @XmlElement(name = "id")
    String id;

    /**
     * JAXB needs this public no-argument constructor to unmarshal.
     */
    public PrepopulationCategoryBean() {
    }

    public PrepopulationCategoryBean(String name, String description, String id) {
        this.name = name;
        this.description = description;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }
}
