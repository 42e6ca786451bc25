/*
 * JAXB-mapped view of one service desk scheme, linking a portal, request type and field to a
 * toolbar and an optional template. The scheme endpoints fill it either from a stored Scheme or
 * from the submitted form values. Field-level access lets the field annotations define the element
 * names.
 */
package com.welsarix.jeditor.rests.servicedesk;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "scheme")
@XmlAccessorType(XmlAccessType.FIELD)
public class SchemeBean {

    @XmlElement(name = "id")
    String id;

    @XmlElement(name = "portalId")
    String portalId;

    /**
     * Holds the request type id: getScheme fills it from getRequestTypeId.
     */
    @XmlElement(name = "requestId")
    String requestId;

    @XmlElement(name = "fieldId")
    String fieldId;

    @XmlElement(name = "toolbarId")
    String toolbarId;

    /**
     * The only value the create and update endpoints do not require, so it can be an empty string.
     */
    @XmlElement(name = "templateId")
    String templateId;


    /**
     * Required by JAXB, which creates the bean before setting its fields.
     */
    public SchemeBean() {
    }

    public SchemeBean(String id, String portalId, String requestId, String fieldId, String toolbarId, String templateId) {
        this.id = id;
        this.portalId = portalId;
        this.requestId = requestId;
        this.fieldId = fieldId;
        this.toolbarId = toolbarId;
        this.templateId = templateId;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPortalId() {
        return portalId;
    }

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getToolbarId() {
        return toolbarId;
    }

    public void setToolbarId(String toolbarId) {
        this.toolbarId = toolbarId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
