/*
 * Describes which projects a template applies to: either every project, or an explicit list of
 * project descriptions. Setters return this so calls can be chained, and valueOf rebuilds an
 * instance from a map that Gson has parsed.
 */
package com.welsarix.jeditor.templates;

import com.google.common.collect.Lists;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class TemplateDescription
{
	boolean allProjects = false;
	/**
	 * Starts as an empty list, so valueOf and callers can add to it without a null check; an
	 * instance left untouched means "no projects".
	 */
	List<ProjectDescription> projects = Lists.newArrayList();

	public boolean isAllProjects()
	{
		return allProjects;
	}

	public TemplateDescription setAllProjects(boolean allProjects)
	{
		this.allProjects = allProjects;
		return this;
	}

	public List<ProjectDescription> getProjects()
	{
		return projects;
	}

	public TemplateDescription setProjects(List<ProjectDescription> projects)
	{
		this.projects = projects;
		return this;
	}

	/**
	 * A missing "allProjects" key makes the Boolean cast yield null, and unboxing that null
	 * throws. When the flag is false, "projects" must be a list of maps whose "name", "id" and
	 * "key" values are strings, or the casts fail. TemplateHelper.getStringForAdmin catches these
	 * failures.
	 */
	public static TemplateDescription valueOf(LinkedTreeMap params)
	{
		TemplateDescription td = new TemplateDescription();
		td.setAllProjects((Boolean)params.get("allProjects"));
		if (td.isAllProjects())
		{
			return td;
		}
		else
		{
			List<LinkedTreeMap> projects = (List<LinkedTreeMap>)params.get("projects");
			for (LinkedTreeMap project: projects)
			{
				td.getProjects().add(new ProjectDescription((String)project.get("name"), (String)project.get("id"), (String) project.get("key")));
			}
		}
		return td;
	}
}
