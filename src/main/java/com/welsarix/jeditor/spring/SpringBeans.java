/*
 * Declares the plugin's Spring wiring: it pulls host services out of the OSGi registry, builds the
 * Active Objects storage services on the shared ActiveObjects bean, layers caches and managers
 * over those services, and assembles listeners, mail handlers and helpers from them. Data flows
 * upward in that order, from imported host services to storage services, then to caches, then to
 * managers and the components that consume them. Spring resolves every @Bean parameter by type, so
 * a bean may be declared below the beans that use it. Seven caches and the global configuration
 * handler are also published back to the OSGi registry under their interfaces.
 */
package com.welsarix.jeditor.spring;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.TransactionalAnnotationProcessor;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.JiraApplicationContext;
import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.attachment.AttachmentService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.cluster.ClusterMessagingService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.AttachmentConfigManager;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.entity.property.JsonEntityPropertyManager;
import com.atlassian.jira.event.mau.MauEventService;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.rest.json.beans.IssueLinksBeanBuilderFactory;
import com.atlassian.jira.issue.fields.screen.FieldScreenRendererFactory;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.search.SearchProviderFactory;
import com.atlassian.jira.issue.util.AggregateTimeTrackingCalculatorFactory;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.issue.views.util.IssueViewUtil;
import com.atlassian.jira.issue.views.util.csv.CsvDateFormatter;
import com.atlassian.jira.mail.MailLoggingManager;
import com.atlassian.jira.notification.NotificationFilterManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.xsrf.XsrfInvocationChecker;
import com.atlassian.jira.service.util.handler.MessageUserProcessor;
import com.atlassian.jira.user.UserIssueHistoryManager;
import com.atlassian.jira.util.BuildUtilsInfo;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.component.TableLayoutFactory;
import com.atlassian.mail.queue.MailQueue;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugins.osgi.javaconfig.ExportOptions;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.botronsoft.cmj.spi.configuration.global.GlobalConfigurationHandler;
import com.welsarix.jeditor.ao.AttachFromMailService;
import com.welsarix.jeditor.ao.AttachFromMailServiceImpl;
import com.welsarix.jeditor.ao.DynamicFormService;
import com.welsarix.jeditor.ao.DynamicFormServiceImpl;
import com.welsarix.jeditor.ao.SdPrepService;
import com.welsarix.jeditor.ao.SdPrepServiceImpl;
import com.welsarix.jeditor.ao.configuration.advanced.AdvancedService;
import com.welsarix.jeditor.ao.configuration.advanced.AdvancedServiceImpl;
import com.welsarix.jeditor.ao.configuration.dropdowns.DropdownsService;
import com.welsarix.jeditor.ao.configuration.dropdowns.DropdownsServiceImpl;
import com.welsarix.jeditor.ao.configuration.pastefilter.PasteFilterService;
import com.welsarix.jeditor.ao.configuration.pastefilter.PasteFilterServiceImpl;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettingsService;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettingsServiceImpl;
import com.welsarix.jeditor.ao.configuration.settings.SettingsService;
import com.welsarix.jeditor.ao.configuration.settings.SettingsServiceImpl;
import com.welsarix.jeditor.ao.configuration.toolbar.ToolbarService;
import com.welsarix.jeditor.ao.configuration.toolbar.ToolbarServiceImpl;
import com.welsarix.jeditor.ao.misc.ImageTokenService;
import com.welsarix.jeditor.ao.misc.ImageTokenServiceImpl;
import com.welsarix.jeditor.ao.projectsettings.template.TemplateService;
import com.welsarix.jeditor.ao.projectsettings.template.TemplateServiceImpl;
import com.welsarix.jeditor.ao.projectsettings.templateorder.TemplateOrderService;
import com.welsarix.jeditor.ao.projectsettings.templateorder.TemplateOrderServiceImpl;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentCommentService;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentCommentServiceImpl;
import com.welsarix.jeditor.ao.servicedesk.scheme.SchemeService;
import com.welsarix.jeditor.ao.servicedesk.scheme.SchemeServiceImpl;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettingsService;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettingsServiceImpl;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettingsService;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettingsServiceImpl;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbarService;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbarServiceImpl;
import com.welsarix.jeditor.export.csv.common.CsvExporter;
import com.welsarix.jeditor.export.csv.common.CsvExporterImpl;
import com.welsarix.jeditor.factories.CommonCache;
import com.welsarix.jeditor.factories.CommonCacheImpl;
import com.welsarix.jeditor.factories.ImageTokenCache;
import com.welsarix.jeditor.factories.ImageTokenCacheImpl;
import com.welsarix.jeditor.factories.ProjectSettingsCache;
import com.welsarix.jeditor.factories.ProjectSettingsCacheImpl;
import com.welsarix.jeditor.factories.ProjectsCache;
import com.welsarix.jeditor.factories.ProjectsCacheImpl;
import com.welsarix.jeditor.factories.SDCache;
import com.welsarix.jeditor.factories.SDCacheImpl;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.factories.SecuritySettingsCacheImpl;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.factories.SettingsCacheImpl;
import com.welsarix.jeditor.listeners.CacheListener;
import com.welsarix.jeditor.listeners.IssueEventListener;
import com.welsarix.jeditor.listeners.ProjectListener;
import com.welsarix.jeditor.mail_handler.JEditorCommentOnlyHandler;
import com.welsarix.jeditor.mail_handler.JEditorCreateOrCommentHandler;
import com.welsarix.jeditor.managers.AdvancedManager;
import com.welsarix.jeditor.managers.AdvancedManagerImpl;
import com.welsarix.jeditor.managers.ImageTokenManager;
import com.welsarix.jeditor.managers.ImageTokenManagerImpl;
import com.welsarix.jeditor.managers.PasteFilterManager;
import com.welsarix.jeditor.managers.PasteFilterManagerImpl;
import com.welsarix.jeditor.managers.SecurityManagerImpl;
import com.welsarix.jeditor.managers.SettingsManager;
import com.welsarix.jeditor.managers.SettingsManagerImpl;
import com.welsarix.jeditor.managers.ToolbarManager;
import com.welsarix.jeditor.managers.ToolbarManagerImpl;
import com.welsarix.jeditor.mention.EmailMentionedUsers;
import com.welsarix.jeditor.mention.MentionFinder;
import com.welsarix.jeditor.mention.MentionFinderImpl;
import com.welsarix.jeditor.mention.MentionService;
import com.welsarix.jeditor.mention.MentionServiceImpl;
import com.welsarix.jeditor.messenger.ClusterMessenger;
import com.welsarix.jeditor.messenger.ClusterMessengerImpl;
import com.welsarix.jeditor.prepopulation.PrepData;
import com.welsarix.jeditor.project_service.ProjectCategoryProvider;
import com.welsarix.jeditor.project_service.ProjectCategoryProviderImpl;
import com.welsarix.jeditor.settings.integrations.cmj.JeditorGlobalConfigurationHandler;

