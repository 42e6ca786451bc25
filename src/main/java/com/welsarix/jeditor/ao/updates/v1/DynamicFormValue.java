/*
 * Preloaded entity for one field value of a DynamicForm, linked back to its form. The value can be
 * stored in a default-length column or in an unlimited-length one.
 */
package com.welsarix.jeditor.ao.updates.v1;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;

@Preload
public interface DynamicFormValue extends Entity {
    DynamicForm getDynamicForm();
    void setDynamicForm(DynamicForm dynamicForm);

    String getFieldId();
    void setFieldId(String fieldId);
    String getFieldValue();
    void setFieldValue(String fieldValue);

    /**
     * This column has no length limit, so it can hold values longer than the default-length field
     * value column allows.
     */
    @StringLength(StringLength.UNLIMITED)
    String getFieldValueUnlm();
    @StringLength(StringLength.UNLIMITED)
    void setFieldValueUnlm(String fieldValueUnlm);
}
