/*
 * Transfer object for a dynamic form, holding its id, its HTML and a map from field id to value,
 * bound to JSON or XML by JAXB. valueOf builds one from a stored form entity by copying its id and
 * HTML and folding each field value record into the map.
 */
package com.welsarix.jeditor.rests;

import com.google.common.collect.Lists;
import com.welsarix.jeditor.ao.DynamicForm;
import com.welsarix.jeditor.ao.DynamicFormValue;

import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB bind the private fields directly, not the getters and setters.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DynamicFormModel {

    @XmlElement(name = "id")
    private String id;

    @XmlElement(name = "html")
    private String html;

    @XmlElement(name = "values")
    private HashMap<String, String> values;

    /**
     * JAXB needs this no-argument constructor to create instances while unmarshalling.
     */
    public DynamicFormModel() {
    }

    public DynamicFormModel(String id, String html, HashMap<String, String> values) {
        this.id = id;
        this.html = html;
        this.values = values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }

    /**
     * If two field records share a field id, the one met later overwrites the earlier entry in the
     * map.
     */
    public static DynamicFormModel valueOf(DynamicForm aoForm) {
        DynamicFormModel dynamicFormModel = new DynamicFormModel();
        dynamicFormModel.setId(aoForm.getFormId());
        dynamicFormModel.setHtml(aoForm.getHtmlValueUnlm());

        // Copies the field values into a list so that its size can presize the map.
        List<DynamicFormValue> values = Lists.newArrayList(aoForm.getFieldValues());
        HashMap<String, String> map = new HashMap<>(values.size());
        for (DynamicFormValue el : values) {
            map.put(el.getFieldId(), el.getFieldValueUnlm());
        }

        dynamicFormModel.setValues(map);
        return dynamicFormModel;
    }
}
