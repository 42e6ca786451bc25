// Stand-in host: the start command. Arguments: [--port N] [--home DIR]; the defaults are port 2990 and a temporary home, dropped at exit.
package standin;

import java.nio.file.Path;

public final class Main {
    public static void main(String[] args) throws Exception {
        int port = 2990;
        Path home = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--home")) {
                home = Path.of(args[i + 1]);
            }
        }
        Host host = Host.start(port, home);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                host.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("Stand-in host running at " + host.baseUrl() + " (home " + host.home + ")");
        Thread.currentThread().join();
    }
}
