// Stand-in for com.atlassian.jira.index.ManagedIndexSearcher: only what this plug-in calls.
package com.atlassian.jira.index;

import java.io.IOException;
import org.apache.lucene.document.Document;

public interface ManagedIndexSearcher {
    Document doc(int docId) throws IOException;
}