import org.osgi.framework.ServiceRegistration;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.exportOsgiService;
import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.importOsgiService;

@Configuration
public class SpringBeans
{
    // external services

    @Bean
    public UserManager salUserManager()
    {
        // Each import call like this one yields the host's OSGi-registered implementation of the
        // interface as a bean Spring can inject by type into the plugin beans below; the plugin
        // never constructs these objects itself.
        return importOsgiService( UserManager.class );
    }

    @Bean
    public JiraAuthenticationContext authenticationContext()
    {
        return importOsgiService( JiraAuthenticationContext.class );
    }

    @Bean
    public ApplicationAuthorizationService applicationAuthorizationService()
    {
        return importOsgiService( ApplicationAuthorizationService.class );
    }

    @Bean
    public VelocityRequestContextFactory velocityRequestContextFactory()
    {
        return importOsgiService( VelocityRequestContextFactory.class );
    }

    @Bean
    public XsrfInvocationChecker xsrfInvocationChecker()
    {
        return importOsgiService( XsrfInvocationChecker.class );
    }

    @Bean
    public FeatureManager featureManager()
    {
        return importOsgiService( FeatureManager.class );
    }

    @Bean
    public AttachmentService attachmentService()
    {
        return importOsgiService( AttachmentService.class );
    }

    @Bean
    public PluginSettingsFactory pluginSettingsFactory()
    {
        return importOsgiService( PluginSettingsFactory.class );
    }

    @Bean
    public PluginAccessor pluginAccessor()
    {
        return importOsgiService( PluginAccessor.class );
    }

    @Bean
    public PluginController pluginController()
    {
        return importOsgiService( PluginController.class );
    }

    @Bean
    public ApplicationProperties applicationProperties()
    {
        // ApplicationProperties reaches both mail handlers as this one instance.
        return importOsgiService( ApplicationProperties.class );
    }

