/*
 * Stores HTML forms and their per-field values through ActiveObjects: one DynamicForm row is keyed
 * by a FORM_ID string, and one DynamicFormValue row per field points back to that form. Lookups by
 * id go through getForm, which the update, delete and batch methods reuse, so a missing id gives a
 * null result or a skipped entry rather than an exception. createForm writes and saves the form
 * before adding values, because each value row is linked to the saved form. updateFormValues
 * merges: existing field rows are overwritten, unknown keys get new rows, and stored fields absent
 * from the map are left untouched.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.java.ao.Query;

public class DynamicFormServiceImpl implements DynamicFormService
{
    private ActiveObjects activeObjects;

    public DynamicFormServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public DynamicForm getForm(String id)
    {
        // No ordering is requested, so if several rows share a FORM_ID, which one is returned
        // first depends on the database.
        DynamicForm dynamicForm [] = activeObjects.find(DynamicForm.class, Query.select().where("FORM_ID = ?",  id));
        if (dynamicForm != null && dynamicForm.length > 0)
        {
            return dynamicForm[0];
        }

        return null;
    }

    @Override
    public List<DynamicForm> getForms(List<String> ids)
    {
        List<DynamicForm> dynamicForms = Lists.newArrayList();
        // Ids with no stored form are dropped, so the result can be shorter than ids and positions
        // need not line up; for example ids [a, x, b] with no form x gives [formA, formB].
        for (String id : ids)
        {
            DynamicForm form = getForm(id);
            if (form != null)
            {
                dynamicForms.add(form);
            }
        }

        return dynamicForms;
    }

    @Override
    public DynamicForm createForm(String id, String html, HashMap<String, String> fields)
    {
        // A null or empty id creates nothing and returns null, while html and fields are
        // normalised so the rest of the method never sees null.
        if (Strings.isNullOrEmpty(id))
            return null;

        if (Strings.isNullOrEmpty(html))
            html = "";

        if (fields == null || fields.isEmpty())
            fields = new HashMap<>();

        DynamicForm form = activeObjects.create(DynamicForm.class);

        form.setHtmlValueUnlm(html);
        form.setFormId(id);
        // Saved before the value rows are created, since each of them is linked to this form.
        form.save();

        for (String key : fields.keySet())
        {
            createValue(form, key, fields.get(key));
        }

        return form;
    }

    /**
     * Adds one DynamicFormValue row linked to form; a null form or empty field id is ignored, and
     * a null or empty value is stored as an empty string. It does not look for an existing row
     * with the same field id, so callers that want an update must check first, as updateFormValues
     * does.
     */
    private void createValue(DynamicForm form, String fieldId, String value)
    {
        if (form == null || Strings.isNullOrEmpty(fieldId))
            return;

        if (Strings.isNullOrEmpty(value))
            value = "";

        DynamicFormValue dynamicFormValue = activeObjects.create(DynamicFormValue.class);
        dynamicFormValue.setDynamicForm(form);
        dynamicFormValue.setFieldId(fieldId);
        dynamicFormValue.setFieldValueUnlm(value);
        dynamicFormValue.save();
    }

    @Override
    public DynamicForm updateFormHtml(String id, String html)
    {
        DynamicForm dynamicForm = getForm(id);
        if (dynamicForm == null)
            return null;

        return updateFormHtml(dynamicForm, html);
    }

    @Override
    public DynamicForm updateFormHtml(DynamicForm dynamicForm, String html)
    {
        // There is no null check here, so callers must pass a form; the id-based overload returns
        // null before reaching this point. The html is written as given, null included, whereas
        // createForm turns null into an empty string.
        dynamicForm.setHtmlValueUnlm(html);
        dynamicForm.save();

        return dynamicForm;
    }

    @Override
    public DynamicForm updateFormValues(String id, HashMap<String, String> values)
    {
        DynamicForm dynamicForm = getForm(id);
        if (dynamicForm == null)
            return null;

        return updateFormValues(dynamicForm, values);
    }

    @Override
    public DynamicForm updateFormValues(DynamicForm dynamicForm, HashMap<String, String> values)
    {
        DynamicFormValue [] valArray = dynamicForm.getFieldValues();
        List dynamicFormValues = valArray != null ? Lists.newArrayList(valArray) : Lists.newArrayList();
        // Field ids already stored for this form; for each incoming key this set decides between
        // updating and inserting.
        Set<String> fieldIds = new HashSet<>(Lists.transform(dynamicFormValues, DynamicFormValue::getFieldId));

        for (String key : values.keySet())
        {
            if (fieldIds.contains(key))
            {
                // Selects the stored row for this key; if several rows share the field id, only
                // the first one the filter yields is updated.
                Collection found = Collections2.filter(dynamicFormValues, input -> ((DynamicFormValue) input).getFieldId().equals(key));
                DynamicFormValue val = (DynamicFormValue) found.toArray()[0];
                val.setFieldValueUnlm(values.get(key));
                val.save();
            }
            else
            {
                // A key not yet stored becomes a new row and a null value is stored as empty,
                // whereas an existing row above gets the value as given.
                createValue(dynamicForm, key, values.get(key));
            }
        }

        return dynamicForm;
    }

    @Override
    public void deleteForm(String id)
    {
        DynamicForm dynamicForm = getForm(id);

        if (dynamicForm != null)
        {
            // The value rows refer to the form by a foreign key, so they are deleted first.
            activeObjects.delete(dynamicForm.getFieldValues());
            activeObjects.delete(dynamicForm);
        }
    }

    @Override
    public List<DynamicForm> getAll()
    {
        // A table with no forms gives an empty list instead of null.
        DynamicForm dynamicForms [] = activeObjects.find(DynamicForm.class);
        if (dynamicForms != null)
            return Lists.newArrayList(dynamicForms);
        else
            return Lists.newArrayList();
    }
}
