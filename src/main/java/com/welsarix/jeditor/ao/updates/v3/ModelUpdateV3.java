/*
 * Moves the stored model to version 3. It migrates the SdToolbar table through the Toolbar entity,
 * then inserts one toolbar row named Default. That row holds a JSON list of sixteen buttons, with
 * fourteen enabled and two disabled.
 */
package com.welsarix.jeditor.ao.updates.v3;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class ModelUpdateV3 implements ActiveObjectsUpgradeTask {

    @Override
    public ModelVersion getModelVersion() {
        return ModelVersion.valueOf("3");
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
    	ao.migrate(Toolbar.class);
    	
    	// The create call inserts the row at once. The later setName and setConfig calls change
    	// only the entity object until save writes them.
    	Toolbar defToolbar = ao.create(Toolbar.class);
    	defToolbar.setName("Default");
    	// A JSON array of enabled/name entries in which Mathjax and Code start disabled.
    	// ModelUpdateV11 edits this by text replacement at its closing bracket.
    	defToolbar.setConfig("["+
"{\"enabled\":true, \"name\":\"Bold\"},"+
"{\"enabled\":true, \"name\":\"Italic\"},"+
"{\"enabled\":true, \"name\":\"Underline\"},"+
"{\"enabled\":true, \"name\":\"TextColor\"},"+
"{\"enabled\":true, \"name\":\"BGColor\"},"+
"{\"enabled\":true, \"name\":\"RemoveFormat\"},"+
"{\"enabled\":true, \"name\":\"NumberedList\"},"+
"{\"enabled\":true, \"name\":\"BulletedList\"},"+
"{\"enabled\":true, \"name\":\"Outdent\"},"+
"{\"enabled\":true, \"name\":\"Indent\"},"+
"{\"enabled\":true, \"name\":\"Format\"},"+
"{\"enabled\":true, \"name\":\"Image\"},"+
"{\"enabled\":true, \"name\":\"Link\"},"+
"{\"enabled\":true, \"name\":\"Table\"},"+
"{\"enabled\":false, \"name\":\"Mathjax\"},"+
"{\"enabled\":false, \"name\":\"Code\"}]");
    	// Without this save, the name and config set above would not be written to the row.
    	defToolbar.save();
    }

}
