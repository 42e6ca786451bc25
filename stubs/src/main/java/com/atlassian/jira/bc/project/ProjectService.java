// Stand-in for com.atlassian.jira.bc.project.ProjectService: only what this plug-in calls.
package com.atlassian.jira.bc.project;

import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

public interface ProjectService {
    GetProjectResult getProjectByKeyForAction(ApplicationUser user, String key, ProjectAction action);

    class GetProjectResult extends ServiceResultImpl {
        private final Project project;

        public GetProjectResult(ErrorCollection errorCollection, Project project) {
            super(errorCollection);
            this.project = project;
        }

        public Project getProject() { return project; }
    }
}
