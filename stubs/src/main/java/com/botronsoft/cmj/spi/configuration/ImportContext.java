// Stand-in for com.botronsoft.cmj.spi.configuration.ImportContext: only what this plug-in calls.
package com.botronsoft.cmj.spi.configuration;

public interface ImportContext {
    ImportMode getImportMode();
}
