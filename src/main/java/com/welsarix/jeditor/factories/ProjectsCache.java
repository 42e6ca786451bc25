/*
 * Contract for reading cached lists of strings by type, and clearing them.
 */
package com.welsarix.jeditor.factories;

import java.util.ArrayList;

public interface ProjectsCache {

    ArrayList<String> getCachedConfigByType(String type);

    void reset();
}
