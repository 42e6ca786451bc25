// Stand-in host: Jira's issue search (REST api/2 search, a small JQL subset) and the search-request export views.
package standin;

public final class RouteSearch {
    private RouteSearch() {
    }

    public static void install(Host host) {
    }
}
