/*
 * Holds a settings snapshot for JAXB XML binding: the editor property list becomes child elements,
 * while a version string and an export timestamp become attributes of the root element.
 */
package com.welsarix.jeditor.settings.backup.model;

import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JEditorSettings {

    /**
     * With field access, JAXB overwrites this field when it reads an XML attribute; if the
     * attribute is absent, the field keeps 1.0.
     */
    @XmlAttribute
    private String version = "1.0";

    /**
     * Set when the object is constructed, including JAXB's no-arg construction, so an unmarshalled
     * snapshot with no attribute gets the read time.
     */
    @XmlAttribute
    private Date exportDate = new Date();

    @XmlElement
    private List<JEditorProperty> properties;

    public JEditorSettings() {
        // Required by JAXB
    }

    public JEditorSettings(List<JEditorProperty> properties) {
        this.properties = properties;
    }

    public List<JEditorProperty> getProperties() {
        return properties;
    }

    public String getVersion() {
        return version;
    }
}
