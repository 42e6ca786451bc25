/*
 * ActiveObjects entity for one field value of a DynamicForm, linked to its form, with the value
 * held both in a default-length column and in an unlimited-length column; the form service writes
 * only the unlimited one.
 */
package com.welsarix.jeditor.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;

@Preload
public interface DynamicFormValue extends Entity
{
    public DynamicForm getDynamicForm();
    public void setDynamicForm(DynamicForm dynamicForm);

    public String getFieldId();
    public void setFieldId(String fieldId);

    public String getFieldValue();
    public void setFieldValue(String fieldValue);

    @StringLength(StringLength.UNLIMITED)
    public String getFieldValueUnlm();

    @StringLength(StringLength.UNLIMITED)
    public void setFieldValueUnlm(String fieldValue);

}
