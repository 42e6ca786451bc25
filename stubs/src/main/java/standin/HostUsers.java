// Stand-in for Jira's and SAL's user services (user lookup, groups, logged-in user, global permissions, licences) over the seed users.
package standin;

import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.I18nHelper;

import javax.servlet.http.HttpServletRequest;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Answers user, group and permission questions from the seed users' fields rather than from Jira's
 * group and permission configuration.
 */
public final class HostUsers implements com.atlassian.jira.user.util.UserManager, com.atlassian.sal.api.user.UserManager, UserUtil,
        GroupManager, JiraAuthenticationContext, GlobalPermissionManager, ApplicationAuthorizationService {
    private final I18nHelper i18n;

    public HostUsers(I18nHelper i18n) {
        this.i18n = i18n;
    }

    @Override
    public ApplicationUser getUserByName(String userName) { return HostUser.byName(userName); }

    @Override
    public ApplicationUser getUserByKey(String userKey) { return HostUser.byName(userKey); }

    // The login filter has already read this request's user.
    @Override
    public String getRemoteUsername(HttpServletRequest request) { return Login.current(); }

    @Override
    public SortedSet<String> getGroupNamesForUser(String userName) {
        HostUser user = HostUser.byName(userName);
        return user == null ? new TreeSet<>() : new TreeSet<>(user.seed.groups);
    }

    @Override
    public ApplicationUser getLoggedInUser() { return HostUser.current(); }

    @Override
    public boolean isLoggedInUser() { return getLoggedInUser() != null; }

    @Override
    public I18nHelper getI18nHelper() { return i18n; }

    // System admins from the seed flag; browsing users (the user picker) for every licensed user and admin.
    @Override
    public boolean hasPermission(GlobalPermissionKey permission, ApplicationUser user) {
        HostUser known = user == null ? null : HostUser.byName(user.getName());
        if (known == null) return false;
        return permission == GlobalPermissionKey.SYSTEM_ADMIN ? known.seed.sysadmin : known.seed.licensed || known.seed.admin;
    }

    @Override
    public boolean canUseApplication(ApplicationUser user, String applicationKey) {
        // The application key is ignored, so a licensed user may use every application, whereas
        // Jira checks the licence for the named application.
        HostUser known = user == null ? null : HostUser.byName(user.getName());
        return known != null && known.seed.licensed;
    }
}
