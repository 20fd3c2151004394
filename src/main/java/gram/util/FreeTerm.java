/*
 * The contract for a term scored by code: set up from a precursor and string arguments, score a
 * text into a grid of results, and copy itself for work.
 */
package gram.util;

import gram.matcher.Precursor;

public interface FreeTerm {
    public void init(Precursor p, String[] args);
    public Result[][] score(TokenizedString t);
    public FreeTerm workClone();
}
