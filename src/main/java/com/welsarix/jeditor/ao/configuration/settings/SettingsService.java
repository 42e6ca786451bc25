/*
 * Declares the transactional entry points for reading and changing Settings. There is one setter
 * per Settings column, each taking the same Java type as that column's mutator, plus five methods
 * that each return a Settings entity.
 */
package com.welsarix.jeditor.ao.configuration.settings;

import com.atlassian.activeobjects.tx.Transactional;

@Transactional
public interface SettingsService
{
    Settings createDefaultSettings();

    Settings restoreDefaultSettings();

    Settings importSettingsFromPropertyService();

    Settings getSettings();

    Settings getSettingsOrDefault();

    boolean setEditableWidth(final int editableWidth);

    boolean setEditableHeight(final int editableHeight);

    boolean setAutogrow(final boolean autogrow);

    boolean setAutogrowMax(final int autogrowMax);

    boolean setEditorLang(final String editorLang);

    boolean setRTL(final boolean rtl);

    boolean setDirAuto(final boolean dirAuto);

    boolean setRedline(final boolean redline);

    boolean setToolbarSwitch(final boolean toolbarSwitch);

    boolean setWikiModeBtn(final boolean wikiModeBtn);

    boolean setLineBreaks(final boolean lineBreaks);

    boolean setSpellchecker(final boolean spellchecker);

    boolean setResizeTable(final boolean resizeTable);

    boolean setDropPastedStyles(final boolean dropPastedStyles);

    boolean setPasteTableAsImage(final boolean pasteTableAsImage);

    boolean setSenseInlineEdit(final boolean senseInlineEdit);

    boolean setAutoInitHtml(final boolean autoInitHtml);

    boolean setAllowOuterUpdates(final boolean allowOuterUpdates);

    boolean setDropStyleTags(final boolean dropStyleTags);

    boolean setRemoveQuotes(final boolean removeQuotes);

    /**
     * The value is stored in a column that the Settings entity limits to 384 characters.
     */
    boolean setQuoteRegexp(final String quoteRegexp);

    boolean setRenderWikiAsText(final boolean renderWikiAsText);

    boolean setLeanFormatting(final boolean leanFormatting);

    boolean setGlobalWikiMode(final boolean globalWikiMode);

    boolean setAttachUploads(final boolean attachUploads);

    boolean setUseJiraLinks(final boolean useJiraLinks);

    boolean setFilenameFormat(final String filenameFormat);

    boolean setImageWidth(final int imageWidth);

    boolean setImageShadow(final boolean imageShadow);

    boolean setAutolinking(final boolean autolinking);

    /**
     * Takes a boxed Long to match the entity column, so null is a possible argument here, unlike
     * for the primitive setters.
     */
    boolean setAutolinkType(final Long autolinkType);

    boolean setPrepopulateAll(final boolean prepopulateAll);

    boolean setPrepopulateBlank(final boolean prepopulateBlank);

    boolean setImportCommentEvent(final String importCommentEvent);

    boolean setFilterMentions(final boolean filterMentions);

    boolean setPathToMathjax(final String pathToMathjax);

    boolean setDefaultFontCss(final String defaultFontCss);

    boolean setConfirmExtLinks(final boolean confirmExtLinks);
}
