/*
 * Contract for a step that takes a resource stream and returns its rewritten content.
 */
package com.welsarix.jeditor.upload.preprocessor;

import java.io.InputStream;

public interface PreProvider {
    InputStream preprocess(InputStream stream);
}
