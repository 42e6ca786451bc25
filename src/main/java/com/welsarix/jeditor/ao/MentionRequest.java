/*
 * ActiveObjects entity holding a mention id together with the date its record was made.
 */
package com.welsarix.jeditor.ao;

import java.util.Date;

import net.java.ao.Entity;

public interface MentionRequest extends Entity
{
    String getMentionId();
    void setMentionId(String mentionId);

    Date getCreationDate();
    void setCreationDate(Date creationDate);
}
