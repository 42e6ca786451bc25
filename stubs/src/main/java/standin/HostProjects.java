// Stand-in for Jira's ProjectManager, ProjectService and PermissionManager over the host's projects and the seed's browse groups.
package standin;

import com.atlassian.jira.bc.project.ProjectAction;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Looks projects and categories up in the shared host maps and reduces every permission question
 * to project membership or project administration.
 */
public final class HostProjects implements ProjectManager, ProjectService, PermissionManager {
    @Override
    public Project getProjectObj(Long id) { return id == null ? null : HostJira.projects.get(id); }

    @Override
    public Project getProjectObjByKey(String key) { return HostJira.project(key); }

    @Override
    public Project getProjectObjByKeyIgnoreCase(String key) {
        return HostJira.projects.values().stream().filter(p -> p.getKey().equalsIgnoreCase(key)).findFirst().orElse(null);
    }

    @Override
    public List<Project> getProjectObjects() { return new ArrayList<>(HostJira.projects.values()); }

    @Override
    public List<Project> getProjects() { return getProjectObjects(); }

    @Override
    public Collection<ProjectCategory> getAllProjectCategories() { return new ArrayList<>(HostJira.categories.values()); }

    @Override
    public ProjectCategory getProjectCategory(Long id) { return id == null ? null : HostJira.categories.get(id); }

    @Override
    public ProjectCategory getProjectCategoryForProject(Project project) { return project == null ? null : project.getProjectCategoryObject(); }

    // As in Jira, a project the user may not see is reported as missing.
    @Override
    public GetProjectResult getProjectByKeyForAction(ApplicationUser user, String key, ProjectAction action) {
        ErrorCollection errors = new ErrorCollection();
        Project project = HostJira.project(key);
        if (project == null || !HostJira.member(user, project) && !HostJira.projectAdmin(user, project)) {
            errors.addErrorMessage("No project could be found with key '" + key + "'.");
        } else if (action == ProjectAction.EDIT_PROJECT_CONFIG && !HostJira.projectAdmin(user, project)) {
            errors.addErrorMessage("You do not have permission to administer the project '" + key + "'.");
        }
        return new GetProjectResult(errors, errors.hasAnyErrors() ? null : project);
    }

    @Override
    public boolean hasPermission(ProjectPermissions permission, Project project, ApplicationUser user) {
        // Unlike Jira, which looks each permission up in the project's permission scheme, every
        // permission except project administration is granted here to any project member.
        return permission == ProjectPermissions.ADMINISTER_PROJECTS ? HostJira.projectAdmin(user, project) : HostJira.member(user, project);
    }

    @Override
    public boolean hasPermission(ProjectPermissions permission, Issue issue, ApplicationUser user) {
        return issue != null && hasPermission(permission, issue.getProjectObject(), user);
    }

    // Legacy numeric permissions (the plug-in asks for 15, comment) are the project members' permissions.
    @Override
    public boolean hasPermission(int permissionId, Issue issue, ApplicationUser user) {
        return issue != null && HostJira.member(user, issue.getProjectObject());
    }
}
