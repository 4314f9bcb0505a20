// Stand-in for Atlassian's EventPublisher: publish(event) calls, on the publishing thread, every registered
// listener's @EventListener methods whose one parameter accepts the event. Written from the plug-in's calls.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class EventPublisher {

    private static final Logger log = LoggerFactory.getLogger(EventPublisher.class);

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public EventPublisher() {
    }

    /**
     * A listener registered twice is called once.
     */
    public void register(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        for (Object registered : listeners) {
            if (registered == listener) {
                return;
            }
        }
        listeners.add(listener);
    }

    public void unregister(Object listener) {
        listeners.removeIf(registered -> registered == listener);
    }

    /**
     * Listeners registered or unregistered while the event is delivered take effect for the next event. A
     * listener method that throws is logged and the others still get the event.
     */
    public void publish(Object event) {
        if (event == null) {
            throw new IllegalArgumentException("event must not be null");
        }
        for (Object listener : listeners) {
            for (Method method : listenerMethods(listener.getClass())) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        log.error("Listener {} failed on {}", listener, event, e.getCause());
                    } catch (IllegalAccessException e) {
                        log.error("Listener {} cannot be called on {}", listener, event, e);
                    }
                }
            }
        }
    }

    private static List<Method> listenerMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && !method.isBridge() && !overridden(methods, method)) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    private static boolean overridden(List<Method> found, Method method) {
        for (Method other : found) {
            if (other.getName().equals(method.getName())
                    && other.getParameterTypes()[0] == method.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }
}
