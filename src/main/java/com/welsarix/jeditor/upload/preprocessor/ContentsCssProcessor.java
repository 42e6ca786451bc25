package com.welsarix.jeditor.upload.preprocessor;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ContentsCssProcessor extends AbsProvider implements PreProvider {

    protected final PropertyService propertyService;

    public ContentsCssProcessor(PropertyService propertyService) {
        this.propertyService = propertyService;
    }

    @Override
    public InputStream preprocess(InputStream stream) {
        try {
            String addCSS = propertyService.getTextProperty("JEDITOR_CUSTOM_CSS");
            if (Strings.isNullOrEmpty(addCSS)) {
                return stream;
            }
            // Removes literal backslash-r and backslash-n sequences and the platform line
            // separator before the text is parsed as JSON.
            addCSS = addCSS.replace("\\r\\n", "")
                    .replace("\\r", "")
                    .replace("\\n", "")
                    .replace(System.getProperty("line.separator"), "");

            JEditorProperty property = new Gson().fromJson(addCSS, JEditorProperty.class);

            String value = property.getValue();
            if (Strings.isNullOrEmpty(value)) {
                return stream;
            }

            String asStr = convertStreamToString(stream);
            // String.replace swaps every occurrence of the marker.
            asStr = asStr.replace("/*Print_settings_here*/", value);

            return new ByteArrayInputStream(asStr.getBytes("UTF-8"));

        } catch (Exception ex) {
            return stream;
        }

    }

}
