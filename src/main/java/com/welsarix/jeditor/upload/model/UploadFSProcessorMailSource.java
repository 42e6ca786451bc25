/*
 * Saves one mail attachment (a javax.mail Part) into a new empty file from the FileStore by
 * streaming its data handler into it, then returns the public filename for that file.
 */
package com.welsarix.jeditor.upload.model;

import com.welsarix.jeditor.upload.storage.FileStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.mail.Part;

public class UploadFSProcessorMailSource
{
	private FileStore fileStore;

	public UploadFSProcessorMailSource(FileStore fileStore)
	{
		this.fileStore = fileStore;
	}

	public String upload(Part mailAttachment) throws Exception
	{
		try
		{
			File attach = createUniqueFile();
			try (FileOutputStream out = new FileOutputStream(attach))
			{
				mailAttachment.getDataHandler().writeTo(out);
				return getPublicFilename(attach.getName());
			}
		}
		catch (IOException e)
		{
			// Any IOException, whether from creating the file or writing it, gives null instead of
			// an exception; other exceptions still propagate to the caller.
			return null;
		}
	}

	private File createUniqueFile() throws Exception
	{
		return fileStore.createEmptyFile();
	}

	private String getPublicFilename(String tempFilename)
	{
		return fileStore.getPublicFilenameFromTempFilename(tempFilename);
	}
}
