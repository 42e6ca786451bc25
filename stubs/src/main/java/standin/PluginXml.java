// Stand-in host: reads the plug-in's descriptor, atlassian-plugin.xml, as Jira's plug-in loader would.
package standin;

import com.atlassian.plugin.web.Condition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginXml {
    private final Element root;

    public PluginXml() {
        try (InputStream in = PluginXml.class.getResourceAsStream("/atlassian-plugin.xml")) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read atlassian-plugin.xml", e);
        }
    }

    public String key() {
        return root.getAttribute("key");
    }

    /** The modules of this kind (the element name), in their order. */
    public List<Element> modules(String kind) {
        return children(root, kind);
    }

    public static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (name == null || node.getNodeName().equals(name))) {
                found.add((Element) node);
            }
        }
        return found;
    }

    public static String text(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }

    /** The element's <param name=...> values: the value attribute, else the text. */
    public static Map<String, String> params(Element parent) {
        Map<String, String> params = new HashMap<>();
        children(parent, "param").forEach(p -> params.put(p.getAttribute("name"),
                p.hasAttribute("value") ? p.getAttribute("value") : p.getTextContent().trim()));
        return params;
    }

    /** The module's <condition>s, each built by the host and initialised with its params, as Jira builds them once. */
    public static List<Condition> conditions(Host host, Element module) {
        List<Condition> conditions = new ArrayList<>();
        for (Element c : children(module, "condition")) {
            Condition condition = (Condition) host.create(host.load(c.getAttribute("class")));
            condition.init(params(c));
            conditions.add(condition);
        }
        return conditions;
    }
}
