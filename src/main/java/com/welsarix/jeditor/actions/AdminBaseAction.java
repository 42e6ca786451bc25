/*
 * Shared base for the editor's admin page actions. It obtains the property service from the Origin
 * singleton, builds an initializer on it, and exposes the property lookups, bundle text and
 * decoding that page templates call. Subclasses reach stored settings through the protected
 * propertyService field. Each property getter looks the property up by ID on every call instead of
 * holding it.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.google.common.base.Strings;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.resource.PRBundle;
import com.welsarix.jeditor.settings.Initializer.JEditorInitializer;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.EncodingUtils;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class AdminBaseAction extends JiraWebActionSupport {

    protected final PropertyService propertyService;
    final JEditorInitializer jEditorInitializer;


    /**
     * Runs initSettings on every construction, so each action instance triggers the initializer
     * before any getter is used. The service must be assigned first because the initializer is
     * built from it.
     */
    public AdminBaseAction() {
        super();
        this.propertyService = Origin.getInstance().getPropertyService();
        this.jEditorInitializer = new JEditorInitializer(propertyService);
        firstInit();
    }


    private void firstInit() {
        jEditorInitializer.initSettings();
    }


    public String getPropertyLabel(String propertyID) {
        return propertyService.getProperty(propertyID).getLabel();
    }

    public List<String> getPropertyAvailable(String propertyID) {
        return propertyService.getProperty(propertyID).getAvailable();
    }

    public String getPropertyValue(String propertyID) {
        return Strings.nullToEmpty(propertyService.getProperty(propertyID).getValue());

    }

    public JEditorProperty getProperty(String propertyID) {
        return propertyService.getProperty(propertyID);
    }

    public String getPropertyDescription(String propertyID) {
        return propertyService.getProperty(propertyID).getDescription();
    }

    public HashMap<String, Object> getParams(String propertyID) {
        return propertyService.getProperty(propertyID).getParams();
    }

    public void restoreDefault() {
        propertyService.restoreDefault();
    }

    public List<JEditorProperty> getPropertiesByType(String type) {
        return propertyService.getPropertiesByType(type);
    }

    public List<JEditorProperty> getPropertiesByTypeInOrder(String type, String order) {
        return propertyService.getPropertiesByTypeInOrder(type, order);
    }

    public void dropAllSettings() {
        propertyService.dropAllProperty();
    }


    /**
     * Returns the key itself when the bundle lookup throws, so a missing translation shows the key
     * instead of failing the page.
     */
    public String getText(String key) {
        try {
            return PRBundle.getText(key);
        } catch (Exception ex) {
            return key;
        }
    }

    public String decode(final String str) {
        return EncodingUtils.decode(str);
    }
}
