// Stand-in for com.atlassian.plugins.osgi.javaconfig.OsgiServices: only what this plug-in calls.
package com.atlassian.plugins.osgi.javaconfig;

import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.springframework.beans.factory.FactoryBean;
import standin.Services;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Dictionary;

// Imports read and exports fill the host's one registry, standin.Services.
public final class OsgiServices {
    private OsgiServices() {
    }

    // An interface gets a proxy that looks the service up on every call, so the host may register it after the bean is made.
    public static <T> T importOsgiService(Class<T> type) {
        if (!type.isInterface()) {
            T service = Services.get(type);
            if (service == null) throw new IllegalStateException("No host service registered for " + type.getName());
            return service;
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return "OSGi service proxy for " + type.getName();
                }
            }
            Object service = Services.get(type);
            if (service == null) throw new IllegalStateException("No host service registered for " + type.getName());
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> FactoryBean<ServiceRegistration> exportOsgiService(T service, ExportOptions options) {
        for (Class<?> type : options.getInterfaces()) {
            if (!type.isInstance(service)) throw new IllegalArgumentException(service + " does not implement " + type.getName());
            Services.put((Class) type, service);
        }
        // All three methods throw UnsupportedOperationException, unlike an OSGi
        // ServiceRegistration, whose getReference returns the service's reference and whose
        // unregister withdraws the service.
        ServiceRegistration registration = new ServiceRegistration() {
            @Override
            public ServiceReference getReference() { throw new UnsupportedOperationException("no OSGi framework in the stand-in host"); }

            @Override
            public void setProperties(Dictionary properties) { throw new UnsupportedOperationException("no OSGi framework in the stand-in host"); }

            @Override
            public void unregister() { throw new UnsupportedOperationException("no OSGi framework in the stand-in host"); }
        };
        return new FactoryBean<ServiceRegistration>() {
            @Override
            public ServiceRegistration getObject() { return registration; }

            @Override
            public Class<?> getObjectType() { return ServiceRegistration.class; }
        };
    }
}
