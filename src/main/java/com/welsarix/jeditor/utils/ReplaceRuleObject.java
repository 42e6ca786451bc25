package com.welsarix.jeditor.utils;

/**
 * One replace rule, stored with Gson inside the BOBRONIX_REPLACE_RULES params under its id. It is
 * read back as a map with the keys "id", "from" and "to".
 */
public class ReplaceRuleObject {

    private final String id;
    private final String from;
    private final String to;

    public ReplaceRuleObject(String id, String from, String to) {
        this.id = id;
        this.from = from;
        this.to = to;
    }
}
