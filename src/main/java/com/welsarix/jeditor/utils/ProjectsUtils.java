/*
 * Maps each Jira project's id, as a string, to an ordered map of its name, key, id and an "active"
 * flag. It gets every project object from ProjectManager via ComponentAccessor, and in this code
 * the flag is always set to "false".
 */
package com.welsarix.jeditor.utils;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.google.common.collect.Maps;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.List;

public class ProjectsUtils {

    public static HashMap<String, LinkedTreeMap<String, String>> getAllProjects () {
        ProjectManager pm = ComponentAccessor.getComponent(ProjectManager.class);
        List<Project> jiraPrj = pm.getProjectObjects();
        HashMap<String, LinkedTreeMap<String, String>> ret = Maps.newHashMap();
        for (Project prj : jiraPrj) {
            LinkedTreeMap<String, String> elem = new LinkedTreeMap<>();
            elem.put("name", prj.getName());
            elem.put("key" , prj.getKey());
            elem.put("id"  , prj.getId().toString());
            elem.put("active", "false");
            ret.put(prj.getId().toString(), elem);
        }
        return ret;
    }
}
