/*
 * Declares the persisted editor configuration as an Active Objects entity. The library builds the
 * implementation at runtime and maps each @Accessor/@Mutator pair to the column named in its
 * annotation, while Entity adds the integer ID key. Most columns are booleans that turn one editor
 * feature on or off, a few are ints for sizes and limits, and the rest are strings or a nullable
 * Long. Values are read and written through these getters and setters on an instance obtained from
 * ActiveObjects, and a setter's change only reaches the database once save() is called on that
 * entity.
 */
package com.welsarix.jeditor.ao.configuration.settings;

import net.java.ao.Accessor;
import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("Settings")
@Preload
public interface Settings extends Entity
{
    /**
     * Column names are taken from the annotation strings, not the method names, so renaming a Java
     * method leaves the schema alone, while changing an annotation value points the pair at a
     * different column.
     */
    @Accessor("EditableWidth")
    int getEditableWidth();

    @Mutator("EditableWidth")
    void setEditableWidth(final int editableWidth);

    @Accessor("EditableHeight")
    int getEditableHeight();

    @Mutator("EditableHeight")
    void setEditableHeight(final int editableHeight);

    @Accessor("Autogrow")
    boolean isAutogrow();

    @Mutator("Autogrow")
    void setAutogrow(final boolean autogrow);

    @Accessor("AutogrowMax")
    int getAutogrowMax();

    @Mutator("AutogrowMax")
    void setAutogrowMax(final int autogrowMax);

    @Accessor("EditorLang")
    String getEditorLang();

    @Mutator("EditorLang")
    void setEditorLang(final String editorLang);

    @Accessor("RTL")
    boolean isRTL();

    @Mutator("RTL")
    void setRTL(final boolean rtl);

    @Accessor("DirAuto")
    boolean isDirAuto();

    @Mutator("DirAuto")
    void setDirAuto(final boolean dirAuto);

    /**
     * The column is RedlineBtn while the Java pair is named Redline, and ToolbarSwitchBtn likewise
     * drops the suffix in its getter and setter, so code that works with raw column names must use
     * the annotation value.
     */
    @Accessor("RedlineBtn")
    boolean isRedline();

    @Mutator("RedlineBtn")
    void setRedline(final boolean redline);

    @Accessor("ToolbarSwitchBtn")
    boolean isToolbarSwitch();

    @Mutator("ToolbarSwitchBtn")
    void setToolbarSwitch(final boolean toolbarSwitch);

    @Accessor("WikiModeBtn")
    boolean isWikiModeBtn();

    @Mutator("WikiModeBtn")
    void setWikiModeBtn(final boolean wikiModeBtn);

    @Accessor("LineBreaks")
    boolean isLineBreaks();

    @Mutator("LineBreaks")
    void setLineBreaks(final boolean lineBreaks);

    @Accessor("Spellchecker")
    boolean isSpellchecker();

    @Mutator("Spellchecker")
    void setSpellchecker(final boolean spellchecker);

    @Accessor("ResizeTable")
    boolean isResizeTable();

    @Mutator("ResizeTable")
    void setResizeTable(final boolean resizeTable);

    @Accessor("DropPastedStyles")
    boolean isDropPastedStyles();

    @Mutator("DropPastedStyles")
    void setDropPastedStyles(final boolean dropPastedStyles);

    @Accessor("PasteTableAsImage")
    boolean isPasteTableAsImage();

    @Mutator("PasteTableAsImage")
    void setPasteTableAsImage(final boolean pasteTableAsImage);

    @Accessor("SenseInlineEdit")
    boolean isSenseInlineEdit();

    @Mutator("SenseInlineEdit")
    void setSenseInlineEdit(final boolean senseInlineEdit);

    @Accessor("AutoInitHtml")
    boolean isAutoInitHtml();

    @Mutator("AutoInitHtml")
    void setAutoInitHtml(final boolean autoInitHtml);

    @Accessor("AllowOuterUpdates")
    boolean isAllowOuterUpdates();

