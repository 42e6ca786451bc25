// Stand-in host: Jira's mail service: incoming mail handed to the plug-in's message handlers.
package standin;

public final class RouteMail {
    private RouteMail() {
    }

    public static void install(Host host) {
    }
}
