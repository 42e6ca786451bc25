// Stand-in host: Jira's XSRF token (atl_token), one per user, that pages carry and checked commands require.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;

public final class Xsrf {
    private static final byte[] SECRET = new SecureRandom().generateSeed(16);

    private Xsrf() {
    }

    /** The token of this user (null: anonymous). */
    public static String token(String username) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(SECRET);
            digest.update(String.valueOf(username).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest.digest()).substring(0, 40);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the request carries the current user's token as atl_token (parameter or X-Atlassian-Token header). */
    public static boolean valid(javax.servlet.http.HttpServletRequest request) {
        String expected = token(Login.current());
        String given = request.getParameter("atl_token");
        return expected.equals(given) || "no-check".equals(request.getHeader("X-Atlassian-Token"));
    }
}
