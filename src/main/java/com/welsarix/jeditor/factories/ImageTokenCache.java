/*
 * Looks up an image token record by id, and clears the lookups.
 */
package com.welsarix.jeditor.factories;

public interface ImageTokenCache {

    String getToken(String id);

    void reset();
}
