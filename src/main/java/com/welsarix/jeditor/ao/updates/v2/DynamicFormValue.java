/*
 * Holds one field value of a DynamicForm, keyed by a field id. The value is kept in a
 * default-length column and also in an unlimited one.
 */
package com.welsarix.jeditor.ao.updates.v2;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;

@Preload
public interface DynamicFormValue extends Entity {
	/**
	 * This reference to the owning form is what DynamicForm.getFieldValues follows to gather a
	 * form's values.
	 */
	DynamicForm getDynamicForm(); 
	void setDynamicForm(DynamicForm dynamicForm);
 
	String getFieldId();
	void setFieldId(String fieldId);
	
	String getFieldValue();
	void setFieldValue(String fieldValue);
	
	@StringLength(StringLength.UNLIMITED) String getFieldValueUnlm();
	@StringLength(StringLength.UNLIMITED) void setFieldValueUnlm(String fieldValueUnlm);
}