    @Bean
    public TemplateRenderer templateRenderer()
    {
        return importOsgiService( TemplateRenderer.class );
    }

    @Bean
    public PageBuilderService pageBuilderService()
    {
        return importOsgiService( PageBuilderService.class );
    }

    @Bean
    public ProjectService projectService()
    {
        return importOsgiService( ProjectService.class );
    }

    @Bean
    public LoginUriProvider loginUriProvider()
    {
        return importOsgiService( LoginUriProvider.class );
    }

    @Bean
    public I18nResolver i18nResolver()
    {
        return importOsgiService( I18nResolver.class );
    }

    @Bean
    public EventPublisher eventPublisher()
    {
        // EventPublisher is a parameter of five beans here: the issue event listener, both
        // project-related listeners, the mention email component and the mention service.
        return importOsgiService( EventPublisher.class );
    }

    @Bean
    public PluginLicenseManager pluginLicenseManager()
    {
        return importOsgiService( PluginLicenseManager.class );
    }

    @Bean
    public ActiveObjects activeObjects()
    {
        // This is the only ActiveObjects bean in this class: every storage service below receives
        // this one instance, whatever name its method parameter uses, because Spring resolves the
        // parameter by type when a single candidate exists.
        return importOsgiService( ActiveObjects.class );
    }

    @Bean
    public ProjectManager projectManager()
    {
        // Shared by projectsCache and projectCategoryProvider, so both read projects through the
        // same host manager.
        return importOsgiService( ProjectManager.class );
    }

    @Bean
    public IssueService issueService()
    {
        return importOsgiService( IssueService.class );
    }

    @Bean
    public IssueManager issueManager()
    {
        return importOsgiService( IssueManager.class );
    }

    @Bean
    public CommentManager commentManager()
    {
        return importOsgiService( CommentManager.class );
    }

    @Bean
    public CustomFieldManager customFieldManager()
    {
        // CustomFieldManager is passed to both issueEventListener and mentionService.
        return importOsgiService( CustomFieldManager.class );
    }

    @Bean
    public FieldManager fieldManager()
    {
        return importOsgiService( FieldManager.class );
    }

    @Bean
    public IssueTypeManager issueTypeManager()
    {
        return importOsgiService( IssueTypeManager.class );
    }

    @Bean
    public GroupManager groupManager()
    {
        return importOsgiService( GroupManager.class );
    }

    @Bean
    public NotificationSchemeManager notificationSchemeManager()
    {
        return importOsgiService( NotificationSchemeManager.class );
    }

    @Bean
    public IssueLinkService issueLinkService()
    {
        // Consumed only by issueEventListener in this class.
        return importOsgiService( IssueLinkService.class );
    }


    @Bean
    public AttachmentManager attachmentManager()
    {
        return importOsgiService( AttachmentManager.class );
    }

    @Bean
    public AttachmentConfigManager attachmentConfigManager()
    {
        return importOsgiService( AttachmentConfigManager.class );
    }


    @Bean
    public PermissionManager permissionManager()
    {
        // PermissionManager is injected into both mail handlers and the mention service; all three
        // work through the same host instance.
        return importOsgiService( PermissionManager.class );
    }

    @Bean
    public GlobalPermissionManager globalPermissionManager()
    {
        // mentionService is the only consumer of this bean here.
        return importOsgiService( GlobalPermissionManager.class );
    }

    @Bean
    public ChangeHistoryManager changeHistoryManager()
    {
        // Passed only to mentionService.
        return importOsgiService( ChangeHistoryManager.class );
    }

    @Bean
    public ClusterMessagingService clusterMessagingService()
    {
        // Consumed only by clusterMessenger, whose result projectListener receives.
        return importOsgiService( ClusterMessagingService.class );
    }

    @Bean
    public ConstantsManager constantsManager()
    {
        // prepData is the only bean here that takes ConstantsManager.
        return importOsgiService( ConstantsManager.class );
    }

    @Bean
    public MailQueue mailQueue()
    {
        // MailQueue, RendererManager, MailServerManager and NotificationFilterManager are all
        // consumed by emailMentionedUsers.
        return importOsgiService( MailQueue.class );
    }

    @Bean
    public RendererManager rendererManager()
    {
        return importOsgiService( RendererManager.class );
    }

    @Bean
    public MailServerManager mailServerManager()
    {
        return importOsgiService( MailServerManager.class );
    }

