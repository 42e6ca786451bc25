/*
 * Acts as a context provider that gives templates the current user's group names joined with
 * commas, in the sorted set's order. For members of "jira-servicedesk-users" it also adds a
 * signature read from the user entity property "jeditorsignature". Anonymous users get an empty
 * map.
 */
package com.welsarix.jeditor.contextproviders;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.entity.property.EntityProperty;
import com.atlassian.jira.entity.property.EntityPropertyType;
import com.atlassian.jira.entity.property.JsonEntityPropertyManager;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

public class UserMetaProvider extends AbstractJiraContextProvider {
    /** {@inheritDoc} */
    @Override
    public Map getContextMap(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        Map<String, Object> context = new HashMap<>();
        if (applicationUser != null) {
            SortedSet<String> groupSet = ComponentAccessor.getUserUtil().getGroupNamesForUser(applicationUser.getName());
            context.put("jeditorUserGroups", String.join(",", groupSet));

            // Only that exact group name triggers the lookup, so other users never receive
            // jeditorUserSignature.
            if (groupSet.contains("jira-servicedesk-users")) {
                // Any exception during the lookup leaves the signature out but keeps the groups
                // that were already added.
                try {
                    JsonEntityPropertyManager jsonEntityPropertyManager = ComponentAccessor.getComponent(JsonEntityPropertyManager.class);
                    String entityName = EntityPropertyType.USER_PROPERTY.getDbEntityName();
                    EntityProperty ep = jsonEntityPropertyManager.get(entityName, applicationUser.getId(), "jeditorsignature");
                    if (ep != null) {
                        String jeditorSignatureValueJson = ep.getValue();
                        // The value is expected as {"value":"..."}: the 10-character prefix is
                        // skipped and the last two characters are dropped, so {"value":"Hi"}
                        // (length 15) gives substring(10, 13) = "Hi"; escape sequences inside are
                        // left as they are.
                        if (jeditorSignatureValueJson.startsWith("{\"value\":\"")) {
                            String signature = StringUtils.substring(jeditorSignatureValueJson, 10, jeditorSignatureValueJson.length() - 2);
                            context.put("jeditorUserSignature", signature);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return context;
    }
}
