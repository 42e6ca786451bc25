// Stand-in host: Jira's login (HTTP Basic against the seed users) and the request's current user and request.
package standin;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Login implements Filter {
    private static final ThreadLocal<String> USER = new ThreadLocal<>();
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    /** The logged-in user's name, or null for an anonymous caller. */
    public static String current() {
        return USER.get();
    }

    public static void set(String username) {
        USER.set(username);
    }

    public static HttpServletRequest request() {
        return REQUEST.get();
    }

    @Override
    public void init(FilterConfig config) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        String user = null;
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith("Basic ")) {
            String[] pair;
            try {
                pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            } catch (IllegalArgumentException e) {
                pair = new String[0]; // not Base64: refused as a wrong login
            }
            // The seed users' passwords equal their names.
            if (pair.length < 2 || Host.get().seed.user(pair[0]) == null || !pair[0].equals(pair[1])) {
                ((HttpServletResponse) res).setHeader("WWW-Authenticate", "Basic realm=\"jira\"");
                ((HttpServletResponse) res).sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            user = pair[0];
        }
        USER.set(user);
        String name = user;
        // As Jira's login filter: the request names the logged-in user (getRemoteUser).
        HttpServletRequest logged = user == null ? request : new HttpServletRequestWrapper(request) {
            @Override
            public String getRemoteUser() { return name; }
        };
        REQUEST.set(logged);
        try {
            chain.doFilter(logged, res);
        } finally {
            USER.remove();
            REQUEST.remove();
        }
    }
}
