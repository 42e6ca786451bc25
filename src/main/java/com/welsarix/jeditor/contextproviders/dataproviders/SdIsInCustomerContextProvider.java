/*
 * Tells client code whether the logged-in user lacks Jira Core application access, as the string
 * "true" or "false", looked up on each call through ComponentAccessor. Any exception during the
 * lookup yields "undefined" instead, so a failed check stays distinct from a negative one.
 */
package com.welsarix.jeditor.contextproviders.dataproviders;

import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.json.marshal.Jsonable;
import com.atlassian.json.marshal.wrapped.JsonableString;
import com.atlassian.webresource.api.data.WebResourceDataProvider;

public class SdIsInCustomerContextProvider implements WebResourceDataProvider {

	@Override
	public Jsonable get() {
        try {
            ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
            ApplicationAuthorizationService applicationAuthorizationService = ComponentAccessor.getComponent(ApplicationAuthorizationService.class);

            final boolean canUseJira = applicationAuthorizationService.canUseApplication(user, ApplicationKeys.CORE);

			// Users without Jira Core access are treated as being in the customer context
			return new JsonableString(Boolean.toString(!canUseJira));
        } catch (Exception ignored) {
            // The exception itself is discarded and nothing is logged.
            return new JsonableString("undefined");
        }
    }
}
