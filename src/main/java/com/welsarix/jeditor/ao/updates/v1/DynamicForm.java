/*
 * Entity used by the version 1 upgrade: a form id and an HTML value, with the form's field values
 * reached through a one-to-many relation.
 */
package com.welsarix.jeditor.ao.updates.v1;

import net.java.ao.Entity;
import net.java.ao.OneToMany;

public interface DynamicForm extends Entity {
    String getFormId();
    void setFormId(String formId);
    String getHtmlValue();
    void setHtmlValue(String htmlValue);

    @OneToMany
    DynamicFormValue[] getFieldValues();
}
