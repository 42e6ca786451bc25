/*
 * Declares how to read the full and mini toolbar configs, and how to validate and save one.
 */
package com.welsarix.jeditor.managers;

public interface ToolbarManager {
    String getFullToolbarConfig();
    String getMiniToolbarConfig();
    void setToolbarConfig(String toolbarName, String toolbarConfig);
    boolean isToolbarConfigValid(String toolbarConfig);
}
