/*
 * Provides four canned HTML fragments, each built as a literal string and passed through
 * EncodingUtils.encode before being returned. The first two are rows of dashed-border panels: each
 * panel is a header div with a label over a content div of empty paragraphs, and its colours come
 * from inline styles with matching class names. The last two are single "jefolding" blocks made of
 * a head div over a main div. Every template leaves empty &nbsp; paragraphs or list items for the
 * user to fill in.
 */
package com.welsarix.jeditor.utils;

public class PredefinedTemplates {

    /**
     * Three panels labelled BRIEF, TASK and ADDITIONAL; the middle one uses the yellow panel with
     * a red header and the outer two are blue. Each content div holds two empty paragraphs, and
     * one more empty paragraph follows the last panel.
     */
    public static String template1() {
        String result = "<div style='background-color: #E0EFFF;border: 1px dashed #ccc;margin: 1em;' class='jePanel_blue'><div style='border-bottom-width: 1px;border-bottom-style: dashed;border-bottom-color: #ccc;text-align: center;font-weight: bold;padding: .3em;' class='jePanelHeader'>BRIEF:</div><div style='padding: .5em 2em .5em 2em;' class='jePanelContent'><p>&nbsp;</p><p>&nbsp;</p></div></div><div style='background-color: #ffffce;border: 1px dashed #ccc;margin: 1em;' class='jePanel_yell'><div style='border-bottom-width: 1px;border-bottom-style: dashed;border-bottom-color: #ccc;background-color: #f7d6c1;text-align: center;font-weight: bold;padding: .3em;' class='jePanelHeader_red'>TASK:</div><div style='padding: .5em 2em .5em 2em;' class='jePanelContent'><p>&nbsp;</p><p>&nbsp;</p></div></div><div style='background-color: #E0EFFF;border: 1px dashed #ccc;margin: 1em;' class='jePanel_blue'><div style='border-bottom-width: 1px;border-bottom-style: dashed;border-bottom-color: #ccc;text-align: center;font-weight: bold;padding: .3em;' class='jePanelHeader'>ADDITIONAL:</div><div style='padding: .5em 2em .5em 2em;' class='jePanelContent'><p>&nbsp;</p><p>&nbsp;</p></div></div><p>&nbsp;</p>";
        return EncodingUtils.encode(result);
    }

    /**
     * Four panels: BRIEF; STEPS AND RESULTS, with a three-item numbered list, a rule and ACTUAL
     * RESULT and EXPECTED RESULT bullets; SCREENSHOT / FAULT DETAILS; and ADDITIONAL INFO. The two
     * middle panels are yellow with red headers.
     */
    public static String template2() {
        String result = "<div style='background-color: #E0EFFF;border: 1px dashed #ccc;margin: 1em;' class='jePanel_blue'><div style='border-bottom-width: 1px;border-bottom-style: dashed;border-bottom-color: #ccc;text-align: center;font-weight: bold;padding: .3em;' class='jePanelHeader'>BRIEF:</div><div style='padding: .5em 2em .5em 2em;' class='jePanelContent'><p>&nbsp;</p><p>&nbsp;</p></div></div><div style='background-color: #ffffce;border: 1px dashed #ccc;margin: 1em;' class='jePanel_yell'><div style='border-bottom-width: 1px;border-bottom-style: dashed;border-bottom-color: #ccc;background-color: #f7d6c1;text-align: center;font-weight: bold;padding: .3em;' class='jePanelHeader_red'>STEPS AND RESULTS:</div><div style='padding: .5em 2em .5em 2em;' class='jePanelContent'><ol><li>&nbsp;</li><li>&nbsp;</li><li>&nbsp;</li></ol><hr /><ul><li>ACTUAL RESULT: &nbsp;</li><li>EXPECTED RESULT: &nbsp;</li></ul></div></div><div style='background-color: #ffffce;border: 1px dashed #ccc;margin: 1em;' class='jePanel_yell'><div style='border-bottom-width: 1px;border-bottom-style: dashed;border-bottom-color: #ccc;background-color: #f7d6c1;text-align: center;font-weight: bold;padding: .3em;' class='jePanelHeader_red'>SCREENSHOT / FAULT DETAILS:</div><div style='padding: .5em 2em .5em 2em;' class='jePanelContent'><p>&nbsp;</p><p>&nbsp;</p></div></div><div style='background-color: #E0EFFF;border: 1px dashed #ccc;margin: 1em;' class='jePanel_blue'><div style='border-bottom-width: 1px;border-bottom-style: dashed;border-bottom-color: #ccc;text-align: center;font-weight: bold;padding: .3em;' class='jePanelHeader'>ADDITIONAL INFO:</div><div style='padding: .5em 2em .5em 2em;' class='jePanelContent'><p>&nbsp;</p><p>&nbsp;</p></div></div><p>&nbsp;</p>";
        return EncodingUtils.encode(result);
    }

    /**
     * A folding block with a blue-tinted bold head carrying jefolding_head and
     * jefolding_head_show, above a main div bordered on the left, right and bottom so that it
     * joins the head.
     */
    public static String template3() {
        String result = "<div class='jefolding'><div style='background-color: #E0EFFF;border: 1px solid #9EB6D4;padding: .5em 1em .5em 2em;margin-top:20px;font-size:15px;font-family:arial;font-weight:bold;' class='jefolding_head jefolding_head_show'><p style='margin: 0;'>&nbsp;</p></div><div style='background-color: #FAFAFF;border-left: 1px solid #9EB6D4;border-bottom: 1px solid #9EB6D4;border-right: 1px solid #9EB6D4;padding: .5em 1em .5em 2.5em;' class='jefolding_main'><p>&nbsp;</p></div></div>";
        return EncodingUtils.encode(result);
    }

    /**
     * Same structure as template3, but with grey borders, no background colours and the _clean
     * variants of the head and main classes.
     */
    public static String template4() {
        String result = "<div class='jefolding'><div style='border: 1px solid #ccc;padding: .5em 1em .5em 2em;margin-top:20px;font-size:15px;font-family:arial;font-weight:bold;' class='jefolding_head_clean jefolding_head_show'><p style='margin: 0;'>&nbsp;</p></div><div style='border-left: 1px solid #ccc;border-bottom: 1px solid #ccc;border-right: 1px solid #ccc;padding: .5em 1em .5em 2.5em;' class='jefolding_main_clean'><p>&nbsp;</p></div></div>";
        return EncodingUtils.encode(result);
    }

}
