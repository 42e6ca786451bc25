/*
 * Serves a file that the injected FileStore resolves by name. It answers 404 when the store
 * returns null and 500 when resolving or streaming throws. The file itself is copied by the
 * inherited File overload, which sets Content-Length from the file size.
 */
package com.welsarix.jeditor.upload.provider;

import com.welsarix.jeditor.upload.storage.FileStore;

import java.io.File;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements mapping to real file system.
 * 
 */
public class ImageFileProvider extends AbsFileProvider implements IFileProvider {

	/**
	 * Shadows the inherited logger, so this class's messages carry the ImageFileProvider name.
	 */
	private static final Logger log = LoggerFactory.getLogger(ImageFileProvider.class);

	public ImageFileProvider(FileStore fileStore) {
		super(fileStore);
	}

	@Override
	public void storeFileToResponse(String fileId, HttpServletResponse resp) {
		// An empty name writes nothing and leaves the status as it was; a null name throws before
		// the try.
		if(fileId.isEmpty()) return;
		
		try{
			log.debug("JEditor File Provider: requesting file {} from the file store", fileId);
			File imgFile = fileStore.getFileByName(fileId);
			if(imgFile != null) {
				log.debug("JEditor File Provider: file extracted; preparing response..");
				writeFileToResponse(imgFile, resp);
			} else {
				log.debug("JEditor File Provider: file {} is missing; returning 404", fileId);
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		} catch (Exception ex) {
			log.warn("JEditor File Provider: failed to extract file with id {}", fileId, ex);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