    @Mutator("AllowOuterUpdates")
    void setAllowOuterUpdates(final boolean allowOuterUpdates);

    @Accessor("DropStyleTags")
    boolean isDropStyleTags();

    @Mutator("DropStyleTags")
    void setDropStyleTags(final boolean dropStyleTags);

    @Accessor("RemoveQuotes")
    boolean isRemoveQuotes();

    @Mutator("RemoveQuotes")
    void setRemoveQuotes(final boolean removeQuotes);

    /**
     * The 384-character limit is declared on both the accessor and the mutator, and the two must
     * stay equal because both annotations describe the same column.
     */
    @Accessor("QuoteRegexp")
    @StringLength(384)
    public String getQuoteRegexp();

    @Mutator("QuoteRegexp")
    @StringLength(384)
    public void setQuoteRegexp(String quoteRegexp);

    @Accessor("RenderWikiAsText")
    boolean isRenderWikiAsText();

    @Mutator("RenderWikiAsText")
    void setRenderWikiAsText(final boolean renderWikiAsText);

    @Accessor("LeanFormatting")
    boolean isLeanFormatting();

    @Mutator("LeanFormatting")
    void setLeanFormatting(final boolean leanFormatting);

    @Accessor("GlobalWikiMode")
    boolean isGlobalWikiMode();

    @Mutator("GlobalWikiMode")
    void setGlobalWikiMode(final boolean globalWikiMode);

    @Accessor("AttachUploads")
    boolean isAttachUploads();

    @Mutator("AttachUploads")
    void setAttachUploads(final boolean attachUploads);

    @Accessor("UseJiraLinks")
    boolean isUseJiraLinks();

    @Mutator("UseJiraLinks")
    void setUseJiraLinks(final boolean useJiraLinks);

    @Accessor("FilenameFormat")
    String getFilenameFormat();

    @Mutator("FilenameFormat")
    void setFilenameFormat(final String filenameFormat);

    @Accessor("ImageWidth")
    int getImageWidth();

    @Mutator("ImageWidth")
    void setImageWidth(final int imageWidth);

    @Accessor("ImageShadow")
    boolean isImageShadow();

    @Mutator("ImageShadow")
    void setImageShadow(final boolean imageShadow);

    @Accessor("Autolinking")
    boolean isAutolinking();

    @Mutator("Autolinking")
    void setAutolinking(final boolean autolinking);

    /**
     * AutolinkType is the only boxed numeric column, so unlike the int and boolean columns it can
     * hold and return null.
     */
    @Accessor("AutolinkType")
    Long getAutolinkType();

    @Mutator("AutolinkType")
    void setAutolinkType(final Long autolinkType);

    @Accessor("PrepopulateAll")
    boolean isPrepopulateAll();

    @Mutator("PrepopulateAll")
    void setPrepopulateAll(final boolean prepopulateAll);

    @Accessor("PrepopulateBlank")
    boolean isPrepopulateBlank();

    @Mutator("PrepopulateBlank")
    void setPrepopulateBlank(final boolean prepopulateBlank);

    @Accessor("ImportCommentEvent")
    String getImportCommentEvent();

    @Mutator("ImportCommentEvent")
    void setImportCommentEvent(final String importCommentEvent);

    @Accessor("FilterMentions")
    boolean isFilterMentions();

    @Mutator("FilterMentions")
    void setFilterMentions(final boolean filterMentions);

    @Accessor("PathToMathjax")
    String getPathToMathjax();

    @Mutator("PathToMathjax")
    void setPathToMathjax(final String pathToMathjax);

    @Accessor("DefaultFontCss")
    String getDefaultFontCss();

    @Mutator("DefaultFontCss")
    void setDefaultFontCss(final String defaultFontCss);

    @Accessor("ConfirmExtLinks")
    boolean isConfirmExtLinks();

    @Mutator("ConfirmExtLinks")
    void setConfirmExtLinks(final boolean confirmExtLinks);
}
