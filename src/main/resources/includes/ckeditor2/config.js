// Editor configuration. The server writes the settings and the project categories over the two marker lines.
//Print_settings_here
//Print_projects_here
CKEDITOR.editorConfig = function (config) {
    config.jeditor = window.JEDITOR_CONFIGURATION_JIRA || {};
    config.jeditorProjectCategories = window.JEDITOR_PROJECT_CATEGORIES || [];
};
