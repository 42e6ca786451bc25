// Stand-in for com.atlassian.event.api.EventPublisher: only what this plug-in calls.
package com.atlassian.event.api;

public interface EventPublisher {
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