    @Bean
    public NotificationFilterManager notificationFilterManager()
    {
        return importOsgiService( NotificationFilterManager.class );
    }

    @Bean
    public IssueUpdater issueUpdater()
    {
        // IssueUpdater is a parameter of both mail handlers.
        return importOsgiService( IssueUpdater.class );
    }

    @Bean
    public JiraApplicationContext jiraApplicationContext()
    {
        // JiraApplicationContext, MailLoggingManager and MessageUserProcessor are each handed to
        // both mail handlers as the same instances.
        return importOsgiService( JiraApplicationContext.class );
    }

    @Bean
    public MailLoggingManager mailLoggingManager()
    {
        return importOsgiService( MailLoggingManager.class );
    }

    @Bean
    public MessageUserProcessor messageUserProcessor()
    {
        return importOsgiService( MessageUserProcessor.class );
    }

    @Bean
    public JsonEntityPropertyManager jsonEntityPropertyManager()
    {
        return importOsgiService( JsonEntityPropertyManager.class );
    }

    // active objects

    @Bean
    public TransactionalAnnotationProcessor txProcessor(ActiveObjects activeObjects)
    {
        // Registers the Active Objects processor that Spring runs over other beans after they are
        // constructed, wrapping those whose types carry the Active Objects @Transactional
        // annotation so their calls run inside a transaction; without this bean that annotation
        // has no effect in this context.
        return new TransactionalAnnotationProcessor(activeObjects);
    }

    @Bean
    public SettingsService settingsService(ActiveObjects activeObjects)
    {
        // Seventeen storage services follow, each built from the ActiveObjects bean alone; no
        // cache or manager in this class receives ActiveObjects directly, only these services.
        return new SettingsServiceImpl(activeObjects);
    }

    @Bean
    public SecuritySettingsService securitySettingsService(ActiveObjects activeObjects)
    {
        return new SecuritySettingsServiceImpl(activeObjects);
    }

    @Bean
    public AttachFromMailService attachFromMailService(ActiveObjects activeObjects)
    {
        // AttachFromMailService is passed to both mail handlers.
        return new AttachFromMailServiceImpl(activeObjects);
    }

    @Bean
    public SdPrepService sdPrepService(ActiveObjects activeObjects)
    {
        return new SdPrepServiceImpl(activeObjects);
    }

    @Bean
    public TemplateService templateService(ActiveObjects activeObjects)
    {
        // TemplateService feeds both projectSettingsCache and issueEventListener.
        return new TemplateServiceImpl(activeObjects);
    }

    @Bean
    public TemplateOrderService templateOrderService(ActiveObjects templateActiveObjects)
    {
        // The parameter name templateActiveObjects does not select a separate store; the single
        // ActiveObjects bean is injected here, and the same holds for every differently named
        // ActiveObjects parameter down to imageTokenService.
        return new TemplateOrderServiceImpl(templateActiveObjects);
    }

    @Bean
    public ToolbarService toolbarService(ActiveObjects toolbarActiveObjects)
    {
        // Used three times below: inside commonCache, by toolbarManager beside that cache, and by
        // the global configuration handler.
        return new ToolbarServiceImpl(toolbarActiveObjects);
    }

    @Bean
    public DropdownsService dropdownsService(ActiveObjects dropdownsActiveObjects)
    {
        // Feeds commonCache and the global configuration handler.
        return new DropdownsServiceImpl(dropdownsActiveObjects);
    }

    @Bean
    public AdvancedService advancedService(ActiveObjects advancedActiveObjects)
    {
        // Feeds commonCache and advancedManager.
        return new AdvancedServiceImpl(advancedActiveObjects);
    }

    @Bean
    public PasteFilterService pasteFilterService(ActiveObjects pasteFilterObjects)
    {
        // Feeds commonCache and pasteFilterManager.
        return new PasteFilterServiceImpl(pasteFilterObjects);
    }

    @Bean
    public SchemeService schemeService(ActiveObjects schemeObjects)
    {
        // SchemeService, the service desk toolbar service and the agent comment service all flow
        // into sdCache.
        return new SchemeServiceImpl(schemeObjects);
    }

    @Bean
    public SdToolbarService sdToolbarService(ActiveObjects sdToolbarObjects)
    {
        return new SdToolbarServiceImpl(sdToolbarObjects);
    }

    @Bean
    public AgentCommentService agentCommentService(ActiveObjects agentCommentObjects)
    {
        return new AgentCommentServiceImpl(agentCommentObjects);
    }

