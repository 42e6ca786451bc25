package com.welsarix.jeditor.rests.servicedesk;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Transfer object for service desk toolbars, returned on create and update. With FIELD access,
 * the fields themselves are serialized.
 */
@XmlRootElement(name = "toolbar")
@XmlAccessorType(XmlAccessType.FIELD)
public class ToolbarBean {

    @XmlElement(name = "id")
    String id;

    @XmlElement(name = "name")
    String name;

    /**
     * The submitted toolbar config, echoed back unchanged.
     */
    @XmlElement(name = "config")
    String config;

    /**
     * JAXB needs this public no-argument constructor to unmarshal.
     */
    public ToolbarBean() {
    }

    public ToolbarBean(String id, String name, String config) {
        this.id = id;
        this.name = name;
        this.config = config;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getConfig() {
        return config;
    }
}
