/*
 * Contract for extracting the user names mentioned in a piece of text.
 */
package com.welsarix.jeditor.mention;

public interface MentionFinder
{
    Iterable<String> getMentionedUserNames(String content);
}
