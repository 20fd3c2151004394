package gram.matcher;

import java.util.Arrays;
import java.util.BitSet;

class MatchTable implements Matches {
    float[][] scores;
    BitSet starts = new BitSet(), ends = new BitSet();

    MatchTable(int size) {
        scores = new float[size][];
    }

    void addMatch(int start, int width, float score) {
        if (scores[start] == null) {
            scores[start] = new float[scores.length - start];
            Arrays.fill(scores[start], Float.NEGATIVE_INFINITY);
        }
        if (score <= scores[start][width]) return;
        scores[start][width] = score;
        starts.set(start);
        ends.set(start + width);
    }

    public boolean isStartMatched(int position) {
        return starts.get(position);
    }

    public boolean isEndMatched(int end) {
        return ends.get(end);
    }

    public float getScore(int position, int width) {
        if (position >= scores.length || scores[position] == null || width >= scores[position].length) return Float.NEGATIVE_INFINITY;
        return scores[position][width];
    }

    public BitSet getStartBits() {
        return starts;
    }
}
