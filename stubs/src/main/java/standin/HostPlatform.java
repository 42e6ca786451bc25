// Stand-in host: registers the platform services (users, settings, i18n, events, caches, mail, web, plug-ins) in the registry.
package standin;

import com.atlassian.beehive.ClusterLockService;
import com.atlassian.cache.CacheManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.JiraApplicationContext;
import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.cluster.ClusterMessagingService;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.JiraHome;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.event.mau.MauEventService;
import com.atlassian.jira.issue.fields.rest.json.beans.IssueLinksBeanBuilderFactory;
import com.atlassian.jira.issue.fields.screen.FieldScreenRendererFactory;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.util.AggregateTimeTrackingCalculatorFactory;
import com.atlassian.jira.issue.views.util.IssueViewUtil;
import com.atlassian.jira.issue.views.util.csv.CsvDateFormatter;
import com.atlassian.jira.mail.MailLoggingManager;
import com.atlassian.jira.notification.NotificationFilterManager;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.xsrf.XsrfInvocationChecker;
import com.atlassian.jira.user.UserIssueHistoryManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.mail.queue.MailQueue;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.webresource.api.assembler.PageBuilderService;

public final class HostPlatform {
    private HostPlatform() {
    }

    public static void install(Host host) {
        HostI18n i18n = new HostI18n();
        Services.put(I18nHelper.class, i18n);
        Services.put(I18nResolver.class, i18n);

        HostUsers users = new HostUsers(i18n);
        Services.put(com.atlassian.jira.user.util.UserManager.class, users);
        Services.put(com.atlassian.sal.api.user.UserManager.class, users);
        Services.put(UserUtil.class, users);
        Services.put(GroupManager.class, users);
        Services.put(JiraAuthenticationContext.class, users);
        Services.put(GlobalPermissionManager.class, users);
        Services.put(ApplicationAuthorizationService.class, users);

        HostProperties properties = new HostProperties(host);
        Services.put(HostProperties.class, properties);
        Services.put(ApplicationProperties.class, properties);
        Services.put(JiraHome.class, properties);
        Services.put(FeatureManager.class, properties);

        Services.put(EventPublisher.class, new HostEvents());

        HostCaches caches = new HostCaches();
        Services.put(CacheManager.class, caches);
        Services.put(ClusterLockService.class, caches);
        Services.put(ClusterMessagingService.class, caches);
        Services.put(JiraPropertySetFactory.class, caches);

        HostMail mail = new HostMail(host);
        Services.put(HostMail.class, mail);
        Services.put(MailServerManager.class, mail);
        Services.put(MailQueue.class, mail);
        Services.put(MailLoggingManager.class, mail);
        Services.put(NotificationFilterManager.class, mail);

        HostWeb web = new HostWeb(properties);
        Services.put(HostWeb.class, web);
        Services.put(XsrfInvocationChecker.class, web);
        Services.put(TemplateRenderer.class, web);
        Services.put(PageBuilderService.class, web);
        Services.put(VelocityRequestContextFactory.class, web);
        Services.put(LoginUriProvider.class, web);
        Services.put(DateTimeFormatterFactory.class, web);
        Services.put(DateTimeFormatter.class, web);

        HostPlugins plugins = new HostPlugins(host);
        Services.put(HostPlugins.class, plugins);
        Services.put(PluginAccessor.class, plugins);
        Services.put(PluginController.class, plugins);

        // The licence server refuses every plug-in: a licence manager that holds no licence.
        Services.put(PluginLicenseManager.class, new PluginLicenseManager() { });
        // This monthly-active-user service ignores the project it is given and records nothing,
        // unlike Jira's, which uses it to attribute user activity to an application.
        Services.put(MauEventService.class, project -> { });
        // Services whose members the plug-in never calls.
        Services.put(PluginSettingsFactory.class, new PluginSettingsFactory() { });
        Services.put(BuildUtilsInfo.class, new BuildUtilsInfo() { });
        Services.put(JiraApplicationContext.class, new JiraApplicationContext() { });
        Services.put(JiraDurationUtils.class, new JiraDurationUtils() { });
        Services.put(AggregateTimeTrackingCalculatorFactory.class, new AggregateTimeTrackingCalculatorFactory() { });
        Services.put(CsvDateFormatter.class, new CsvDateFormatter() { });
        Services.put(IssueViewUtil.class, new IssueViewUtil() { });
        Services.put(FieldVisibilityManager.class, new FieldVisibilityManager() { });
        Services.put(FieldScreenRendererFactory.class, new FieldScreenRendererFactory() { });
        Services.put(IssueLinksBeanBuilderFactory.class, new IssueLinksBeanBuilderFactory() { });
        Services.put(UserIssueHistoryManager.class, new UserIssueHistoryManager() { });
        Services.put(SearchProvider.class, new SearchProvider() { });
    }
}
