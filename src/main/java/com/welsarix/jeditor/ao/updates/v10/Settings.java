/*
 * Defines the Settings table as the version 10 upgrade sees it: one row of editor options per
 * entity. Each accessor and mutator pair reads and writes one named column. ModelUpdateV10
 * migrates the table to this shape, then writes DirAuto on every row.
 */
package com.welsarix.jeditor.ao.updates.v10;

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
	 * In each pair the annotation string is the column name. Stored rows are matched by that
	 * string, not by the Java method name, so renaming a method leaves data alone while editing
	 * the string points at another column.
	 */
	@Accessor("EditableWidth") int getEditableWidth();
	@Mutator("EditableWidth") void setEditableWidth(int EditableWidth);
	
	@Accessor("EditableHeight") int getEditableHeight();
	@Mutator("EditableHeight")  void setEditableHeight(int EditableHeight);
	
	@Accessor("Autogrow") boolean isAutogrow();
	@Mutator("Autogrow") void setAutogrow(boolean Autogrow);
	
	@Accessor("AutogrowMax") int getAutogrowMax();	
	@Mutator("AutogrowMax")  void setAutogrowMax(int AutogrowMax);
	
	@Accessor("EditorLang") String getEditorLang();
	@Mutator("EditorLang")  void setEditorLang(String EditorLang);
	
	@Accessor("RTL") boolean isRTL();
	@Mutator("RTL") void setRTL(boolean RTL);
	
    /**
     * ModelUpdateV10 sets this column to true on every row that already exists when it runs.
     */
    @Accessor("DirAuto") boolean isDirAuto();
    @Mutator("DirAuto") void setDirAuto(boolean DirAuto);

	/**
	 * The column is RedlineBtn while the methods say Redline. Callers use the method names, and
	 * storage uses the annotation string.
	 */
	@Accessor("RedlineBtn") boolean isRedline();
	@Mutator("RedlineBtn") void setRedline(boolean RedlineBtn);

	/**
	 * This is the same split as RedlineBtn: the column is ToolbarSwitchBtn, the methods drop the
	 * Btn suffix.
	 */
	@Accessor("ToolbarSwitchBtn") boolean isToolbarSwitch();
	@Mutator("ToolbarSwitchBtn") void setToolbarSwitch(boolean ToolbarSwitchBtn);

	@Accessor("WikiModeBtn") boolean isWikiModeBtn();
	@Mutator("WikiModeBtn") void setWikiModeBtn(boolean WikiModeBtn);

	@Accessor("LineBreaks") boolean isLineBreaks();
	@Mutator("LineBreaks") void setLineBreaks(boolean LineBreaks);
	
	@Accessor("Spellchecker") boolean isSpellchecker();
	@Mutator("Spellchecker") void setSpellchecker(boolean isSpellcheck);
	
	@Accessor("ResizeTable") boolean isResizeTable();
	@Mutator("ResizeTable") void setResizeTable(boolean ResizeTable);
	
	@Accessor("DropPastedStyles") boolean isDropPastedStyles();
	@Mutator("DropPastedStyles") void setDropPastedStyles(boolean DropPastedStyles);
	
	@Accessor("PasteTableAsImage") boolean isPasteTableAsImage();
	@Mutator("PasteTableAsImage") void setPasteTableAsImage(boolean PasteTableAsImage);
	
	@Accessor("SenseInlineEdit") boolean isSenseInlineEdit();
	@Mutator("SenseInlineEdit") void setSenseInlineEdit(boolean SenseInlineEdit);

	@Accessor("AutoInitHtml") boolean isAutoInitHtml();
	@Mutator("AutoInitHtml") void setAutoInitHtml(boolean AutoInitHtml);

	@Accessor("AllowOuterUpdates") boolean isAllowOuterUpdates();
	@Mutator("AllowOuterUpdates") void setAllowOuterUpdates(boolean AllowOuterUpdates);
	
	@Accessor("DropStyleTags") boolean isDropStyleTags();
	@Mutator("DropStyleTags") void setDropStyleTags(boolean DropStyleTags);

	@Accessor("RemoveQuotes") boolean isRemoveQuotes();
	@Mutator("RemoveQuotes") void setRemoveQuotes(boolean RemoveQuotes);

	@Accessor("QuoteRegexp") @StringLength(384) String getQuoteRegexp();
	@Mutator("QuoteRegexp") @StringLength(384) void setQuoteRegexp(String regexp);

	@Accessor("RenderWikiAsText") boolean isRenderWikiAsText();
	@Mutator("RenderWikiAsText") void setRenderWikiAsText(boolean isRenderWikiAsText);
	
	@Accessor("LeanFormatting") boolean isLeanFormatting();
	@Mutator("LeanFormatting") void setLeanFormatting(boolean LeanFormatting);
	
	@Accessor("GlobalWikiMode") boolean isGlobalWikiMode();
	@Mutator("GlobalWikiMode") void setGlobalWikiMode(boolean GlobalWikiMode);

	@Accessor("AttachUploads") boolean isAttachUploads();
	@Mutator("AttachUploads") void setAttachUploads(boolean AttachUploads);
	
	@Accessor("UseJiraLinks") boolean isUseJiraLinks();
	@Mutator("UseJiraLinks") void setUseJiraLinks(boolean UseJiraLinks);
	
	@Accessor("FilenameFormat") String getFilenameFormat();
	@Mutator("FilenameFormat") void setFilenameFormat(String FilenameFormat);
	
	@Accessor("ImageWidth") int getImageWidth();
	@Mutator("ImageWidth") void setImageWidth(int ImageWidth);
	
	@Accessor("ImageShadow") boolean isImageShadow();
	@Mutator("ImageShadow") void setImageShadow(boolean ImageShadow);
	
	@Accessor("Autolinking") boolean isAutolinking();
	@Mutator("Autolinking") void setAutolinking(boolean Autolinking);
	
	/**
	 * The boxed Long type, not long, lets a row with no stored value read back as null.
	 */
	@Accessor("AutolinkType") Long getAutolinkType();
	@Mutator("AutolinkType") void setAutolinkType(Long AutolinkType);
	
	@Accessor("PrepopulateAll") boolean isPrepopulateAll();
	@Mutator("PrepopulateAll") void setPrepopulateAll(boolean PrepopulateAll);

	@Accessor("PrepopulateBlank") boolean isPrepopulateBlank();
	@Mutator("PrepopulateBlank") void setPrepopulateBlank(boolean PrepopulateBlank);
	/**
	 * This is a free-text string column. Nothing here constrains which values it holds.
	 */
	@Accessor("ImportCommentEvent") String getImportCommentEvent();
	@Mutator("ImportCommentEvent") void setImportCommentEvent(String ImportCommentEvent);
	
	@Accessor("FilterMentions") boolean isFilterMentions();
	@Mutator("FilterMentions") void setFilterMentions(boolean FilterMentions);
	
	@Accessor("PathToMathjax") String getPathToMathjax();
	@Mutator("PathToMathjax") void setPathToMathjax(String PathToMathjax);
	
	@Accessor("DefaultFontCss") String getDefaultFontCss();
	@Mutator("DefaultFontCss") void setDefaultFontCss(String DefaultFontCss);
	
	@Accessor("ConfirmExtLinks") boolean isConfirmExtLinks();
	@Mutator("ConfirmExtLinks") void setConfirmExtLinks(boolean ConfirmExtLinks);
}
