/*
 * Lets system administrators keep a set of text replace rules, each a from -> to pair. The rules
 * are stored in the params map of the BOBRONIX_REPLACE_RULES property, keyed by a generated rule
 * id. doAddRule creates the property if it does not exist yet. doDeleteRules removes the rule ids
 * chosen on the page. getRulesList builds the id -> "from -> to" display map that the page lists.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.plugins.rest.api.security.annotation.SystemAdminOnly;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.utils.ActionsParamUtils;
import com.welsarix.jeditor.utils.ReplaceRuleObject;
import com.welsarix.jeditor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webwork.action.ActionContext;

@SupportedMethods({RequestMethod.GET, RequestMethod.POST})
@SystemAdminOnly
public class ReplaceAction extends AdminBaseAction {

    @Override
    public String doDefault() {

        return "success";
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @RequiresXsrfCheck
    public String doDeleteRules() {

        // Returns early when there is no property, no stored rules, or no selected rule ids. In
        // each of those cases nothing is saved.
        JEditorProperty prop = propertyService.getProperty("BOBRONIX_REPLACE_RULES");
        if (prop == null)
            return "success";
        HashMap rules = prop.getParams();
        if (rules == null || rules.size() == 0)
            return "success";

        Map<String, String[]> actionParams = ActionContext.getParameters();
        List<String> rulesToDelete = ActionsParamUtils.getMultiParam(actionParams, "replace_rules");
        if (rulesToDelete == null || rulesToDelete.size() == 0)
            return "success";

        // Removing an id that is not in the map leaves the map unchanged, so stale selections do
        // nothing.
        for (String rule : rulesToDelete) {
            rules.remove(rule);
        }

        prop.setParams(rules);
        propertyService.setProperty(prop);

        return "success";
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @RequiresXsrfCheck
    public String doAddRule() {

        Map<String, String[]> actionParams = ActionContext.getParameters();

        JEditorProperty prop = propertyService.getProperty("BOBRONIX_REPLACE_RULES");
        // On the first rule, the property is built here with an empty params map. It is only
        // stored by the setProperty call below.
        if (prop == null) {
            prop = new JEditorProperty(
                    "BOBRONIX_REPLACE_RULES",
                    "Replace rules",
                    "",
                    "Hidden property for replace some text to another",
                    null,
                    Maps.newHashMap()
            );
        }

        HashMap rules = prop.getParams();
        String from = ActionsParamUtils.getSingleParam(actionParams, "replace_from");
        String to = ActionsParamUtils.getSingleParam(actionParams, "replace_to");

        // A rule needs non-empty "from" text; otherwise nothing is saved. An empty or missing "to"
        // is stored as "", meaning the text is replaced with nothing.
        if (Strings.isNullOrEmpty(from))
            return "success";

        if (Strings.isNullOrEmpty(to))
            to = "";

        // The same generated id is the map key and is also kept inside the rule object.
        String ruleId = SystemUtils.getRandomString(10);
        rules.put(ruleId, new ReplaceRuleObject(ruleId, from, to));
        prop.setParams(rules);
        propertyService.setProperty(prop);

        return "success";
    }

    // HELPERS
    @SuppressWarnings({"rawtypes", "unchecked"})
    public HashMap getRulesList() {

        JEditorProperty prop = propertyService.getProperty("BOBRONIX_REPLACE_RULES");
        HashMap rulesPresent = Maps.newHashMap();
        if (prop == null)
            return rulesPresent;
        HashMap<?, ?> rules = prop.getParams();

        for (Object key : rules.keySet()) {
            // Each stored value is cast to a LinkedTreeMap and read by its "id", "from" and "to"
            // keys. For example, from "foo" with to "" is listed as "foo -> (change to empty)".
            LinkedTreeMap value = (LinkedTreeMap) rules.get(key);
            if (Strings.isNullOrEmpty(value.get("to").toString()))
                rulesPresent.put(value.get("id"),
                        value.get("from") + " -> " + "(change to empty)");
            else
                rulesPresent.put(value.get("id"),
                        value.get("from") + " -> " + value.get("to"));
        }
        return rulesPresent;
    }
}
