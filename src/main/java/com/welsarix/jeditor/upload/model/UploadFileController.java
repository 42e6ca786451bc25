/*
 * Holds a request and an upload processor, both set through setters, and hands the request to the
 * processor on upload(). Both must be set before upload(), because a null processor fails with a
 * NullPointerException.
 */
package com.welsarix.jeditor.upload.model;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadFileController
{
	private HttpServletRequest source;
	private UploadProcessor uploadProcessor;

	public UploadFileController()
	{
	}

	public UploadProcessor getUploadProcessor()
	{
		return uploadProcessor;
	}

	public void setUploadProcessor(UploadProcessor uploadProcessor)
	{
		this.uploadProcessor = uploadProcessor;
	}

	public HttpServletRequest getSource()
	{
		return source;
	}

	public void setSource(HttpServletRequest source)
	{
		this.source = source;
	}

	public Map<String, String> upload() throws Exception
	{
		return uploadProcessor.upload(source);
	}
}
