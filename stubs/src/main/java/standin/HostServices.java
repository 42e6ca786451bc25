// Stand-in host: registers the host's in-memory services (seeded from standin/seed.json) in the one registry.
package standin;

public final class HostServices {
    private HostServices() {
    }

    public static void install(Host host) {
        HostPlatform.install(host);
        HostJira.install(host);
        HostSearch.install(host);
    }
}
