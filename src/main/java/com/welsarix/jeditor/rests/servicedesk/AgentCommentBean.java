/*
 * JAXB-mapped carrier for one agent-comment configuration record, built by the agent comment
 * endpoint from the submitted form values and the record id. Field-level access means the field
 * annotations, not the getters, set the element names. The root element is named scheme.
 */
package com.welsarix.jeditor.rests.servicedesk;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "scheme")
@XmlAccessorType(XmlAccessType.FIELD)
public class AgentCommentBean {

    @XmlElement(name = "id")
    String id;

    @XmlElement(name = "portalId")
    String portalId;

    @XmlElement(name = "projectId")
    String projectId;

    /**
     * When false, the endpoint requires types to be non-null; when true, types may be null and is
     * echoed as such.
     */
    @XmlElement(name = "allTypes")
    boolean allTypes;

    @XmlElement(name = "types")
    String types;


    /**
     * No-argument constructor needed by JAXB to instantiate the bean.
     */
    public AgentCommentBean() {}

    public AgentCommentBean(String id, String portalId, String projectId, boolean allTypes, String types) {
        this.id = id;
        this.portalId = portalId;
        this.projectId = projectId;
        this.allTypes = allTypes;
        this.types = types;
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

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public boolean getAllTypes() {
        return allTypes;
    }

    public void setAllTypes(boolean allTypes) {
        this.allTypes = allTypes;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }
}
