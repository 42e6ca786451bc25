// Stand-in for Atlassian's EventPublisher: calls, synchronously, every registered @EventListener method whose parameter accepts the event.
package standin;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HostEvents implements EventPublisher {
    private static final Logger log = LoggerFactory.getLogger(HostEvents.class);
    private final Map<Object, List<Method>> listeners = new LinkedHashMap<>();

    @Override
    public synchronized void register(Object listener) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && seen.add(method.getName() + method.getParameterTypes()[0].getName())) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        // A listener with no @EventListener method is kept with an empty list and is never called;
        // Atlassian's publisher instead rejects such a listener with an IllegalArgumentException.
        listeners.put(listener, methods);
    }

    @Override
    public synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }

    // A listener's failure is logged and the other listeners still get the event, as in Jira.
    @Override
    public void publish(Object event) {
        List<Map.Entry<Object, List<Method>>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners.entrySet());
        }
        for (Map.Entry<Object, List<Method>> listener : snapshot) {
            for (Method method : listener.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener.getKey(), event);
                } catch (InvocationTargetException e) {
                    log.error("Listener " + method + " failed on " + event, e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
