/*
 * JAXB root for the MIME mapping document: a "root" element whose "mime-mapping" children bind to
 * MimeType entries.
 */
package com.welsarix.jeditor.utils.mime;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "root")
public class MimeList {
    @XmlElement(name = "mime-mapping")
    public List<MimeType> mimeTypes;

    public void setMimeTypes(List<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }
}
