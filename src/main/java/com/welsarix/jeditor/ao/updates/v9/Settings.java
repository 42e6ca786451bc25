/*
 * Describes the Active Objects entity stored in the "Settings" table as accessor/mutator pairs,
 * each binding one column, named in its annotation, to a getter and a setter. Active Objects
 * builds the implementation at runtime, and @Preload makes it fetch all of these columns when rows
 * are loaded rather than on first access. ModelUpdateV9 passes this interface to migrate, so the
 * columns declared here set the table's shape at model version 9. That upgrade then relies on
 * setRemoveQuotes, setQuoteRegexp and save. Extending Entity supplies the integer ID primary key.
 */
package com.welsarix.jeditor.ao.updates.v9;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("Settings")
@Preload
public interface Settings extends Entity {

    /**
     * Width and height are plain int columns; like every mutator here, their setters change the
     * stored row only once save() is called on the entity.
     */
    @Accessor("EditableWidth")
    int getEditableWidth();

    @Mutator("EditableWidth")
    void setEditableWidth(int width);

    @Accessor("EditableHeight")
    int getEditableHeight();

    @Mutator("EditableHeight")
    void setEditableHeight(int height);

    @Accessor("Autogrow")
    boolean isAutogrow();

    @Mutator("Autogrow")
    void setAutogrow(boolean autogrow);

    @Accessor("AutogrowMax")
    int getAutogrowMax();

    @Mutator("AutogrowMax")
    void setAutogrowMax(int autoGrowMax);

    @Accessor("EditorLang")
    String getEditorLang();

    @Mutator("EditorLang")
    void setEditorLang(String lang);

    @Accessor("RTL")
    boolean isRTL();

    @Mutator("RTL")
    void setRTL(boolean rtl);

    /**
     * The column name RedlineBtn differs from the isRedline/setRedline property name; the
     * annotation, not the method name, picks the column, so renaming the methods leaves the stored
     * data in place.
     */
    @Accessor("RedlineBtn")
    boolean isRedline();

    @Mutator("RedlineBtn")
    void setRedline(boolean redline);

    /**
     * The same split applies here: column ToolbarSwitchBtn is reached through the shorter
     * isToolbarSwitch/setToolbarSwitch names.
     */
    @Accessor("ToolbarSwitchBtn")
    boolean isToolbarSwitch();

    @Mutator("ToolbarSwitchBtn")
    void setToolbarSwitch(boolean toolbarSwitch);

    @Accessor("WikiModeBtn")
    boolean isWikiModeBtn();

    @Mutator("WikiModeBtn")
    void setWikiModeBtn(boolean wikiModeBtn);

    @Accessor("LineBreaks")
    boolean isLineBreaks();

    @Mutator("LineBreaks")
    void setLineBreaks(boolean lineBreaks);

    @Accessor("Spellchecker")
    boolean isSpellchecker();

    @Mutator("Spellchecker")
    void setSpellchecker(boolean spellchecker);

    @Accessor("ResizeTable")
    boolean isResizeTable();

    @Mutator("ResizeTable")
    void setResizeTable(boolean resizeTable);

    @Accessor("DropPastedStyles")
    boolean isDropPastedStyles();

    @Mutator("DropPastedStyles")
    void setDropPastedStyles(boolean dropPastedStyles);

    @Accessor("PasteTableAsImage")
    boolean isPasteTableAsImage();

    @Mutator("PasteTableAsImage")
    void setPasteTableAsImage(boolean pasteTableAsImage);

    @Accessor("SenseInlineEdit")
    boolean isSenseInlineEdit();

    @Mutator("SenseInlineEdit")
    void setSenseInlineEdit(boolean senseInlineEdit);

    @Accessor("AutoInitHtml")
    boolean isAutoInitHtml();

    @Mutator("AutoInitHtml")
    void setAutoInitHtml(boolean autoInitHtml);

    @Accessor("AllowOuterUpdates")
    boolean isAllowOuterUpdates();

