/*
 * ActiveObjects entity pairing a portal string with a template id, both stored as plain strings.
 */
package com.welsarix.jeditor.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface SdPrep extends Entity
{
    String getPortalStr();
    void setPortalStr(String portalStr);

    String getTemplateId();
    void setTemplateId(String templateId);
}
