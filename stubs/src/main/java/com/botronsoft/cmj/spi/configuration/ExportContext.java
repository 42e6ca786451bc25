// Stand-in for com.botronsoft.cmj.spi.configuration.ExportContext: only what this plug-in calls.
package com.botronsoft.cmj.spi.configuration;

public interface ExportContext {
}
