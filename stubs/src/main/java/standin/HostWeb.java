// Stand-in for Jira's web-layer services: XSRF check, template renderer, page resources, request context, login URIs and date formats.
package standin;

import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.security.xsrf.XsrfCheckResult;
import com.atlassian.jira.security.xsrf.XsrfInvocationChecker;
import com.atlassian.jira.util.velocity.RequestContextParameterHolder;
import com.atlassian.jira.util.velocity.VelocityRequestContext;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;

import javax.servlet.http.HttpServletRequest;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class HostWeb implements XsrfInvocationChecker, TemplateRenderer, PageBuilderService, WebResourceAssembler, RequiredResources,
        VelocityRequestContextFactory, LoginUriProvider, DateTimeFormatterFactory, DateTimeFormatter {
    private final HostProperties properties;

    public HostWeb(HostProperties properties) {
        this.properties = properties;
    }

    @Override
    public XsrfCheckResult checkWebRequestInvocation(HttpServletRequest request) {
        boolean valid = Xsrf.valid(request);
        return () -> valid;
    }

    @Override
    public void render(String templateName, Map<String, Object> context, Writer writer) {
        Views.render(templateName, context, writer);
    }

    @Override
    public WebResourceAssembler assembler() { return this; }

    @Override
    public RequiredResources resources() { return this; }

    // The host serves no front-end, so what a page asks for is not kept.
    @Override
    public RequiredResources requireContext(String context) { return this; }

    @Override
    public RequiredResources requireWebResource(String moduleCompleteKey) { return this; }

    // The context path as base URL, jira.baseurl as canonical one; no request (a mail, a job): no request parameters.
    @Override
    public VelocityRequestContext getJiraVelocityRequestContext() {
        HttpServletRequest request = Login.request();
        String canonical = properties.getString("jira.baseurl");
        return new VelocityRequestContext() {
            @Override
            public String getBaseUrl() { return request == null ? Host.CONTEXT : request.getContextPath(); }

            @Override
            public String getCanonicalBaseUrl() { return canonical; }

            @Override
            public String getRequestParameter(String name) { return request == null ? null : request.getParameter(name); }

            @Override
            public RequestContextParameterHolder getRequestParameters() {
                return request == null ? null : new RequestContextParameterHolder() {
                    @Override
                    public Map<String, String[]> getParameterMap() { return request.getParameterMap(); }

                    @Override
                    public String getServletPath() { return request.getServletPath(); }

                    @Override
                    public String getRequestURL() { return request.getRequestURL().toString(); }
                };
            }
        };
    }

    // One time zone and locale on the host, so the logged-in user's formatter is this one.
    @Override
    public DateTimeFormatter forLoggedInUser() { return this; }

    /**
     * This always uses one fixed English pattern in the JVM's default time zone. Jira's formatter
     * instead follows the style, locale and time zone it was built with.
     */
    @Override
    public String format(Date date) { return new SimpleDateFormat("dd/MMM/yy h:mm a", Locale.ENGLISH).format(date); }
}
