/*
 * Transactional contract for dynamic forms: look up by one ID or a list of IDs, create with HTML
 * and string field values, update HTML or values by ID or entity, delete by ID, and list all.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.HashMap;
import java.util.List;

@Transactional
public interface DynamicFormService
{
    DynamicForm getForm(String formId);
    List<DynamicForm> getForms(List<String> formIds);
    /**
     * fieldValues maps field keys to string values, and these become the form's DynamicFormValue
     * rows.
     */
    DynamicForm createForm(String formId, String htmlValue, HashMap<String, String> fieldValues);
    DynamicForm updateFormHtml(String formId, String htmlValue);
    DynamicForm updateFormHtml(DynamicForm form, String htmlValue);
    DynamicForm updateFormValues(String formId, HashMap<String, String> fieldValues);
    DynamicForm updateFormValues(DynamicForm df, HashMap<String, String> fieldValues);
    void deleteForm(String formId);
    List<DynamicForm> getAll();
}
