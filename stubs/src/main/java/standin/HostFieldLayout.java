// Stand-in for Jira's field layout (FieldLayout, FieldLayoutItem): the renderer type of each field from the seed's "fieldLayouts".
package standin;

import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class HostFieldLayout implements FieldLayout {
    public static final String TEXT = "jira-text-renderer";
    private final Map<String, String> renderers;

    HostFieldLayout(Map<String, String> renderers) {
        this.renderers = Map.copyOf(renderers);
    }

    @Override
    public List<FieldLayoutItem> getFieldLayoutItems() {
        return renderers.values().stream().map(type -> (FieldLayoutItem) () -> type).collect(Collectors.toList());
    }

    /** The field's renderer; fields the layout does not name use the plain text renderer. */
    @Override
    public String getRendererTypeForField(String fieldId) { return renderers.getOrDefault(fieldId, TEXT); }
}
