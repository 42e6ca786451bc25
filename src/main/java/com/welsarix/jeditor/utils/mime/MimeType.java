/*
 * One extension-to-MIME-type pair bound from "extension" and "mime-type" elements. MimeUtils reads
 * the package-private fields directly, and JAXB uses the no-argument constructor.
 */
package com.welsarix.jeditor.utils.mime;

import javax.xml.bind.annotation.XmlElement;

public class MimeType {
    public MimeType() {

    }

    public MimeType(String ext, String type) {
        this.ext = ext;
        this.type = type;
    }

    @XmlElement(name = "extension")
    String ext;

    @XmlElement(name = "mime-type")
    String type;

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setType(String type) {
        this.type = type;
    }
}
