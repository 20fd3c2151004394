/*
 * Provides a shared Matches instance that reports no match at any position and a score of negative
 * infinity for every span.
 */
package gram.matcher;

import java.util.BitSet;

class EmptyMatches implements Matches {

    static final EmptyMatches EMPTY = new EmptyMatches();

    public boolean isEndMatched(int position) {
        return false;
    }

    public float getScore(int position, int width) {
        return Float.NEGATIVE_INFINITY;
    }

    public boolean isStartMatched(int position) {
        return false;
    }

    /**
     * Returns the same static BitSet to every caller, so a change made through it affects all of
     * them.
     */
    public BitSet getStartBits() {
        return EMPTY_BITS;
    }

    static final BitSet EMPTY_BITS = new BitSet(8000);

}
