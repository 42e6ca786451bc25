/*
 * Creates forms through DynamicFormService, reads them back over REST as an ordinary user, and
 * checks the plain error texts for unknown or missing ids. The multiple endpoint answers in the
 * order the ids were requested and leaves unknown ids out.
 */
package com.welsarix.jeditor.rests;

import com.welsarix.jeditor.ao.DynamicFormService;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Dynamic forms made through the plug-in's service, then read over the running host's REST (/form). */
class DynamicFormTest extends HostCase {
    private static final String FORM = "/rest/jeditor/1.0/form";

    @Test
    void readForms() throws Exception {
        DynamicFormService forms = host.spring.getBean(DynamicFormService.class);
        // df-1 gets its values at creation. df-2 starts with null values and receives them through
        // updateFormValues.
        forms.createForm("df-1", "<p>One {{a}}</p>", new HashMap<>(Map.of("a", "x", "b", "y")));
        forms.createForm("df-2", "<p>Two</p>", null);
        forms.updateFormValues("df-2", new HashMap<>(Map.of("c", "z")));

        HttpResponse<String> one = get(FORM + "?id=df-1", "user");
        assertEquals(200, one.statusCode(), one.body());
        assertTrue(one.body().contains("\"id\":\"df-1\"") && one.body().contains("\"html\":\"<p>One {{a}}</p>\""), one.body());
        assertTrue(one.body().contains("\"a\":\"x\"") && one.body().contains("\"b\":\"y\""), one.body());
        // Both an unknown id and a missing id are answered with a plain message as the body.
        assertEquals("No form found for provided id", get(FORM + "?id=nope", "user").body());
        assertEquals("Need dynamic form id", get(FORM, "user").body());

        HttpResponse<String> many = call("POST", FORM + "/multiple", "user", "application/x-www-form-urlencoded", "ids=df-2&ids=nope&ids=df-1");
        assertEquals(200, many.statusCode(), many.body());
        // df-2 comes before df-1 because the ids were asked for in that order, and nope is
        // skipped. df-2 carries the values set by the update.
        assertTrue(many.body().startsWith("[{\"id\":\"df-2\",\"html\":\"<p>Two</p>\",\"values\":{\"c\":\"z\"}},{\"id\":\"df-1\""), many.body());
        HttpResponse<String> none = call("POST", FORM + "/multiple", "user", "application/x-www-form-urlencoded", "");
        // An empty request body gives status 500 with the message "Request contains no ids".
        assertEquals(500, none.statusCode());
        assertEquals("Request contains no ids", none.body());
    }
}
