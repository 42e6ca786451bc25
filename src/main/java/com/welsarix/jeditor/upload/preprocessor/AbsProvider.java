package com.welsarix.jeditor.upload.preprocessor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Common base of the preprocessors.
 */
public abstract class AbsProvider {

    /**
     * Reads the whole stream as UTF-8 text. The stream is left open.
     */
    protected String convertStreamToString(InputStream stream) throws IOException {
        return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
}
