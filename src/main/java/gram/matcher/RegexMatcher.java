/*
 * Matches a regular expression against the text and records each match that begins at a word start
 * and ends at a word end, as a span of whole words. After each hit it also tries shorter matches
 * anchored at the same start word, then resumes searching at the next word start. Results are kept
 * in a MatchTable that apply rebuilds and resetMatches clears.
 */
package gram.matcher;

import gram.util.TokenizedString;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatcher implements MatchSource, Serializable {
    private static final long serialVersionUID = 123;
    public String name;
    public Pattern pattern;
    /**
     * Null until apply runs and after resetMatches.
     */
    MatchTable matches;

    public RegexMatcher(String name, String regex) {
        this.name = name;
        this.pattern = Pattern.compile(regex);
    }

    public RegexMatcher() {
    }

    public String getName() {
        return name;
    }

    /**
     * Requires the word start and end position arrays to be sorted ascending, because they are
     * searched with Arrays.binarySearch.
     */
    public void apply(TokenizedString ts) {
        String s = ts.getString();
        Matcher matcher = pattern.matcher(s);
        int fromIndex = 0;
        int wordStartCharIndices[] = ts.getWordStartPositions();
        int wordEndCharIndices[] = ts.getWordEndPositions();
        matches = new MatchTable(ts.length() + 1);

        // The search restarts from a word start each time, so overlapping matches that begin at
        // later words are still found.
        while (matcher.find(fromIndex)) {
            int startCharIndex = matcher.start();
            int endCharIndex = matcher.end();
            // A negative result means the match begins inside or between words.
            int startWordIndex = Arrays.binarySearch(wordStartCharIndices, startCharIndex);
            if (startWordIndex >= 0) {
                // Example: words at character spans 0-3, 4-8 and 9-13 with end array [3, 8, 13]; a
                // match ending at 8 gives end word 1, so a start at word 0 records width 1 - 0 + 1
                // = 2.
                int endWordIndex = Arrays.binarySearch(wordEndCharIndices, endCharIndex);
                if (endWordIndex >= 0) {
                    matches.addMatch(startWordIndex, endWordIndex - startWordIndex + 1, 0);
                } else {
                    // An inexact end becomes the insertion point, the first word that ends after
                    // the match end, which bounds the shorter-prefix loop below.
                    endWordIndex = -endWordIndex - 1;
                }
                // Stops at the last word because there is no next word start to search from.
                if (startWordIndex == ts.length() - 1) break;
                fromIndex = wordStartCharIndices[startWordIndex + 1];
                // Each pass records the longest word-aligned match anchored at the start word, and
                // the loop stops when the anchored match fails or the end index drops to the start
                // word.
                while (endWordIndex > startWordIndex) {
                    // lookingAt anchors the match at the start of the substring but does not
                    // require it to reach the end.
                    Matcher prefixMatcher = pattern.matcher(ts.substring(startWordIndex, endWordIndex));
                    if (!prefixMatcher.lookingAt())
                        break;
                    int prefixMatchEnd = prefixMatcher.end();
                    // The prefix end is relative to the substring, so the start word's first
                    // character offset is added before looking it up among word ends.
                    endWordIndex = Arrays.binarySearch(wordEndCharIndices, wordStartCharIndices[startWordIndex] + prefixMatchEnd);
                    if (endWordIndex >= 0) {
                        matches.addMatch(startWordIndex, endWordIndex - startWordIndex + 1, 0);
                    } else {
                        endWordIndex = -endWordIndex - 1;
                    }
                }
            } else {
                // A start inside or between words moves to the insertion point, the first word
                // that starts after the match start.
                startWordIndex = -startWordIndex - 1;
                // No later word starts after this match, so nothing remains to search.
                if (startWordIndex == ts.length()) break;
                fromIndex = wordStartCharIndices[startWordIndex];
            }
        }
    }

    public Matches getMatches() {
        return matches;
    }

    public void resetMatches() {
        matches = null;
    }

    /**
     * The copy shares the compiled Pattern and has no matches until apply runs.
     */
    public MatchSource copy() {
        RegexMatcher newRM = new RegexMatcher();
        newRM.name = name;
        newRM.pattern = pattern;
        return newRM;
    }
}
