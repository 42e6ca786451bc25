// Stand-in host: Jira's project calls that reach the plug-in: create, change and delete projects (REST api/2).
package standin;

public final class RouteProjects {
    private RouteProjects() {
    }

    public static void install(Host host) {
    }
}
