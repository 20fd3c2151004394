/*
 * The contract for a matchable term: score a tokenized text, expose and reset those scores, and
 * copy itself for each matcher.
 */
package gram.matcher;

import gram.util.TokenizedString;

public interface MatchSource {
    public String getName();
    public void apply(TokenizedString ts);
    public Matches getMatches();
    public void resetMatches();
    public MatchSource copy();
}
