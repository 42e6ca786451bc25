/*
 * Plain holder for an attachment's ids, file name and source strings.
 */
package com.welsarix.jeditor.listeners;

public class AttachStruct {
    public String attachId;
    public String fileName;
    public String src;
    public String srcReplace;
    String attachmentId;
}
