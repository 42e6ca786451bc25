package com.welsarix.jeditor.templates;

/**
 * One project a template is shown in. Stored with Gson inside TemplateDescription; valueOf reads
 * the name, id and key entries back.
 */
public class ProjectDescription
{
	String name;
	String id;
	String key;

	public ProjectDescription(String name, String id, String key)
	{
		this.name = name;
		this.id = id;
		this.key = key;
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	public String getKey()
	{
		return key;
	}
}
