/*
 * Turns editor HTML into Jira wiki markup. The HTML is first sanitized with jsoup's relaxed
 * safelist and parsed. Each top-level list and each table is then replaced in place by a paragraph
 * of wiki text, built by regex passes over that element's HTML. Finally cleanUp flattens the whole
 * body: block ends become line breaks, all remaining tags are stripped and whitespace is tidied,
 * so it must run last.
 */
package com.welsarix.jeditor.utils;

import org.apache.commons.lang3.math.NumberUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

@SuppressWarnings({"squid:MethodCyclomaticComplexity","squid:S1149","squid:S3776","CyclomaticComplexity"})
public class WikiUtils {

    // browsers treat colspan values above 1000 as 1000 (HTML standard)
    private static final int MAX_COLSPAN = 1000;

    public static String htmlToWiki(String html) {
        // Only safelisted tags and attributes reach the converters, and the fragment is parsed
        // into a body element.
        Document doc = Jsoup.parseBodyFragment(cleanHtml(html));
        // convert lists, including nested ones
        convertLists(doc);
        // convert tables, expanding rowspans/colspans
        convertTables(doc);

        return cleanUp(doc.body().html());
    }

    private static String cleanHtml(String html) {
        return Jsoup.clean(html, Safelist.relaxed());
    }

    private static void convertLists(Document doc) {
        // Selects outer lists only; nested lists are converted within their outer list, because
        // that list's "li" selection reaches every depth.
        Elements lists = doc.select("ol:not(li>ol), ul:not(li>ul)");
        for (Element list : lists) {
            convertList(list);
        }
    }

    private static void convertList(Element list) {
        Elements listNodes = list.select("li");
        for (Element li : listNodes) {
            Elements liParents = li.parents();
            StringBuilder prefix = new StringBuilder();
            // Each ol ancestor adds '#' and each ul adds '*', and other ancestors add nothing. The
            // marker length therefore equals the nesting depth, e.g. an li in a ul inside an li of
            // another ul gets two '*'.
            for (Element liParent : liParents) {
                switch (liParent.nodeName().toLowerCase()) {
                    case "ol":
                        prefix.append('#');
                        break;
                    case "ul":
                        prefix.append('*');
                        break;
                }
            }
            Element prefixSpan = new Element(Tag.valueOf("span"), "");
            // The trailing &nbsp; later becomes the space after the marker, e.g. "** item".
            prefixSpan.html(prefix.append("&nbsp;").toString());
            li.prependChild(prefixSpan);
        }
        // Attributes are dropped first so later patterns match bare tags. A nested list's opening
        // is replaced by "<br>" after its parent item's text, and closing tags become "<br>". For
        // example, <ul><li>a</li><li>b</li></ul> ends as "* a<br>* b<br>".
        String wikiList = list.outerHtml()
                .replaceAll("<([a-z1-6]+) [^<>]*>", "<$1>")
                .replaceAll("</?(?:b|strong)>", "*")
                .replaceAll("</?(?:i|em)>", "_")
                .replaceAll("</?span>", "")
                .replaceAll("&nbsp;|</?code>|</?font>|</?p>|</?div>|<br>", " ")
                .replaceAll("\\r?\\n", " ")
                .replaceAll("(?U)>\\s+<", "><")
                .replaceAll("(<li>[^<]*?)\\n*<(ol|ul)><li>", "$1<br>")
                .replaceAll("</[ou]l></li>", "")
                .replaceAll("</li></[ou]l>", "<br>")
                .replaceAll("</(?:ol|ul|li)>", "<br>")
                .replaceAll("<(?:ol|ul|li)>", "")
                .replaceAll("(?mU)^\\s", "");
        // Wrapping in a <p> lets cleanUp turn its end into a line break.
        Element wikiListP = new Element(Tag.valueOf("p"), "");
        wikiListP.html(wikiList);
        list.replaceWith(wikiListP);
    }

    private static void convertTables(Document doc) {
        Elements tables = doc.select("table:not(.je-mso-wrapper)");
        for (Element table : tables) {
            convertTable(table);
        }
    }

