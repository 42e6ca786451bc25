// Stand-in for Jira's entity rows (ofbiz GenericValue): a map of fields with related rows; store() hands the fields back to their owner.
package standin;

import org.ofbiz.core.entity.GenericValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class HostValue implements GenericValue {
    final Map<String, Object> fields = new HashMap<>();
    final Map<String, List<GenericValue>> related = new HashMap<>();
    private final Consumer<HostValue> onStore;

    HostValue(Consumer<HostValue> onStore) {
        this.onStore = onStore;
    }

    @Override
    public Object get(String field) { return fields.get(field); }

    @Override
    public void set(String field, Object value) { fields.put(field, value); }

    @Override
    public void store() {
        if (onStore != null) onStore.accept(this);
    }

    @Override
    public List<GenericValue> getRelated(String relation) { return related.getOrDefault(relation, List.of()); }

    @Override
    public String toString() { return fields.toString(); }
}
