// Stand-in for org.ofbiz.core.entity.GenericEntityException: only what this plug-in calls.
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception {
    public GenericEntityException(String message) { super(message); }
}
