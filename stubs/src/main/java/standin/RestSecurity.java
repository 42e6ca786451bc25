// Stand-in host: the REST module's checks that Jira makes on each resource call (login, admin, licence, XSRF).
package standin;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.Arrays;
import java.util.Set;

public class RestSecurity implements ContainerRequestFilter {
    private static final Set<String> FORM_TYPES = Set.of("application/x-www-form-urlencoded", "multipart/form-data", "text/plain");

    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext request) {
        int denied = denied(resourceInfo.getResourceMethod(), resourceInfo.getResourceClass());
        if (denied != 0) {
            request.abortWith(Response.status(denied).build());
        } else if (!"GET".equals(request.getMethod()) && xsrfChecked() && isFormType(request.getMediaType())
                && !"no-check".equals(request.getHeaderString("X-Atlassian-Token"))) {
            request.abortWith(Response.status(Response.Status.FORBIDDEN).entity("XSRF check failed").build());
        }
    }

    private boolean xsrfChecked() {
        return !has(resourceInfo.getResourceMethod(), "XsrfProtectionExcluded") && !has(resourceInfo.getResourceClass(), "XsrfProtectionExcluded");
    }

    private static boolean isFormType(MediaType type) {
        return type == null || FORM_TYPES.contains(type.getType() + "/" + type.getSubtype());
    }

    /**
     * The status that Jira answers a caller without the access that the method's, else the class's, security annotation
     * asks for (no annotation: a logged-in user), or 0 when the current user may call it.
     */
    public static int denied(AnnotatedElement method, AnnotatedElement type) {
        String rule = method == null ? null : rule(method);
        return denied(rule == null ? rule(type) : rule);
    }

    /** The status for the current user under this rule (an annotation's simple name; null: a logged-in user), or 0. */
    public static int denied(String rule) {
        HostUser user = HostUser.current();
        if ("AnonymousSiteAccess".equals(rule) || "UnrestrictedAccess".equals(rule)) {
            return 0;
        } else if (user == null) {
            return 401;
        }
        boolean refused = ("AdminOnly".equals(rule) && !user.seed.admin) || ("SystemAdminOnly".equals(rule) && !user.seed.sysadmin)
                || ("LicensedOnly".equals(rule) && !user.seed.licensed);
        return refused ? 403 : 0;
    }

    private static String rule(AnnotatedElement element) {
        for (String name : new String[]{"UnrestrictedAccess", "AnonymousSiteAccess", "SystemAdminOnly", "AdminOnly", "LicensedOnly"}) {
            if (has(element, name)) {
                return name;
            }
        }
        return null;
    }

    static boolean has(AnnotatedElement element, String simpleName) {
        return Arrays.stream(element.getAnnotations()).map(Annotation::annotationType).anyMatch(t -> t.getSimpleName().equals(simpleName));
    }
}