    @Bean
    public SdSettingsService sdSettingsService(ActiveObjects sdSettingsObjects)
    {
        // Consumed by sdCache and by the global configuration handler.
        return new SdSettingsServiceImpl(sdSettingsObjects);
    }

    @Bean
    public SdSecuritySettingsService sdSecuritySettingsService(ActiveObjects sdSecuritySettingsObjects)
    {
        // Combined with the regular security settings service in both securitySettingsCache and
        // securityManager.
        return new SdSecuritySettingsServiceImpl(sdSecuritySettingsObjects);
    }

    @Bean
    public DynamicFormService dynamicFormService(ActiveObjects dynamicFormActiveObjects)
    {
        return new DynamicFormServiceImpl(dynamicFormActiveObjects);
    }

    @Bean
    public ImageTokenService imageTokenService(ActiveObjects imageTokenActiveObjects)
    {
        // Feeds imageTokenCache and imageTokenManager.
        return new ImageTokenServiceImpl(imageTokenActiveObjects);
    }

    // plugin defined services

    @Bean
    public SettingsCache settingsCache(SettingsService settingsService)
    {
        // Each cache is created once and then used in two roles: injected into managers or
        // components here, and published to OSGi by the export bean that follows it.
        return new SettingsCacheImpl(settingsService);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportSettingsCacheService(SettingsCache settingsCache)
    {
        // Returns a factory bean rather than a registration; Spring uses the factory to register
        // settingsCache in the OSGi registry under the SettingsCache interface named in the
        // options, so lookups must use that interface.
        return exportOsgiService(settingsCache, ExportOptions.as(SettingsCache.class));
    }

    @Bean
    public CommonCache commonCache(DropdownsService dropdownsService,
                                   ToolbarService toolbarService,
                                   AdvancedService advancedService,
                                   PasteFilterService pasteFilterService)
    {
        // CommonCache aggregates four configuration services (dropdowns, toolbar, advanced and
        // paste filter), and the same instance is handed to the toolbar, advanced and paste filter
        // managers and to the global configuration handler, so they all share its state.
        return new CommonCacheImpl(dropdownsService, toolbarService, advancedService, pasteFilterService);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportCommonCacheService(CommonCache commonCache)
    {
        return exportOsgiService(commonCache, ExportOptions.as(CommonCache.class));
    }

    @Bean
    public SecuritySettingsCache securitySettingsCache(SecuritySettingsService securitySettingsService,
                                                       SdSecuritySettingsService sdSecuritySettingsService)
    {
        // Combines the regular and service desk security services into one cache; securityManager
        // later receives the same two services together with this cache.
        return new SecuritySettingsCacheImpl(securitySettingsService, sdSecuritySettingsService);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportSecuritySettingsCacheService(SecuritySettingsCache securitySettings)
    {
        return exportOsgiService(securitySettings, ExportOptions.as(SecuritySettingsCache.class));
    }

    @Bean
    public ImageTokenCache imageTokenCache(ImageTokenService imageTokenService)
    {
        // imageTokenManager pairs this cache with the same ImageTokenService it was built from.
        return new ImageTokenCacheImpl(imageTokenService);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportImageTokenCacheService(ImageTokenCache imageTokenCache)
    {
        return exportOsgiService(imageTokenCache, ExportOptions.as(ImageTokenCache.class));
    }

    @Bean
    public SDCache sdCache(SdToolbarService sdToolbarService,
                           SchemeService schemeService,
                           AgentCommentService agentCommentService,
                           SdSettingsService settingsService)
    {
        // The parameter named settingsService has type SdSettingsService, so Spring injects the
        // service desk settings service here, not the SettingsService bean; resolution goes by
        // type, not by parameter name.
        return new SDCacheImpl(sdToolbarService, schemeService, agentCommentService, settingsService);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportSdCacheService(SDCache sdCache)
    {
        return exportOsgiService(sdCache, ExportOptions.as(SDCache.class));
    }

    @Bean
    public ProjectSettingsCache projectSettingsCache(TemplateService templateService, TemplateOrderService orderService)
    {
        // orderService is the TemplateOrderService bean, so this cache is built from both the
        // template and the template order storage services.
        return new ProjectSettingsCacheImpl(templateService, orderService);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportProjectSettingsCacheService(ProjectSettingsCache projectSettingsCache)
    {
        return exportOsgiService(projectSettingsCache, ExportOptions.as(ProjectSettingsCache.class));
    }

    @Bean
    public ProjectsCache projectsCache(ProjectManager projectManager)
    {
        // Unlike the other six caches, this one is built on the host ProjectManager instead of a
        // storage service; projectListener receives it together with the cluster messenger.
        return new ProjectsCacheImpl(projectManager);
    }

    @Bean
    public FactoryBean<ServiceRegistration> exportProjectsCacheService(ProjectsCache projectsCache)
    {
        return exportOsgiService(projectsCache, ExportOptions.as(ProjectsCache.class));
    }

    @Bean
    public SettingsManager settingsManager(SettingsService service, SettingsCache cache)
    {
        // The manager receives both the storage service and the cache that was built from that
        // same service, so both routes reach one SettingsService instance.
        return new SettingsManagerImpl(service, cache);
    }

    /**
     * The return type is written fully qualified because the bare name SecurityManager would
     * resolve to java.lang.SecurityManager, which every Java file imports implicitly; the same
     * qualification is used for the parameter of jeditorGlobalConfigurationHandler.
     */
    @Bean
    public com.welsarix.jeditor.managers.SecurityManager securityManager(SecuritySettingsService settingsService,
                                           SdSecuritySettingsService sdSettingsService,
                                           SecuritySettingsCache settingsCache)
    {
        return new SecurityManagerImpl(settingsService, sdSettingsService, settingsCache);
    }

    @Bean
    public ToolbarManager toolbarManager(ToolbarService service, CommonCache cache)
    {
        return new ToolbarManagerImpl(service, cache);
    }

    @Bean
    public AdvancedManager advancedManager(AdvancedService service, CommonCache cache)
    {
        return new AdvancedManagerImpl(service, cache);
    }

    @Bean
    PasteFilterManager pasteFilterManager(CommonCache commonCache, PasteFilterService pasteFilterService)
    {
        return new PasteFilterManagerImpl(commonCache, pasteFilterService);
    }

    @Bean
    public ImageTokenManager imageTokenManager(ImageTokenService tokenService, ImageTokenCache tokenCache)
    {
        return new ImageTokenManagerImpl(tokenService, tokenCache);
    }

    // spring managed components

    @Bean
    public JEditorCreateOrCommentHandler jeditorCreateOrCommentHandler(PermissionManager permissionManager,
                                                                       IssueUpdater issueUpdater,
                                                                       ApplicationProperties applicationProperties,
                                                                       JiraApplicationContext jiraApplicationContext,
                                                                       MailLoggingManager mailLoggingManager,
                                                                       MessageUserProcessor messageUserProcessor,
                                                                       PluginSettingsFactory pluginSettingsFactory,
                                                                       AttachFromMailService attachFromMailService)
    {
        // Both mail handlers receive the same eight beans, but each constructor takes them in its
        // own order; this one begins with PermissionManager while the comment-only handler begins
        // with ApplicationProperties. The eight types all differ, so a mismatched order fails to
        // compile instead of swapping values.
        return new JEditorCreateOrCommentHandler(permissionManager,
                                                 issueUpdater,
                                                 applicationProperties,
                                                 jiraApplicationContext,
                                                 mailLoggingManager,
                                                 messageUserProcessor,
                                                 pluginSettingsFactory,
                                                 attachFromMailService);
    }

    @Bean
    public JEditorCommentOnlyHandler jeditorCommentOnlyHandler(ApplicationProperties applicationProperties,
                                                               JiraApplicationContext jiraApplicationContext,
                                                               MailLoggingManager mailLoggingManager,
                                                               MessageUserProcessor messageUserProcessor,
                                                               PermissionManager permissionManager,
                                                               PluginSettingsFactory pluginSettingsFactory,
                                                               AttachFromMailService attachFromMailService,
                                                               IssueUpdater issueUpdater)
    {
        // PluginSettingsFactory and AttachFromMailService reach both handlers as the same
        // singletons, so both handlers work through one instance of each.
        return new JEditorCommentOnlyHandler(applicationProperties,
                                             jiraApplicationContext,
                                             mailLoggingManager,
                                             messageUserProcessor,
                                             permissionManager,
                                             pluginSettingsFactory,
                                             attachFromMailService,
                                             issueUpdater);
    }

    @Bean
    public IssueEventListener issueEventListener(CommentManager commentManager,
                                                 IssueService issueService,
                                                 IssueManager issueManager,
                                                 EventPublisher eventPublisher,
                                                 CustomFieldManager customFieldManager,
                                                 MentionService mentionService,
                                                 NotificationSchemeManager notificationSchemeManager,
                                                 IssueLinkService issueLinkService,
                                                 AttachmentManager attachmentManager,
                                                 SettingsCache settingsCache,
                                                 TemplateService templateService,
                                                 AdvancedManager advancedManager)
    {
        // IssueEventListener draws on twelve beans from every layer: host managers, the mention
        // service, the settings cache, the template storage service and the advanced manager.
        // MentionService is declared further down; Spring creates it first because it is a
        // parameter here.
        return new IssueEventListener(commentManager,
                                      issueService,
                                      issueManager,
                                      eventPublisher,
                                      customFieldManager,
                                      mentionService,
                                      notificationSchemeManager,
                                      issueLinkService,
                                      attachmentManager,
                                      settingsCache,
                                      templateService,
                                      advancedManager);
    }

    @Bean
    public CacheListener cacheListener(EventPublisher eventPublisher,
                                       ProjectCategoryProvider projectCategoryProvider)
    {
        // CacheListener and ProjectListener share one ProjectCategoryProvider and one
        // EventPublisher.
        return new CacheListener(eventPublisher, projectCategoryProvider);
    }

    @Bean
    public ProjectListener projectListener(EventPublisher eventPublisher,
                                           ProjectCategoryProvider projectCategoryProvider,
                                           ProjectsCache projectsCache,
                                           ClusterMessenger clusterMessenger)
    {
        // ClusterMessenger is declared further down and is created before this listener because it
        // is a parameter here.
        return new ProjectListener(eventPublisher, projectCategoryProvider, projectsCache, clusterMessenger);
    }

    @Bean
    public EmailMentionedUsers emailMentionedUsers(EventPublisher eventPublisher,
                                                   MailQueue mailQueue,
                                                   RendererManager rendererManager,
                                                   MailServerManager mailServerManager,
                                                   AdvancedManager advancedManager,
                                                   NotificationFilterManager notificationFilterManager)
    {
        // AdvancedManager is the same instance issueEventListener receives, so both go through one
        // manager backed by the shared CommonCache.
        return new EmailMentionedUsers(eventPublisher,
                                       mailQueue,
                                       rendererManager,
                                       mailServerManager,
                                       advancedManager,
                                       notificationFilterManager);
    }

    @Bean
    public ProjectCategoryProvider projectCategoryProvider(ProjectManager projectManager)
    {
        // Built on the same ProjectManager bean as projectsCache.
        return new ProjectCategoryProviderImpl(projectManager);
    }

    @Bean
    public JeditorGlobalConfigurationHandler jeditorGlobalConfigurationHandler(SettingsManager settingsManager,
                                                                               com.welsarix.jeditor.managers.SecurityManager securityManager,
                                                                               ToolbarService toolbarService,
                                                                               DropdownsService dropdownsService,
                                                                               SdToolbarService sdToolbarService,
                                                                               SdSettingsService sdSettingsService,
                                                                               CommonCache commonCache,
                                                                               SDCache sdCache)
    {
        // The handler receives managers for settings and security, raw storage services for
        // toolbar, dropdowns, service desk toolbar and service desk settings, and the shared
        // CommonCache and SDCache, so it works on the same cache instances the managers and the
        // OSGi exports hold.
        return new JeditorGlobalConfigurationHandler(settingsManager, securityManager, toolbarService, dropdownsService,
                                                     sdToolbarService, sdSettingsService, commonCache, sdCache);
    }

    /**
     * Unlike the seven cache exports, which register under the plugin's own interfaces, this one
     * registers under a type from an external SPI package, so it is found only as a
     * GlobalConfigurationHandler.
     */
    @Bean
    public FactoryBean<ServiceRegistration> exportGlobalConfigurationHandler(JeditorGlobalConfigurationHandler handler)
    {
        // The configuration manager app finds the handler by this interface.
        return exportOsgiService(handler, ExportOptions.as(GlobalConfigurationHandler.class));
    }

    @Bean
    public MentionFinder mentionFinder()
    {
        // MentionFinder needs no dependencies; mentionService is its only consumer in this class.
        return new MentionFinderImpl();
    }

    @Bean
    public MentionService mentionService(MentionFinder mentionFinder,
                                         PermissionManager permissionManager,
                                         GlobalPermissionManager globalPermissionManager,
                                         EventPublisher eventPublisher,
                                         ChangeHistoryManager changeHistoryManager,
                                         CustomFieldManager customFieldManager)
    {
        // Consumed by issueEventListener; it receives the finder plus both permission managers,
        // the event publisher, change history and custom field managers.
        return new MentionServiceImpl(mentionFinder,
                                      permissionManager,
                                      globalPermissionManager,
                                      eventPublisher,
                                      changeHistoryManager,
                                      customFieldManager);
    }

    @Bean
    public ClusterMessenger clusterMessenger(ClusterMessagingService clusterMessagingService)
    {
        // The single ClusterMessenger bean, built on the host ClusterMessagingService;
        // projectListener is its consumer here.
        return new ClusterMessengerImpl(clusterMessagingService);
    }

    @Bean
    public PrepData prepData(ConstantsManager constantsManager)
    {
        // Built only from ConstantsManager.
        return new PrepData(constantsManager);
    }

    @Bean
    public CsvExporter csvExporter()
    {
        // Takes no constructor dependencies.
        return new CsvExporterImpl();
    }

    @Bean
    public DateTimeFormatterFactory dateTimeFormatterFactory()
    {
        // The imports from here to the end follow the same pattern as the first block; none of
        // them is a parameter of any bean method in this class, and they are available to other
        // components of the same Spring context by type.
        return importOsgiService( DateTimeFormatterFactory.class );
    }

    @Bean
    public DateTimeFormatter dateTimeFormatter()
    {
        // DateTimeFormatter is imported as its own bean beside its factory, so an injection point
        // can take either.
        return importOsgiService( DateTimeFormatter.class );
    }

    @Bean
    public FieldVisibilityManager fieldVisibilityManager()
    {
        return importOsgiService( FieldVisibilityManager.class );
    }

    @Bean
    public JiraDurationUtils jiraDurationUtils()
    {
        return importOsgiService( JiraDurationUtils.class );
    }

    @Bean
    public AggregateTimeTrackingCalculatorFactory aggregateTimeTrackingCalculatorFactory()
    {
        return importOsgiService( AggregateTimeTrackingCalculatorFactory.class );
    }

    @Bean
    public IssueViewUtil issueViewUtil()
    {
        return importOsgiService( IssueViewUtil.class );
    }

    @Bean
    public FieldScreenRendererFactory fieldScreenRendererFactory()
    {
        return importOsgiService( FieldScreenRendererFactory.class );
    }

    @Bean
    public UserIssueHistoryManager historyManager()
    {
        // The bean id is historyManager rather than a name derived from the type, since ids come
        // from method names.
        return importOsgiService( UserIssueHistoryManager.class );
    }

    @Bean
    public CsvDateFormatter csvDateFormatter()
    {
        return importOsgiService( CsvDateFormatter.class );
    }

    @Bean
    public IssueLinksBeanBuilderFactory issueLinkBeanBuilderFactory()
    {
        // The bean id issueLinkBeanBuilderFactory, with a singular Link, differs from the type
        // name IssueLinksBeanBuilderFactory; injection by type is unaffected.
        return importOsgiService( IssueLinksBeanBuilderFactory.class );
    }

    @Bean
    public SearchProviderFactory searchProviderFactory()
    {
        return importOsgiService( SearchProviderFactory.class );
    }

    @Bean
    public IssueFactory issueFactory()
    {
        return importOsgiService( IssueFactory.class );
    }

    @Bean
    public SearchProvider searchProvider()
    {
        // SearchProvider is imported directly as well as through SearchProviderFactory, so each is
        // a separate bean.
        return importOsgiService( SearchProvider.class );
    }

    @Bean
    public SearchService searchService()
    {
        return importOsgiService( SearchService.class );
    }

    @Bean
    public BuildUtilsInfo buildUtilsInfo()
    {
        return importOsgiService( BuildUtilsInfo.class );
    }

    @Bean
    public FieldLayoutManager fieldLayoutManager()
    {
        return importOsgiService( FieldLayoutManager.class );
    }

    @Bean
    public MauEventService mauEventService()
    {
        return importOsgiService( MauEventService.class );
    }

    @Bean
    public TableLayoutFactory tableLayoutFactory()
    {
        // Adding a bean method for a type already declared in this class would give Spring two
        // candidates and break by-type injection for that type, unless one is marked primary or
        // the parameter name matches a bean id.
        return importOsgiService( TableLayoutFactory.class );
    }
}
