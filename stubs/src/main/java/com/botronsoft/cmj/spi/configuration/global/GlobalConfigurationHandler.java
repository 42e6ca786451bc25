// Stand-in for com.botronsoft.cmj.spi.configuration.global.GlobalConfigurationHandler: only what this plug-in calls.
package com.botronsoft.cmj.spi.configuration.global;

import com.botronsoft.cmj.spi.configuration.ExportContext;
import com.botronsoft.cmj.spi.configuration.ImportContext;

import java.util.Optional;

public interface GlobalConfigurationHandler {
    Optional<String> exportConfiguration(ExportContext exportContext);

    void importConfiguration(String configuration, ImportContext importContext);

    void deleteConfiguration();
}
