// Stand-in for org.ofbiz.core.entity.GenericValue: only what this plug-in calls.
package org.ofbiz.core.entity;

import java.util.List;

public interface GenericValue {
    Object get(String field);

    void set(String field, Object value);

    void store() throws GenericEntityException;

    List<GenericValue> getRelated(String relation) throws GenericEntityException;
}
