/*
 * Transactional service that records mention ids and reports whether an id is already recorded.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.Date;

@Transactional
public interface MentionRequestService
{
    MentionRequest add(String id, Date date);

    boolean isSent(String id);
}
