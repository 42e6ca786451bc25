/*
 * Transactional contract for creating image-token rows and loading one by numeric id.
 */
package com.welsarix.jeditor.ao.misc;

import com.atlassian.activeobjects.tx.Transactional;

@Transactional
public interface ImageTokenService {
	ImageToken createToken(String token, Integer createdDate, String filename);
	ImageToken getToken(int id);
}
