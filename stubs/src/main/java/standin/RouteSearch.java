// Stand-in host: Jira's issue search (REST api/2 search, a small JQL subset) and the search-request export views.
package standin;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.plugin.searchrequestview.AbstractSearchRequestView;
import com.atlassian.jira.plugin.searchrequestview.SearchRequestParams;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.web.Condition;
import org.w3c.dom.Element;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RouteSearch {
    private RouteSearch() {
    }

    /** A <search-request-view> module: its object, its conditions (built and initialised once) and its descriptor. */
    private static final class View {
        final Element module;
        final AbstractSearchRequestView view;
        final List<Condition> conditions;

        View(Host host, Element module) {
            this.module = module;
            this.view = (AbstractSearchRequestView) host.create(host.load(module.getAttribute("class")));
            this.conditions = PluginXml.conditions(host, module);
        }

        boolean offered(ApplicationUser user) {
            Map<String, Object> context = new HashMap<>();
            context.put("user", user);
            return conditions.stream().allMatch(c -> c.shouldDisplay(context));
        }
    }

    public static void install(Host host) {
        for (Element module : host.plugin.modules("jql-function")) {
            AbstractJqlFunction function = (AbstractJqlFunction) host.create(host.load(module.getAttribute("class")));
            HostSearch.functions.put(function.getFunctionName().toLowerCase(Locale.ROOT), function);
        }
        Map<String, View> views = new LinkedHashMap<>();
        host.plugin.modules("search-request-view").forEach(m -> views.put(m.getAttribute("key"), new View(host, m)));

        // Only GET is routed, while Jira also takes a search as POST with a JSON body.
        host.route("/rest/api/2/search", new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                ApplicationUser user = HostUser.current();
                HostSearch search = (HostSearch) Services.get(SearchService.class);
                SearchService.ParseResult parsed = parse(user, req.getParameter("jql"), resp);
                if (parsed == null) return;
                int startAt = Math.max(0, number(req.getParameter("startAt"), 0));
                int max = Math.max(0, number(req.getParameter("maxResults"), 50));
                List<Issue> found = search.search(user, parsed.getQuery(), PagerFilter.getUnlimitedFilter()).getResults();
                List<Map<String, Object>> issues = new ArrayList<>();
                for (Issue issue : found.subList(Math.min(startAt, found.size()), (int) Math.min((long) startAt + max, found.size()))) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    fields.put("summary", issue.getSummary());
                    fields.put("description", issue.getDescription());
                    // Each issue carries only summary and description, and the "fields" and
                    // "expand" parameters are ignored, whereas Jira returns the fields those
                    // parameters ask for.
                    issues.add(Map.of("id", issue.getId().toString(), "key", issue.getKey(),
                            "self", host.baseUrl() + "/rest/api/2/issue/" + issue.getId(), "fields", fields));
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("startAt", startAt);
                body.put("maxResults", max);
                body.put("total", found.size());
                body.put("issues", issues);
                HttpJson.send(resp, 200, body);
            }
        });

        // /sr/<plug-in key or jira.issueviews>:[searchrequest-]<module key>/temp/SearchRequest.<ext>?jqlQuery=...
        host.route("/sr/*", new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                String[] path = String.valueOf(req.getPathInfo()).split("/");
                String key = path.length == 4 && path[1].contains(":") ? path[1].substring(path[1].indexOf(':') + 1) : "";
                View view = views.containsKey(key) || !key.startsWith("searchrequest-") ? views.get(key) : views.get(key.substring(14));
                ApplicationUser user = HostUser.current();
                if (view == null || !path[2].equals("temp") || !path[3].equals("SearchRequest." + view.module.getAttribute("fileExtension"))
                        || !view.offered(user)) {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                SearchService.ParseResult parsed = parse(user, req.getParameter("jqlQuery"), resp);
                if (parsed == null) return;
                String delimiter = req.getParameter("delimiter");
                SearchRequest request = new SearchRequest() {
                    @Override
                    public com.atlassian.query.Query getQuery() { return parsed.getQuery(); }

                    @Override
                    public char getCsvDelimiter() { return delimiter == null || delimiter.isEmpty() ? ',' : delimiter.charAt(0); }
                };
                PagerFilter pager = new PagerFilter(number(req.getParameter("tempMax"), 1000));
                SearchRequestParams params = new SearchRequestParams() {
                    @Override
                    public String getUserAgent() { return req.getHeader("User-Agent"); }

                    @Override
                    public PagerFilter getPagerFilter() { return pager; }
                };
                resp.setContentType(view.module.getAttribute("contentType") + ";charset=" + Services.get(ApplicationProperties.class).getEncoding());
                view.view.writeHeaders(request, resp::setHeader, params);
                try {
                    view.view.writeSearchResults(request, params, resp.getWriter());
                } catch (SearchException e) {
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }
        });
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The parsed and validated query, else null once the errors are answered with 400 as Jira does. */
    private static SearchService.ParseResult parse(ApplicationUser user, String jql, HttpServletResponse resp) throws IOException {
        HostSearch search = (HostSearch) Services.get(SearchService.class);
        SearchService.ParseResult parsed = search.parseQuery(user, jql == null ? "" : jql);
        MessageSet errors = parsed.isValid() ? search.validate(user, parsed.getQuery()) : parsed.getErrors();
        if (!errors.hasAnyErrors()) return parsed;
        Object messages = errors instanceof MessageSetImpl ? ((MessageSetImpl) errors).getErrorMessages() : List.of(errors.toString());
        HttpJson.send(resp, HttpServletResponse.SC_BAD_REQUEST, Map.of("errorMessages", messages, "errors", Map.of()));
        return null;
    }
}
