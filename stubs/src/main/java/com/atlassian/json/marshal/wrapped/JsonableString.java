// Stand-in for com.atlassian.json.marshal.wrapped.JsonableString: only what this plug-in calls.
package com.atlassian.json.marshal.wrapped;

import com.atlassian.json.marshal.Jsonable;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Writer;

// Writes its string as a JSON string value.
public class JsonableString implements Jsonable {
    private final String value;

    public JsonableString(String value) { this.value = value; }

    @Override
    public void write(Writer writer) throws IOException {
        writer.write(new Gson().toJson(value));
    }
}
