// Stand-in host: Jira's issue page (/browse/KEY) with the renderers, web panels, web items and page data of the plug-in.
package standin;

public final class RouteBrowse {
    private RouteBrowse() {
    }

    public static void install(Host host) {
    }
}
