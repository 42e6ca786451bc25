/*
 * Builds, parses and formats TemplateDescription values. It has factories for "none" (the default:
 * not all projects, empty list) and "all", and it turns request keys into descriptions by
 * resolving them through Jira's ProjectManager. getStringForAdmin renders a stored description as
 * "All", "None" or a comma-separated list of keys.
 */
package com.welsarix.jeditor.templates;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class TemplateHelper
{
	/**
	 * Serializes the default description, allProjects false with an empty projects list, which
	 * callers treat as "no projects".
	 */
	public static String getNone()
	{
		return new Gson().toJson(new TemplateDescription());
	}

	public static TemplateDescription getNoneObject()
	{
		return new TemplateDescription();
	}

	public static String getAll()
	{
		return new Gson().toJson(new TemplateDescription().setAllProjects(true));
	}

	public static TemplateDescription getAllObject()
	{
		return new TemplateDescription().setAllProjects(true);
	}

	public static TemplateDescription getForProjects(List<Project> projects)
	{
		List<ProjectDescription> projectDescriptions = projects.stream().map(project -> new ProjectDescription(project.getName(), String.valueOf(project.getId()), project.getKey())).collect(Collectors.toList());
		return new TemplateDescription().setProjects(projectDescriptions);
	}

	public static List<String> getListProjectKey(TemplateDescription td)
	{
		return td.getProjects().stream().map(ProjectDescription::getKey).collect(Collectors.toList());
	}

	/**
	 * A null value or a plain String counts as "All", and so does any value that fails to parse as
	 * a LinkedTreeMap description. Otherwise the project keys are joined: projects ABC and XYZ
	 * give "ABC, XYZ", and an empty list gives "None".
	 */
	public static String getStringForAdmin(Object prjsList)
	{
		if(prjsList == null || prjsList instanceof String)
		{
			return  "All";
		}
		String prjs;
		try
		{
			TemplateDescription td = TemplateDescription.valueOf((LinkedTreeMap) prjsList);
			if(td.isAllProjects())
			{
				prjs = "All";
			}
			else
			{
				prjs = (td.getProjects().size() > 0) ? Joiner.on(", ").join(td.getProjects().stream().map(ProjectDescription::getKey).collect(Collectors.toList())) : "None";
			}
		}
		catch (Exception ex)
		{
			prjs = "All";
		}
		return prjs;
	}

	/**
	 * The checks run in order. A null or empty list, or the single entry "null" (any case), means
	 * none; the single entry "All" (any case) means all. Any other list, including one that has
	 * "All" among several keys, goes to project lookup.
	 */
	public static TemplateDescription getTemplateDescriptionFromProjectKeysRequest(List<String> prjKeys)
	{
		if(prjKeys == null || prjKeys.size() < 1)
		{
			return getNoneObject();
		}
		else if(prjKeys.size() == 1 && prjKeys.get(0).equalsIgnoreCase("null"))
		{
			return getNoneObject();
		}
		else if(prjKeys.size() == 1 && prjKeys.get(0).equalsIgnoreCase("All"))
		{
			return getAllObject();
		}
		else
		{
			return getTemplateDescriptionFromProjectKeys(prjKeys);
		}
	}

	public static TemplateDescription getTemplateDescriptionFromProjectKeys(List<String> prjKeys)
	{
		ProjectManager projectManager = ComponentAccessor.getComponent(ProjectManager.class);
		// Keys are looked up ignoring case. The result keeps each project's own key, name and id; a
		// key with no project (one since deleted) is left out.
		return getForProjects(prjKeys.stream().map(projectManager::getProjectObjByKeyIgnoreCase).filter(Objects::nonNull).collect(Collectors.toList()));

	}
}
