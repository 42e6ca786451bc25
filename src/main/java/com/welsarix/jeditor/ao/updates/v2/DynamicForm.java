/*
 * Holds a form row with a form id and an HTML value in two columns, one of default length and one
 * unlimited. Its field values are the DynamicFormValue rows that point back to it.
 */
package com.welsarix.jeditor.ao.updates.v2;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.StringLength;

public interface DynamicForm extends Entity {
	String getFormId();
	void setFormId(String formId);
	
	String getHtmlValue();
	void setHtmlValue(String htmlValue);
	
	@StringLength(StringLength.UNLIMITED) String getHtmlValueUnlm();
	@StringLength(StringLength.UNLIMITED) void setHtmlValueUnlm(String htmlValueUnlm);
		
	@OneToMany DynamicFormValue[] getFieldValues();
}
