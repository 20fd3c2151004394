/*
 * Keeps the best score for each token span, indexed by start token and width. A row for a start is
 * allocated only when something first matches there.
 */
package gram.matcher;

import java.util.Arrays;

class MatchTable implements Matches {
    float[][] scores;

    MatchTable(int size) {
        scores = new float[size][];
    }

    /**
     * Keeps the maximum: a lower or equal score leaves the cell as it was. A new row starts filled
     * with negative infinity.
     */
    void addMatch(int start, int width, float score) {
        if (scores[start] == null) {
            scores[start] = new float[scores.length - start];
            Arrays.fill(scores[start], Float.NEGATIVE_INFINITY);
        }
        if (score <= scores[start][width]) return;
        scores[start][width] = score;
    }

    public float getScore(int position, int width) {
        // Unset rows and out-of-range positions or widths read as negative infinity, which callers
        // treat as no match.
        if (position >= scores.length || scores[position] == null || width >= scores[position].length) return Float.NEGATIVE_INFINITY;
        return scores[position][width];
    }
}
