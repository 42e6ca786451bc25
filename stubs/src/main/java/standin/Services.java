// Stand-in host: the one registry of host services that ComponentAccessor and the OSGi import/export read and fill.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Services {
    private static final Map<Class<?>, Object> REGISTRY = new ConcurrentHashMap<>();

    private Services() {
    }

    public static <T> void put(Class<T> type, T service) {
        REGISTRY.put(type, service);
    }

    /** The service registered under this type, else one registered under a subtype, else null. */
    public static <T> T get(Class<T> type) {
        Object service = REGISTRY.get(type);
        if (service == null) {
            service = REGISTRY.values().stream().filter(type::isInstance).findFirst().orElse(null);
        }
        return type.cast(service);
    }

    public static void clear() {
        REGISTRY.clear();
    }
}
