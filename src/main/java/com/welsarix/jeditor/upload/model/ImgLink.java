/*
 * Writes a link for an uploaded image into a servlet response.
 */
package com.welsarix.jeditor.upload.model;

import javax.servlet.http.HttpServletResponse;

public interface ImgLink {
    void putLink(HttpServletResponse resp) throws Exception;
}
