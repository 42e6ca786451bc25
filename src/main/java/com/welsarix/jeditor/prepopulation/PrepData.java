/*
 * Builds ordered id-to-name maps of projects, categories, issue types, fields and templates. Every
 * map except categories goes through sortByValue, which orders entries with a ValueComparator
 * built over the source map. Categories keep TreeMap's natural key order.
 */
package com.welsarix.jeditor.prepopulation;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.utils.SystemUtils;
import com.welsarix.jeditor.utils.ValueComparator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class PrepData
{
    protected final ConstantsManager constantsManager;

    public PrepData(ConstantsManager constantsManager)
    {
        this.constantsManager = constantsManager;
    }

    public TreeMap<String, String> getProjectsSortedByName()
    {
        return sortByValue(SystemUtils.getAllProjects());
    }

    public TreeMap<String, String> getAllCategories()
    {
        return new TreeMap<>(SystemUtils.getAllCategories());
    }

    public TreeMap<String, String> getAllIssueTypesSortedByName()
    {
        Collection<IssueType> issueTypes = constantsManager.getAllIssueTypeObjects();
        HashMap<String, String> ret = new HashMap<>();
        for (IssueType type : issueTypes)
        {
            // Keyed by issue type id, with the display name as value, because sortByValue works on
            // the values.
            ret.put(type.getId(), type.getName());
        }
        return sortByValue(ret);
    }

    public TreeMap<String, String> getFieldsSortedByName()
    {
        return sortByValue(SystemUtils.getFields());
    }

    public TreeMap<String, String> getTemplates(List<JEditorProperty> templates)
    {
        HashMap<String, String> temp = new HashMap<>();
        for (JEditorProperty property : templates)
        {
            // Keys are template names and values are their labels, which are the values passed to
            // sortByValue.
            temp.put(property.getName(), property.getLabel());
        }
        return sortByValue(temp);
    }

    public TreeMap<String, String> sortByValue(HashMap<String, String> mapToSort)
    {
        // The comparator is given the source map because a TreeMap comparator sees only keys.
        // putAll runs after construction, so every insert is ordered by that comparator. A TreeMap
        // keeps one entry for keys that its comparator ranks as equal.
        TreeMap<String, String> sorted = new TreeMap<>(new ValueComparator(mapToSort));
        sorted.putAll(mapToSort);
        return sorted;
    }
}
