// Stand-in for com.atlassian.plugins.osgi.javaconfig.ExportOptions: only what this plug-in calls.
package com.atlassian.plugins.osgi.javaconfig;

import java.util.List;

public final class ExportOptions {
    private final List<Class<?>> interfaces;

    private ExportOptions(List<Class<?>> interfaces) { this.interfaces = interfaces; }

    public static ExportOptions as(Class<?>... interfaces) { return new ExportOptions(List.of(interfaces)); }

    List<Class<?>> getInterfaces() { return interfaces; }
}
