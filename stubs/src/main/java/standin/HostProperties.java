// Stand-in for Jira's instance settings: ApplicationProperties (set through Jira's application-properties route), the home folder (JiraHome) and feature flags.
package standin;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.JiraHome;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HostProperties implements ApplicationProperties, JiraHome, FeatureManager {
    public final Map<String, String> values = new ConcurrentHashMap<>();
    private final File home;

    public HostProperties(Host host) {
        home = host.home.toFile();
        values.put("jira.baseurl", host.baseUrl());
        values.put("webwork.i18n.encoding", "UTF-8");
        values.put("webwork.multipart.maxSize", "10485760");
        values.put("jira.export.excel.enabled", "true");
        values.put("jira.option.allowattachments", "true");
        values.put("jira.option.issuelinking", "true");
    }

    @Override
    public boolean getOption(String key) { return Boolean.parseBoolean(values.get(key)); }

    @Override
    public String getEncoding() { return values.get("webwork.i18n.encoding"); }

    @Override
    public String getContentType() { return "text/html; charset=" + getEncoding(); }

    @Override
    public String getString(String key) { return values.get(key); }

    @Override
    public String getText(String key) { return values.get(key); }

    // The shared home's data folder: <home>/data.
    @Override
    public File getDataDirectory() { return new File(home, "data"); }

    // A feature flag is on while the same values hold "true" for it.
    @Override
    public boolean isEnabled(String featureKey) { return getOption(featureKey); }
}
