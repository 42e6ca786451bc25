// Stand-in host: renders the plug-in's Velocity 1.7 views from the class path, as Jira's template renderer does.
package standin;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

public final class Views {
    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        Properties config = new Properties();
        config.setProperty("resource.loader", "class");
        config.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        config.setProperty("input.encoding", "UTF-8");
        config.setProperty("output.encoding", "UTF-8");
        config.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
        ENGINE.init(config);
    }

    private Views() {
    }

    public static void render(String template, Map<String, Object> context, Writer out) {
        ENGINE.getTemplate(template, "UTF-8").merge(new VelocityContext(new java.util.HashMap<>(context)), out);
    }

    public static String render(String template, Map<String, Object> context) {
        StringWriter out = new StringWriter();
        render(template, context, out);
        return out.toString();
    }

    /** A template given as text (e.g. a web item's link), evaluated on the same engine. */
    public static String evaluate(String text, Map<String, Object> context) {
        StringWriter out = new StringWriter();
        ENGINE.evaluate(new VelocityContext(new java.util.HashMap<>(context)), out, "inline", text);
        return out.toString();
    }
}
