/*
 * ImgLink that writes its stored string unchanged to the response writer; it sets no content type
 * or headers.
 */
package com.welsarix.jeditor.upload.model;

import javax.servlet.http.HttpServletResponse;

public class RawLink implements ImgLink{

    private String link;

    public RawLink(String link) {
        this.link = link;
    }

    @Override
    public void putLink(HttpServletResponse resp) throws Exception {
        resp.getWriter().write(link);
    }
}
