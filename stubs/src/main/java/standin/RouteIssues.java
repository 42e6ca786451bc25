// Stand-in host: Jira's issue calls that reach the plug-in: create and edit issues, comments and attachments (REST api/2), attachment content.
package standin;

public final class RouteIssues {
    private RouteIssues() {
    }

    public static void install(Host host) {
    }
}