    @Mutator("AllowOuterUpdates")
    void setAllowOuterUpdates(boolean allowedOuterUpdates);

    @Accessor("DropStyleTags")
    boolean isDropStyleTags();

    @Mutator("DropStyleTags")
    void setDropStyleTags(boolean dropStyleTags);

    /**
     * ModelUpdateV9 sets this to false on each row that exists at upgrade time, so older rows
     * start with it off.
     */
    @Accessor("RemoveQuotes")
    boolean isRemoveQuotes();

    @Mutator("RemoveQuotes")
    void setRemoveQuotes(boolean removeQuotes);

    @Accessor("QuoteRegexp")
    @StringLength(384)
    String getQuoteRegexp();

    /**
     * The upgrade writes null here for existing rows, so readers of getQuoteRegexp must handle a
     * missing pattern.
     */
    @Mutator("QuoteRegexp")
    @StringLength(384)
    void setQuoteRegexp(String quoteRegexp);

    @Accessor("RenderWikiAsText")
    boolean isRenderWikiAsText();

    @Mutator("RenderWikiAsText")
    void setRenderWikiAsText(boolean textifyWiki);

    @Accessor("LeanFormatting")
    boolean isLeanFormatting();

    @Mutator("LeanFormatting")
    void setLeanFormatting(boolean leanFormatting);

    @Accessor("GlobalWikiMode")
    boolean isGlobalWikiMode();

    @Mutator("GlobalWikiMode")
    void setGlobalWikiMode(boolean globalWikiMode);

    @Accessor("AttachUploads")
    boolean isAttachUploads();

    @Mutator("AttachUploads")
    void setAttachUploads(boolean attachUploads);

    @Accessor("UseJiraLinks")
    boolean isUseJiraLinks();

    @Mutator("UseJiraLinks")
    void setUseJiraLinks(boolean useJiraLinks);

    @Accessor("FilenameFormat")
    String getFilenameFormat();

    @Mutator("FilenameFormat")
    void setFilenameFormat(String filenameFormat);

    @Accessor("ImageWidth")
    int getImageWidth();

    @Mutator("ImageWidth")
    void setImageWidth(int imageWidth);

    @Accessor("ImageShadow")
    boolean isImageShadow();

    @Mutator("ImageShadow")
    void setImageShadow(boolean imageShadow);

    @Accessor("Autolinking")
    boolean isAutolinking();

    @Mutator("Autolinking")
    void setAutolinking(boolean autolinking);

    /**
     * Unlike the int columns, this one uses the boxed Long, so it can hold null, and callers that
     * unbox it need to check first.
     */
    @Accessor("AutolinkType")
    Long getAutolinkType();

    @Mutator("AutolinkType")
    void setAutolinkType(Long autolinkType);

    @Accessor("PrepopulateAll")
    boolean isPrepopulateAll();

    @Mutator("PrepopulateAll")
    void setPrepopulateAll(boolean prepopulateAll);

    @Accessor("PrepopulateBlank")
    boolean isPrepopulateBlank();

    @Mutator("PrepopulateBlank")
    void setPrepopulateBlank(boolean prepopulateBlank);

    @Accessor("ImportCommentEvent")
    String getImportCommentEvent();

    @Mutator("ImportCommentEvent")
    void setImportCommentEvent(String importCommentEvent);

    @Accessor("FilterMentions")
    boolean isFilterMentions();

    @Mutator("FilterMentions")
    void setFilterMentions(boolean filterMentions);

    @Accessor("PathToMathjax")
    String getPathToMathjax();

    @Mutator("PathToMathjax")
    void setPathToMathjax(String pathToMathjax);

    @Accessor("DefaultFontCss")
    String getDefaultFontCss();

    @Mutator("DefaultFontCss")
    void setDefaultFontCss(String defaultFontCss);

    @Accessor("ConfirmExtLinks")
    boolean isConfirmExtLinks();

    @Mutator("ConfirmExtLinks")
    void setConfirmExtLinks(boolean isConfirmExtLinks);
}