    private static void convertTable(Element table) {
        // Only cells with a span attribute are visited, in document order.
        Elements cells = table.select("th[rowspan], th[colspan], td[rowspan], td[colspan]");
        for (Element cell : cells) {
            // cellIndex is the cell's place in its row and rowIndex the row's place in its parent
            // section, so spans reach only rows of the same tbody or thead.
            int cellIndex = cell.elementSiblingIndex();
            int rowIndex = cell.parent().elementSiblingIndex();


            //Replace spans with duplicated cells, i.e. <td colspan="2">asd</td> -> <td>asd</td><td>asd</td>
            int colspan = Math.min(NumberUtils.toInt(cell.attr("colspan"), 1), MAX_COLSPAN);
            // Missing or non-numeric values count as 1.
            int rowspan = NumberUtils.toInt(cell.attr("rowspan"), 1);
            // Removing the attributes before copying keeps the copies as plain single cells.
            if (cell.hasAttr("colspan")) {
                cell.removeAttr("colspan");
            }
            if (cell.hasAttr("rowspan")) {
                cell.removeAttr("rowspan");
            }

            StringBuilder colspanCellsHtmlBuilder = new StringBuilder();
            for (int i = 1; i < colspan; i++) {
                colspanCellsHtmlBuilder.append(cell.outerHtml());
            }
            if (colspanCellsHtmlBuilder.length() > 0) {
                cell.after(colspanCellsHtmlBuilder.toString());
            }
            // The builder held colspan-1 copies for this row; one more gives colspan copies for
            // each spanned row below. For example, colspan=2 rowspan=3 leaves two cells in this
            // row and adds two to each of the next two rows.
            colspanCellsHtmlBuilder.append(cell.outerHtml());


            //For each spanned next row, insert the cells after the left neighbour at the same position.
            for (int i = 1; i < rowspan; i++) {
                // Stops once the rowspan runs past the last row of the section.
                if (cell.parent().parent().childrenSize() - 1 >= rowIndex + i) {
                    Element nextRow = cell.parent().parent().child(rowIndex + i);
                    // Copies for column 0 go first. If the index is beyond the row's length they
                    // are appended; otherwise they go after the cell just left of that index.
                    if (cellIndex == 0) {
                        nextRow.prepend(colspanCellsHtmlBuilder.toString());
                    } else if (cellIndex > nextRow.childrenSize()) {
                        nextRow.append(colspanCellsHtmlBuilder.toString());
                    } else {
                        nextRow.child(cellIndex - 1).after(colspanCellsHtmlBuilder.toString());
                    }
                } else {
                    break;
                }
            }
        }
        // Header cells become "||" and data cells "|", e.g. <tr><th>A</th><th>B</th></tr> gives
        // "||A||B||<br>" and <tr><td>1</td><td>2</td></tr> gives "|1|2|<br>". The opening table
        // tag becomes "<br>" so the table starts on a new line.
        String wikiTable = table.outerHtml()
                .replaceAll("<([a-z1-6]+) [^<>]*>", "<$1>")
                .replaceAll("</?span>", "")
                .replaceAll("</?(?:b|strong)>", "*")
                .replaceAll("</?(?:i|em)>", "_")
                .replaceAll("&nbsp;|</?code>|</?font>|</?p>|</?div>|<br>", " ")
                .replaceAll("\\r?\\n", " ")
                .replaceAll("(?U)>\\s+<", "><")
                .replaceAll("</t[dh]><td>", "|")
                .replaceAll("</th><th>", "||")
                .replaceAll("</?td>", "|")
                .replaceAll("</?th>", "||")
                .replaceAll("</tr>", "<br>")
                .replaceAll("<table[^<>]*>", "<br>")
                .replaceAll("</?(table|tbody|thead|th|tr)[^<>]*>", "")
                .replaceAll("(?mU)^\\s", "");
        Element wikiTableP = new Element(Tag.valueOf("p"), "");
        wikiTableP.html(wikiTable);
        table.replaceWith(wikiTableP);
    }

    // Because any run of breaks collapses into one newline, blank lines between blocks are not
    // kept. The result is trimmed at both ends.
    private static String cleanUp(String html) {
        return html
                .replaceAll("&nbsp;|\u00A0", " ")   // replace non-breaking spaces
                .replaceAll("[\u200B\u200C\t]", "")      // remove zero width spaces, zero width non joiners and tabs
                .replaceAll("&amp;zwnj;|&zwnj;", "") // remove zero width non joiners
                .replaceAll("(?U)>\\s+<", "><")     // remove whitespaces between tags
                .replaceAll("</div>|</p>|</code>", "<br>") // replace end of paragraphs, divs and code with line break
                .replaceAll("<div>|<p>", "")         // remove start div and paragraph tags
                .replaceAll("(?:<br>)+", "\n")      // replace consecutive <br> elements with a single new line
                .replaceAll("<[^<>]*>", "")         // remove all html tags (needs to be the last in the chain)
                .trim();
    }
}
