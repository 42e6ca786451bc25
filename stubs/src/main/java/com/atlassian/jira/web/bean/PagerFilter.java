// Stand-in for com.atlassian.jira.web.bean.PagerFilter: only what this plug-in calls.
package com.atlassian.jira.web.bean;

public class PagerFilter {
    private final int max;

    public PagerFilter(int max) { this.max = max; }

    public static PagerFilter getUnlimitedFilter() { return new PagerFilter(Integer.MAX_VALUE); }

    public int getMax() { return max; }
}
