// Stand-in for the configuration manager app: its export and import calls to the plug-in's GlobalConfigurationHandler (/jira/standin/cmj/*).
package standin;

import com.botronsoft.cmj.spi.configuration.ImportMode;
import com.botronsoft.cmj.spi.configuration.global.GlobalConfigurationHandler;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Cmj extends HttpServlet {
    public static void install(Host host) {
        host.route("/standin/cmj/*", new Cmj());
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        int denied = RestSecurity.denied("AdminOnly");
        if (denied != 0) {
            resp.sendError(denied);
            return;
        }
        GlobalConfigurationHandler handler = Services.get(GlobalConfigurationHandler.class);
        if ("GET".equals(req.getMethod()) && "/export".equals(req.getPathInfo())) {
            resp.setContentType("application/json;charset=UTF-8");
            resp.getWriter().write(handler.exportConfiguration(new com.botronsoft.cmj.spi.configuration.ExportContext() {
            }).orElse(""));
        } else if ("POST".equals(req.getMethod()) && "/import".equals(req.getPathInfo())) {
            ImportMode mode;
            try {
                mode = ImportMode.valueOf(req.getParameter("mode"));
            } catch (NullPointerException | IllegalArgumentException e) {
                resp.sendError(400, "Unknown import mode");
                return;
            }
            handler.importConfiguration(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8), () -> mode);
            resp.setStatus(204);
        } else {
            resp.sendError(404);
        }
    }
}
