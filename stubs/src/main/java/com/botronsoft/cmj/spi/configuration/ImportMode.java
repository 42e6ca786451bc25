// Stand-in for com.botronsoft.cmj.spi.configuration.ImportMode: only what this plug-in calls.
package com.botronsoft.cmj.spi.configuration;

public enum ImportMode {
    MERGE, REPLACE
}
