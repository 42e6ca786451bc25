// Stand-in for Jira's I18nHelper and SAL's I18nResolver: the host's texts, then the plug-in's i18n bundle; an unknown key reads as itself.
package standin;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.message.I18nResolver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

public final class HostI18n implements I18nHelper, I18nResolver {
    private final Properties host = load("/standin/jira-messages.properties");
    private final Properties plugin = load("/i18n/messages.properties");

    private static Properties load(String resource) {
        Properties texts = new Properties();
        try (InputStream in = HostI18n.class.getResourceAsStream(resource)) {
            if (in != null) texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
        return texts;
    }

    @Override
    public String getText(String key) {
        return getText(key, new Object[0]);
    }

    @Override
    public String getText(String key, Object... parameters) {
        String text = host.getProperty(key, plugin.getProperty(key));
        return text == null ? key : new MessageFormat(text).format(parameters);
    }
}
