/*
 * Stores editor toolbar layouts as Toolbar rows keyed by name, with two fixed rows, Full and Mini,
 * whose config is a JSON array of button names. Every write goes through createOrEditToolbar,
 * which looks the name up with getToolbarByName and then either inserts a new row or overwrites
 * and saves the existing one. getFullToolbar and getMiniToolbar read the row and, when it is
 * absent, import the layout from the property service or fall back to a built-in list, so the
 * first read also persists the row.
 */
package com.welsarix.jeditor.ao.configuration.toolbar;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.ImmutableMap;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.PropertyUtils;

import java.util.Arrays;
import java.util.List;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolbarServiceImpl implements ToolbarService
{
    private final ActiveObjects activeObjects;
    private final PropertyService propertyService;
    private static final Logger log = LoggerFactory.getLogger(ToolbarServiceImpl.class);

    public ToolbarServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
        // The property service is fetched from the Origin singleton once, at construction, so
        // Origin must be ready before this component is built.
        this.propertyService = Origin.getInstance().getPropertyService();
    }


    @Override
    public List<Toolbar> createOrRestoreDefaultToolbars()
    {
        // The built-in default layouts also appear word for word in the two import methods, and
        // editing one copy without the others makes a restore and a first-time import produce
        // different toolbars.
        final Toolbar fullToolbar = createOrEditToolbar("Full", "[\"Undo\",\"Redo\",\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"Blockquote\","
                + "\"JustifyLeft\",\"JustifyCenter\",\"JustifyRight\",\"Find\",\"Code\",\"Maximize\",\"Source\","
                + "\"/\",\"RemoveFormat\",\"Bold\",\"Underline\",\"Italic\",\"TextColor\",\"BGColor\",\"Styles\",\"Format\",\"Templates\",\"Link\",\"Image\",\"Table\"]");

        final Toolbar miniToolbar = createOrEditToolbar("Mini", "[\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"RemoveFormat\",\"Bold\",\"Italic\",\"Underline\",\"TextColor\",\"BGColor\","
                + "\"Format\",\"Image\",\"Link\",\"Table\",\"Templates\",\"Code\",\"Maximize\"]");
        // The list order is fixed: index 0 is Full and index 1 is Mini.
        return Arrays.asList(fullToolbar, miniToolbar);
    }

    @Override
    public Toolbar importFullToolbarFromPropertyStore()
    {
        // The second argument is false here for the Full toolbar and true in the Mini import
        // below.
        String fullToolbarJsonConfig = PropertyUtils.getToolbarAsJson(propertyService, false);
        Toolbar fullToolbar;
        // A null, empty or "[]" value counts as no stored layout; for example, a property value of
        // "[]" causes the default Full list to be written instead of an empty toolbar.
        if (fullToolbarJsonConfig != null && !fullToolbarJsonConfig.isEmpty() && !fullToolbarJsonConfig.equals("[]"))
        {
            fullToolbar = createOrEditToolbar("Full", fullToolbarJsonConfig);
        }
        else
        {
            fullToolbar = createOrEditToolbar("Full", "[\"Undo\",\"Redo\",\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"Blockquote\","
                    + "\"JustifyLeft\",\"JustifyCenter\",\"JustifyRight\",\"Find\",\"Code\",\"Maximize\",\"Source\","
                    + "\"/\",\"RemoveFormat\",\"Bold\",\"Underline\",\"Italic\",\"TextColor\",\"BGColor\",\"Styles\",\"Format\",\"Templates\",\"Link\",\"Image\",\"Table\"]");
        }
        return fullToolbar;
    }

    @Override
    public Toolbar importMiniToolbarFromPropertyStore()
    {
        String miniToolbarJsonConfig = PropertyUtils.getToolbarAsJson(propertyService, true);
        Toolbar miniToolbar;
        if (miniToolbarJsonConfig != null && !miniToolbarJsonConfig.isEmpty() && !miniToolbarJsonConfig.equals("[]"))
        {
            miniToolbar = createOrEditToolbar("Mini", miniToolbarJsonConfig);
        }
        else
        {
            miniToolbar = createOrEditToolbar("Mini", "[\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"RemoveFormat\",\"Bold\",\"Italic\",\"Underline\",\"TextColor\",\"BGColor\","
                    + "\"Format\",\"Image\",\"Link\",\"Table\",\"Templates\",\"Code\",\"Maximize\"]");
        }
        return miniToolbar;
    }

    @Override
    public Toolbar getFullToolbar()
    {
        // A missing row is not an error, because the first read imports and persists it, so later
        // reads find it by name.
        Toolbar fullToolbar = getToolbarByName("Full");
        if (fullToolbar == null)
        {
            return importFullToolbarFromPropertyStore();
        }
        return fullToolbar;
    }

    @Override
    public Toolbar getMiniToolbar()
    {
        Toolbar miniToolbar = getToolbarByName("Mini");
        if (miniToolbar == null)
        {
            return importMiniToolbarFromPropertyStore();
        }
        return miniToolbar;
    }


    @Override
    public Toolbar getToolbarByName(final String name)
    {
        final Toolbar[] queryResults = activeObjects.find(Toolbar.class, Query.select().where("NAME = ?", name));
        // Name is unique in the entity, so at most one row matches and the first is taken; no
        // match returns null, which the callers here treat as absent.
        if (queryResults != null && queryResults.length != 0)
        {
            return queryResults[0];
        }
        return null;
    }

    @Override
    public Toolbar createOrEditToolbar(final String name, final String config)
    {
        Toolbar toolbar = getToolbarByName(name);
        if (toolbar == null)
        {
            // The map keys are database column names, and because NAME is declared not-null and
            // unique, a null name cannot be inserted.
            toolbar = activeObjects.create(Toolbar.class,
                    ImmutableMap.of(
                            "NAME", name,
                            "CONFIG", config));
        } else
        {
            toolbar.setConfig(config);
            // Mutator calls on an Active Objects entity are held in memory until save(), so
            // without this call the new config would not reach the database.
            toolbar.save();
        }
        return toolbar;
    }
}
