// Stand-in host: serves the plug-in's <webwork1> admin actions at /jira/secure/admin/<Alias>[!<command>].jspa.
package standin;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import org.w3c.dom.Element;
import webwork.action.ActionContext;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class Webwork {
    private record Action(Class<?> type, String roles, Map<String, String> views) {
    }

    private Webwork() {
    }

    public static void install(Host host) {
        Map<String, Action> actions = new HashMap<>();
        for (Element module : host.plugin.modules("webwork1")) {
            for (Element list : PluginXml.children(module, "actions")) {
                for (Element action : PluginXml.children(list, "action")) {
                    Map<String, String> views = new HashMap<>();
                    PluginXml.children(action, "view").forEach(v -> views.put(v.getAttribute("name"), v.getTextContent().trim().replaceFirst("^/", "")));
                    actions.put(action.getAttribute("alias"), new Action(host.load(action.getAttribute("name")), action.getAttribute("roles-required"), views));
                }
            }
        }
        host.route("/secure/admin/*", new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                serve(host, actions, req, resp);
            }
        });
    }

    private static void serve(Host host, Map<String, Action> actions, HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String path = HttpJson.path(req);
        String[] parts = path.endsWith(".jspa") ? path.substring(0, path.length() - 5).split("!", 2) : new String[]{""};
        Action action = actions.get(parts[0]);
        Method method = action == null ? null : command(action.type, parts.length > 1 ? parts[1] : null);
        if (method == null) {
            resp.sendError(404);
            return;
        }
        // Jira's admin area: a logged-in administrator (a system administrator where the action asks for one),
        // then the action's own security annotations.
        int denied = RestSecurity.denied("AdminOnly");
        if (denied == 0 && "sysadmin".equals(action.roles)) denied = RestSecurity.denied("SystemAdminOnly");
        if (denied == 0) denied = RestSecurity.denied(method, action.type);
        if (denied != 0) {
            resp.sendError(denied);
            return;
        }
        SupportedMethods supported = method.isAnnotationPresent(SupportedMethods.class) ? method.getAnnotation(SupportedMethods.class)
                : action.type.getAnnotation(SupportedMethods.class);
        if (supported != null && Arrays.stream(supported.value()).map(RequestMethod::name).noneMatch(req.getMethod()::equals)) {
            resp.sendError(405);
            return;
        }
        if (method.isAnnotationPresent(RequiresXsrfCheck.class) && !Xsrf.valid(req)) {
            resp.sendError(403, "XSRF Security Token Missing");
            return;
        }
        ActionContext.setParameters(new HashMap<>(req.getParameterMap()));
        try {
            Object instance = host.create(action.type);
            for (Map.Entry<String, String[]> p : req.getParameterMap().entrySet()) {
                bind(instance, p.getKey(), p.getValue());
            }
            String result = String.valueOf(method.invoke(instance));
            if ("none".equals(result)) {
                return;
            }
            String view = action.views.get(result);
            if (view == null) {
                throw new ServletException("No view '" + result + "' for " + parts[0]);
            }
            Map<String, Object> context = new HashMap<>();
            JiraAuthenticationContext auth = Services.get(JiraAuthenticationContext.class);
            context.put("action", instance);
            context.put("req", req);
            if (auth != null) {
                context.put("i18n", auth.getI18nHelper());
            }
            resp.setContentType("text/html;charset=UTF-8");
            resp.getWriter().write(RouteBrowse.decorate(Views.render(view, context), null));
        } catch (InvocationTargetException e) {
            throw new ServletException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ServletException(e);
        } finally {
            ActionContext.setParameters(null);
        }
    }

    /** The public do<Command> method (no command: execute), or null. */
    private static Method command(Class<?> type, String command) {
        String name = command == null ? "execute" : "do" + Character.toUpperCase(command.charAt(0)) + command.substring(1);
        try {
            return command != null && command.isEmpty() ? null : type.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Request parameter foo to setFoo(String) or setFoo(String[]), as webwork binds it. */
    private static void bind(Object action, String name, String[] values) throws ReflectiveOperationException {
        if (name.isEmpty()) {
            return;
        }
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // Only public one-argument setters that take a String or a String[] are filled here, and a
        // parameter with no such setter is skipped without notice. Webwork itself also converts
        // request values for setters of other types, such as int or boolean, but this stub leaves
        // those properties unset.
        for (Method m : action.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                Class<?> p = m.getParameterTypes()[0];
                if (p == String[].class) {
                    m.invoke(action, (Object) values);
                    return;
                } else if (p == String.class) {
                    m.invoke(action, values[0]);
                    return;
                }
            }
        }
    }
}
