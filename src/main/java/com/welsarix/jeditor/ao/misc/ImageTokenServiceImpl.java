/*
 * Implements the image-token service directly over ActiveObjects. Creation writes one row in a
 * single call, and lookup by id turns any failure into a logged null.
 */
package com.welsarix.jeditor.ao.misc;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.ImmutableMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class ImageTokenServiceImpl implements ImageTokenService {
	private final ActiveObjects activeObjects;
	
    private static final Logger log = LoggerFactory.getLogger(ImageTokenServiceImpl.class);
	
	public ImageTokenServiceImpl(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}
	
	@Override
	public ImageToken createToken(String token, Integer createdDate, String filename) {
		// Guava's ImmutableMap.of rejects null values, so a null token, date or filename throws
		// before any row is created; nothing here catches it.
		return activeObjects.create(ImageToken.class, ImmutableMap.of(
			"TOKEN", token,
			"CREATED", createdDate,
			"NAME", filename
		));
	}

	@Override
	public ImageToken getToken(int id) {
		ImageToken imageToken = null;
		
		try {
			imageToken = activeObjects.get(ImageToken.class, id);
		} catch (Exception e) {
			log.error("JEDITOR: failed to retrieve an image token by id; id = " + id, e);
			
			imageToken = null;
		}
		
		return imageToken;
	}

}
