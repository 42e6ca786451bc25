/*
 * Sanitizes an HTML string in two passes and, separately, strips tags down to plain text. The
 * first pass in filterHTML escapes the '<' of any tag whose name is not in whiteList. The second
 * pass matches every remaining run from '<' up to the next '<' or '>'. For each run,
 * getReplacement keeps it, cuts it back to the bare tag name, or swaps it for a hidden "blocked"
 * span. getReplacement uses getFirstSep to find where the tag name ends and containsScript to
 * detect handler attributes and script URLs. whiteList is a static array shared by all calls and
 * sorted in place on each one.
 */
package com.welsarix.jeditor.utils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HTMLFilter {
	/**
	 * Matches "on" plus letters followed by '=' when preceded by whitespace, a quote or '/', e.g.
	 * " onclick=" or "/onload =".
	 */
	private static final Pattern EVENT_HANDLER_ATTRIBUTE = Pattern.compile("(?i)[\\s\"'/]on[a-z]+\\s*=");
	/**
	 * Matches "javascript:" or "vbscript:" in any case, including the form written with the
	 * &colon; entity; containsScript applies it only after removing whitespace.
	 */
	private static final Pattern SCRIPT_URL = Pattern.compile("(?i)(java|vb)script(:|&colon;)");
	/**
	 * Tag names are compared case-insensitively with the text right after '<'; the entries
	 * starting with '!' let comments, conditional comments and the doctype pass the first pass.
	 */
	private static String[] whiteList = {"input","p","div","span","b","i","strong","s","strike","pre","u","em","blockquote","tt",//styles
		"table","td","tr","th",//tables
		"a","ul","ol","li","dl","dt","lh","dd",//lists
		"h1","h2","h3","h4","h5","h6",//headers
		"address",//address
		"q","small","del","ins","code","big","var",//elements
		"img",//images
		"thead","tbody",
		"br","hr",
		"sub","sup",//subscript, superscript
		"!--",//comment
		"col","colgroup","caption",//columns        
		"font", //fonts
		"cite", //cite
		"style",
		"!--[if", "![if", "![endif]", "![endif]--", "!--[endif]--", //conditional comments
		"!DOCTYPE","title","","",
	};
	
	/**
	 * Escapes tags that are not in the white list and neutralizes suspicious tag contents.
	 * @param source
	 * @return
	 * @throws IOException 
	 */
    public static String filterHTML(String source) throws IOException
    {
        // The extra third of capacity leaves room for the two characters that each escaped '<'
        // adds.
        StringBuilder sb = new StringBuilder(source.length()+source.length()/3);
        sb.append(source);

        Arrays.sort(whiteList);
        
        for (int i = 0; i<sb.length(); i++)
        {
        	int startInd = 0, endInd = 0;
        	if (sb.charAt(i) == '<')
        	{
        		startInd = i + 1;
        		// Scans from the '<' itself to the first space, CR, LF, '>', '/' or '{'; the name
        		// taken below starts after the '<', so "<br/>" gives "br" and "</b>" gives an
        		// empty name.
        		while (  (i < sb.length())&&(sb.charAt(i) != ' ')&&(sb.charAt(i)!='\n')&&(sb.charAt(i)!='\r')
        				&&(sb.charAt(i)!='>')&&(sb.charAt(i)!='/')&&(sb.charAt(i)!='{')
        			  ) i++;        			
    		    endInd = i;
    		    boolean accept = false;
        		String sub = sb.substring(startInd, endInd);
        		// Closing tags, a lone "<" and "<>" give an empty name and are left for the second
        		// pass.
        		if (sub.isEmpty()) continue;
        		for (String s : whiteList) 
        		{
        			// Case-insensitive, so "<DIV" matches "div".
        			if (s.equalsIgnoreCase(sub)) 
        			{
        				accept = true;
        				break;
        			}
        		}
        		
        		//escape the opening bracket(s) of an unknown tag
        		if (!accept)
        		{
        			// Replacing one '<' with the three characters "&lt" moves the next original
        			// character to j+3, so the step walks a run of consecutive '<' and escapes
        			// each one, e.g. "<<x" becomes "&lt&ltx".
        			for (int j = startInd - 1; (j < sb.length())&&(sb.charAt(j) == '<'); j+=3)
	        			sb.replace(j,j+1,"&lt");
        		}
        	}        	
        }

        StringBuffer result = new StringBuffer();
        // A match runs from '<' up to but not including the next '<' or '>', so the source's '>'
        // stays after the replacement; escaped tags no longer start with '<' and are not matched.
        Pattern tagPattern = Pattern.compile("<[^<>]*");
        Matcher tagMatcher =  tagPattern .matcher(sb);
        
        while ( tagMatcher.find() ) 
        {
            // quoteReplacement keeps any '$' or '\' in the tag text literal for appendReplacement.
            tagMatcher.appendReplacement(result, Matcher.quoteReplacement(getReplacement(tagMatcher)));
        }
        tagMatcher.appendTail(result);
        
        return result.toString();
    }
    
    /**
     * Returns the index of the first space, tab, CR or LF, or -1 when there is none or the string
     * is shorter than two characters; e.g. "<p class" gives 2 and "<b" gives -1.
     */
    private static int getFirstSep(String s)
    {
    	if ( (Strings.isNullOrEmpty(s)) || (s.length() < 2) ) return -1;
    	int index = -1;
    	for (int i = 0; (i < s.length()) && (index == -1); i++)
    	{
    		char ch = s.charAt(i);
    		if (ch == ' ' || ch == '\n' || ch == '\t' || ch == '\r') index = i;
    	}
    	
    	return index;
    }
    
    private static String getReplacement(Matcher matcher)
    {
    	String term = matcher.group(0);
        int separatorIndex = getFirstSep(term);
    	// Has no closing '>' because the '>' that followed the matched text in the source closes
    	// it.
    	String jEditorSpan = "<span class='jeditor_xss'"+" style='display:none'>blocked</span";  		
    	int maxTagLength = 14;
    	//separator on end of term or too long tag name
        if (separatorIndex == term.length() - 1 || separatorIndex > maxTagLength) return jEditorSpan;
        //event handler attributes or script urls
        if (containsScript(term))
        {
            // With a separator, only "<" and the name are kept, e.g. "<p onclick=x" becomes "<p";
            // without one, as in "<img/onerror=x", the whole tag becomes the blocked span.
            return separatorIndex < 2 ? jEditorSpan : "<" + term.substring(1, separatorIndex);
        }
        //no attributes
        if (separatorIndex < 2)
        {
            // Also covers whitespace right after '<' (index 1); a term of up to 14 characters
            // including the '<' is kept whole.
            if (term.length() > maxTagLength)
                return jEditorSpan;
            else return term;
        }        
        String tagName = term.substring(1, separatorIndex);
        
        String base64 = "base64";
        String base64ImgCode = ",iVBORw0KGgo";//PNG image base64 code
        // "data:image/png;base64,iVBORw0KGgo..." passes on to the checks below, while any other
        // text directly after the first "base64" drops every attribute.
        if (term.contains(base64))
        {
        	//only PNG image data is allowed; the tag's other attributes still go through the checks below
        	if (term.indexOf(base64ImgCode) != term.indexOf(base64) + base64.length())
        	{
        		return "<" + tagName;
        	}
        }
        // A backtick anywhere in the tag drops its attributes.
        if (term.contains("`"))
        {
        	return "<" + tagName;
        }
        // Both branches return, so the encoded-character check below only sees terms without '(';
        // "style='color: rgb(217, 89, 89);'" loses its only parentheses and is kept whole, while
        // "(1)" elsewhere cuts the tag to its name.
        if (term.contains("("))
        {
        	//this regexp needed to skip color definitions like a 'color: rgb(217, 89, 89);'
        	if (term.replaceAll("rgba?\\((\\d+),\\s*(\\d+),\\s*(\\d+)(?:,\\s*(\\d+))?\\)", "").contains("(")) return "<" + tagName;
        	else return term;
        }
        // Numeric character references, percent-encoded '<' or '>', and "%253" (a percent-encoded
        // "%3") cut the tag to its name.
        if ( (term.contains("&#")) || (term.contains("%253")) || (term.contains("%3C")) || (term.contains("%3E")) || (term.contains("%3c")) || (term.contains("%3e")) )
        {
        	return "<" + tagName;
        }
    	return term;
    }
    
    private static boolean containsScript(String term)
    {
        if (EVENT_HANDLER_ATTRIBUTE.matcher(term).find()) return true;
        // Removing the &tab; and &newline; entities, whitespace and control characters makes a
        // split scheme such as "java&tab;script:" match SCRIPT_URL.
        String compact = term.replaceAll("(?i)&(tab|newline);|[\\s\\x00-\\x1f]", "");
        return SCRIPT_URL.matcher(compact).find();
    }
    
    /**
     * Remove all HTML tags 
     */
    public static String stripTags( String html ) {
        StringBuffer detagged = new StringBuffer();
        boolean intag = false;
        char current;
        // Drops everything from each '<' to the next '>', both brackets included; a stray '>' is
        // also dropped, and text after an unclosed '<' is lost, e.g. "a<b>c" gives "ac".
        for( int count = 0; count < html.length(); count++ ) {
            current = html.charAt(count);
            if ( current == '>') 
                intag = false;
            else if ( current == '<' ) 
                intag = true;
            else if ( ! intag ) 
                detagged.append(current);               
        }
        
        return detagged.toString();               
    } 
    
}
