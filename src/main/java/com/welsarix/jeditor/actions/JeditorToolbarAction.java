/*
 * Backs the admin page for the two built-in toolbars, "Full" and "Mini". Each toolbar has a fixed
 * display name, and its configuration string comes from the injected ToolbarManager. The page also
 * gets the full list of button names it can offer. Only GET is allowed, and nothing here writes
 * data.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.welsarix.jeditor.managers.ToolbarManager;
import com.welsarix.jeditor.utils.ToolbarUtils;

import java.util.List;

import javax.inject.Inject;

@SupportedMethods({RequestMethod.GET})
@AdminOnly
public class JeditorToolbarAction extends AdminBaseAction {

    ///////////// INJECTED COMPONENTS ///////////////////////////////////////////////////////
    private final ToolbarManager toolbarManager;

    @Inject
    public JeditorToolbarAction(ToolbarManager toolbarManager){
        this.toolbarManager = toolbarManager;
    }

    public String doDefault(){

        return "success";
    }

    public String getFullToolbarName(){

        return "Full";
    }

    public String getFullToolbarConfig(){

        return this.toolbarManager.getFullToolbarConfig();
    }

    public String getMiniToolbarName(){

        return "Mini";
    }


    public String getMiniToolbarConfig(){

        return this.toolbarManager.getMiniToolbarConfig();
    }

    public List<String> getAllItemNames(){
        // Returns the ToolbarUtils.Buttons.ALL list itself, so any change a caller makes to it
        // also changes the shared list.
        return ToolbarUtils.Buttons.ALL;
    }
}
