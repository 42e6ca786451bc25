/*
 * Contract for issuing and checking filename-bound image tokens, and for hashing a filename
 * together with an issue id.
 */
package com.welsarix.jeditor.managers;

public interface ImageTokenManager
{
    String generateHashFromFilenameAndIssueId(String filename, String issueId);
    
    String createToken(String filename);

    boolean isTokenValid(String imageTokenQueryParam, String filename);
}
