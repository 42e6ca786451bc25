/*
 * Finds the user names mentioned in text, handing the parsing to MentionUtils.
 */
package com.welsarix.jeditor.mention;

import com.google.common.collect.ImmutableSet;
import com.welsarix.jeditor.utils.MentionUtils;

import org.apache.commons.lang3.StringUtils;

public class MentionFinderImpl implements MentionFinder
{
    @Override
    public Iterable<String> getMentionedUserNames(final String content)
    {
        // Null, empty or whitespace-only content returns an empty immutable set, and MentionUtils
        // is never called.
        if (StringUtils.isBlank(content))
        {
            return ImmutableSet.of();
        }
        return MentionUtils.findMentionedUserNames(content);
    }
}
