// Stand-in host: starts the plug-in as Jira would (services, Active Objects, Spring, its modules) and serves it on 127.0.0.1 under /jira.
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Element;

import javax.servlet.DispatcherType;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Path;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class Host implements AutoCloseable {
    public static final String CONTEXT = "/jira";
    private static volatile Host current;

    public final int port;
    public final java.nio.file.Path home;
    public final Seed seed = Seed.load();
    public final PluginXml plugin = new PluginXml();
    public AnnotationConfigApplicationContext spring;
    public AoActiveObjects activeObjects;
    private final Server server;
    private final ServletContextHandler web = new ServletContextHandler(ServletContextHandler.SESSIONS);

    /** True when the host made its home and drops it on close; Active Objects is then in memory. */
    private final boolean temporary;

    private Host(int port, java.nio.file.Path home, boolean temporary) {
        this.port = port;
        this.home = home;
        this.temporary = temporary;
        this.server = new Server();
    }

    /** The running host. */
    public static Host get() {
        return current;
    }

    /** Starts a host on 127.0.0.1 at this port (0: a free one), keeping its files under home (null: a new temporary folder). */
    public static Host start(int port, java.nio.file.Path home) throws Exception {
        Host host = new Host(port, home != null ? home : Files.createTempDirectory("standin-home"), home == null);
        current = host;
        host.boot();
        return host;
    }

    private void boot() throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        connector.open();
        Services.clear();
        HostServices.install(this);
        startActiveObjects();
        spring = new AnnotationConfigApplicationContext();
        new XmlBeanDefinitionReader(spring).loadBeanDefinitions("classpath*:META-INF/spring/*.xml");
        spring.refresh();
        web.setContextPath(CONTEXT);
        web.addFilter(new FilterHolder(new Login()), "/*", EnumSet.of(DispatcherType.REQUEST));
        loadRest();
        loadServlets();
        loadRenderers();
        Webwork.install(this);
        Cmj.install(this);
        RouteIssues.install(this);
        RouteProjects.install(this);
        RouteMail.install(this);
        RouteBrowse.install(this);
        RouteSearch.install(this);
        RouteSettings.install(this);
        server.setHandler(web);
        server.start();
    }

    /** The port the host listens on. */
    public int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    /** Serves this servlet at a path of the host (under /jira), as one of Jira's own pages or calls. */
    public void route(String pathSpec, Servlet servlet) {
        web.addServlet(new ServletHolder(servlet), pathSpec);
    }

    /** Creates a module's object as Jira does: by constructor injection from the plug-in's Spring context. */
    public <T> T create(Class<T> type) {
        return spring.getAutowireCapableBeanFactory().createBean(type);
    }

    public Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The <ao> module: the store, its entities migrated and the upgrade tasks not run yet. */
    private void startActiveObjects() throws Exception {
        activeObjects = AoActiveObjects.open(temporary ? null : home.toFile());
        Services.put(ActiveObjects.class, activeObjects);
        List<Class<?>> entities = new ArrayList<>();
        List<ActiveObjectsUpgradeTask> tasks = new ArrayList<>();
        for (Element ao : plugin.modules("ao")) {
            PluginXml.children(ao, "entity").forEach(e -> entities.add(load(e.getTextContent().trim())));
            for (Element task : PluginXml.children(ao, "upgradeTask")) {
                tasks.add((ActiveObjectsUpgradeTask) load(task.getTextContent().trim()).getDeclaredConstructor().newInstance());
            }
        }
        AoModels.start(activeObjects, entities, tasks);
    }

    // Jersey warns for every resource registered as an object (as the plug-in's Spring-built resources are) that it is
    // no provider; the resources are served all the same, so that warning is kept out of the log.
    private static final java.util.logging.Logger JERSEY_PROVIDERS = java.util.logging.Logger.getLogger("org.glassfish.jersey.internal.inject.Providers");

    private void loadRest() {
        JERSEY_PROVIDERS.setLevel(java.util.logging.Level.SEVERE);
        for (Element rest : plugin.modules("rest")) {
            ResourceConfig config = new ResourceConfig().register(JacksonFeature.class).register(RestSecurity.class);
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
            for (Element pkg : PluginXml.children(rest, "package")) {
                scanner.findCandidateComponents(pkg.getTextContent().trim())
                        .forEach(bean -> config.register(create(load(bean.getBeanClassName()))));
            }
            String path = "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*";
            web.addServlet(new ServletHolder(new ServletContainer(config)), path);
        }
    }

    private void loadServlets() {
        for (Element module : plugin.modules("servlet")) {
            Class<?> type = load(module.getAttribute("class"));
            HttpServlet servlet = (HttpServlet) create(type);
            for (Element url : PluginXml.children(module, "url-pattern")) {
                web.addServlet(new ServletHolder(guarded(type, servlet)), "/plugins/servlet" + url.getTextContent().trim());
            }
        }
    }

    /** The <jira-renderer> modules: each renderer object, by its type, for the fields whose layouts name it. */
    private void loadRenderers() {
        for (Element module : plugin.modules("jira-renderer")) {
            JiraRendererPlugin renderer = (JiraRendererPlugin) create(load(module.getAttribute("class")));
            renderer.init(null);
            HostJira.renderers.put(renderer.getRendererType(), renderer);
        }
    }

    /** A servlet behind the access check that its security annotation asks for. */
    static Servlet guarded(Class<?> type, HttpServlet servlet) {
        return new HttpServlet() {
            @Override
            public void init() throws javax.servlet.ServletException {
                servlet.init(getServletConfig());
            }

            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException, IOException {
                int denied = RestSecurity.denied(null, type);
                if (denied != 0) {
                    resp.sendError(denied);
                } else {
                    // As Jira hands a request to a plug-in servlet: servlet path /plugins/servlet, the rest as path info.
                    String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
                    servlet.service(new HttpServletRequestWrapper(req) {
                        @Override
                        public String getServletPath() {
                            return "/plugins/servlet";
                        }

                        @Override
                        public String getPathInfo() {
                            return path.substring("/plugins/servlet".length());
                        }
                    }, resp);
                }
            }
        };
    }

    @Override
    public void close() throws Exception {
        server.stop();
        spring.close();
        activeObjects.close();
        current = null;
        if (temporary) {
            org.apache.commons.io.FileUtils.deleteQuietly(home.toFile());
        }
    }
}
