// Stand-in for Jira's com.atlassian.query.Query: a parsed JQL query, as the host's search hands it around.
package com.atlassian.query;

public interface Query {
}
