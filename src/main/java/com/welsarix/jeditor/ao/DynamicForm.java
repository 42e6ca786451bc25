/*
 * Active Objects entity for a form: its ID, HTML in a default-length column and in an
 * unlimited-length column, and its DynamicFormValue rows through a one-to-many relation.
 */
package com.welsarix.jeditor.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.StringLength;

public interface DynamicForm extends Entity
{
    String getFormId();
    void setFormId(String formId);

    String getHtmlValue();
    void setHtmlValue(String htmlValue);

    @StringLength(StringLength.UNLIMITED)
    String getHtmlValueUnlm();
    @StringLength(StringLength.UNLIMITED)
    void setHtmlValueUnlm(String htmlValueUnlm);

    @OneToMany
    DynamicFormValue[] getFieldValues();
}
