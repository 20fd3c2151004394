/*
 * Builds a hashed gram index over a list of lines and, for a query string, finds scored
 * approximate substring matches against those lines. buildIndex lays the lines end to end in one
 * address space. It records each line's start in offsets and pushes the global address of every
 * gram position into the bucket chosen by hashGram. findOccurrences hashes each query gram and
 * looks up its bucket. It uses locate to turn each address back into a line and column, then
 * extends the hit left and right with substitutionScore. Subclasses supply the hash, gram length,
 * table size and scoring, and buildIndex must run before findOccurrences.
 */
package gram.ext;

import gram.matcher.IntList;

import java.util.Arrays;
import java.util.Comparator;

public abstract class SubstringIndex {
    /**
     * The result indexes the postings array directly, so it must lie in [0, tableSize()), and the
     * method reads gramLength() characters starting at pos.
     */
    protected abstract int hashGram(String line, int pos);

    protected abstract int gramLength();

    protected abstract int tableSize();

    /**
     * Scores are summed per aligned character pair, and those sums are compared with maxDrop and
     * the threshold in findOccurrences.
     */
    protected abstract float substitutionScore(char a, char b);


    /**
     * Mutable result holder for locate; findOccurrences reuses a single instance for every hit of
     * a query.
     */
    static class Int2 {

        int subjectIndex;
        int offset;

        Int2(int subjectIndex, int offset) {
            this.subjectIndex = subjectIndex;
            this.offset = offset;
        }

    }

    /**
     * Maps a global address to a line and a column. offsets holds ascending line starts: with
     * offsets {0,5,9}, address 7 is not found, binarySearch returns -3, and the line is -(-3+2)=1
     * with column 7-5=2.
     */
    private void locate(int addr, Int2 result) {
        int ndx = Arrays.binarySearch(offsets, addr);
        if (ndx >= 0) {
            // An empty line has the same start as the next line, so an exact hit may land on it;
            // stepping forward reaches the nonempty line that actually holds the address.
            while (lines[ndx].length() == 0) {
                ndx++;
            }
            result.subjectIndex = ndx;
            result.offset = 0;
        } else {
            // The insertion point is -(ndx+1), so the line containing addr is the one just before
            // it, -(ndx+2).
            result.subjectIndex = -(ndx + 2);
            result.offset = addr - offsets[-(ndx + 2)];
        }
    }

    /**
     * Lines and offsets are parallel; offsets[i] is the sum of the lengths of all earlier lines.
     */
    private String[] lines;
    private int[] offsets;
    /**
     * One array per hash bucket, holding global gram addresses in ascending order; buckets that no
     * gram hashed to stay null.
     */
    private int[][] postings;

    public void buildIndex(String[] subjects) {
        lines = new String[subjects.length];
        // The array of references is copied, so later reassignment of entries in the caller's
        // array does not change the index.
        System.arraycopy(subjects, 0, lines, 0, subjects.length);
        offsets = new int[lines.length];
        int offset = 0;
        for (int i = 0; i < lines.length; i++) {
            // For line lengths 5, 4 and 6 this yields offsets 0, 5 and 9.
            offsets[i] = offset;
            offset += lines[i].length();
        }
        postings = new int[tableSize()][];
        IntList[] lists = new IntList[postings.length];
        int p = 0;
        int gramLength = gramLength();
        for (int subID = 0; subID < lines.length; subID++) {
            String line = lines[subID];

            // Only positions where a whole gram fits are indexed, so grams never span two lines,
            // and a line shorter than the gram adds nothing.
            for (int linePos = 0; linePos < line.length() - gramLength + 1; linePos++) {
                int hash = hashGram(lines[subID], linePos);
                if (lists[hash] == null) {
                    lists[hash] = new IntList(4);
                }
                // p equals offsets[subID], so the stored value is the global address that locate
                // later converts back.
                lists[hash].push(p + linePos);
            }
            p = p + line.length();
        }

        for (int i = 0; i < lists.length; i++) {
            if (lists[i] != null) {
                postings[i] = lists[i].toArray();
            }
        }
    }

    /**
     * Orders occurrences by ascending score.
     */
    Comparator occComparator = new Comparator() {
        public int compare(Object o, Object o1) {
            Occ h1 = (Occ) o;
            Occ h2 = (Occ) o1;
            return Float.compare(h1.score, h2.score);

        }
    };

    /**
     * One scored match: the subject line, the start column in that line, the span length and the
     * aligned start in the query. It is an inner class because getSubstring reads the enclosing
     * index's lines.
     */
    public class Occ {

        final float score;
        final int subjectId;
        final int subjectPos;
        final int length;
        final int queryPos;

        Occ(float score, int subjectId, int subjectPos, int length, int queryPos) {
            this.score = score;
            this.subjectId = subjectId;
            this.subjectPos = subjectPos;
            this.length = length;
            this.queryPos = queryPos;
        }

        public String toString() {
            return "(" + score + "," + subjectId + "," + subjectPos + "," + getSubstring() + ")";
        }

        public String getSubstring() {
            // Both ends lie within the line because extension never runs past either end of the
            // line or the query.
            return lines[subjectId].substring(subjectPos, subjectPos + length);
        }

        public int getLength() {
            return length;
        }

        public int getQueryPos() {
            return queryPos;
        }

        public int getSubjectID() {
            return subjectId;
        }

        public int getSubjectPos() {
            return subjectPos;
        }

        public int getLineID() {
            return subjectId;
        }

        public int getLinePos() {
            return subjectPos;
        }
    }

    // Extends every gram hit to the right and left and keeps the best-scoring occurrence per query span.
    Occ[][] findOccurrences(String query, float singlePairThreshold, int minLength,
                            float maxDrop, int maxGap) {

        // occ[start][length] holds the best occurrence for the query span of that start and
        // length, so row i only needs lengths 0 to query.length()-i.
        Occ[][] occ = new Occ[query.length() + 1][];
        for (int i = 0; i < query.length() + 1; i++) {
            occ[i] = new Occ[query.length() - i + 1];
        }
        // R[k] and L[k] are running score sums for extending k characters right of the hit (the
        // hit character included) and k characters left of it.
        float[] L = new float[query.length() + 1];
        float[] R = new float[query.length() + 1];

        Int2 location = new Int2(0, 0);
        int gramLength = gramLength();

        for (int qPos = 0; qPos < query.length() - gramLength + 1; qPos++) {
            int[] hits = postings[hashGram(query, qPos)];
            if (hits != null) {
                for (int i = 0; i < hits.length; i++) {
                    int hp = hits[i];
                    locate(hp, location);
                    String subject = this.lines[location.subjectIndex];
                    int offset = location.offset;
                    // Right extension stops at whichever ends first, the query or the subject
                    // line.
                    int hitRight = Math.min(query.length() - qPos, subject.length() - offset);
                    float rightSum = 0;
                    float maxRight = 0;
                    int rightBest = 0;
                    R[0] = 0;
                    int rightEnd;
                    for (rightEnd = 1; rightEnd <= hitRight; rightEnd++) {
                        R[rightEnd] = rightSum += substitutionScore(query.charAt(qPos + rightEnd - 1), subject
                                .charAt(offset + rightEnd - 1));
                        // Using >= lets the best extent grow across zero-score pairs. The loop
                        // stops once the sum falls more than maxDrop below the best so far.
                        if (rightSum >= maxRight) {
                            maxRight = rightSum;
                            rightBest = rightEnd;
                        } else if (rightSum < maxRight - maxDrop) {
                            break;
                        }
                    }
                    int hitLeft = Math.min(qPos, offset);
                    float maxLeft = 0;
                    float leftSum = 0;
                    int leftBest = 0;
                    int leftBeg;
                    L[0] = 0;
                    for (leftBeg = 1; leftBeg <= hitLeft; leftBeg++) {
                        L[leftBeg] = leftSum += substitutionScore(query.charAt(qPos - leftBeg), subject.charAt(offset
                                - leftBeg));
                        if (leftSum >= maxLeft) {
                            maxLeft = leftSum;
                            leftBest = leftBeg;
                        } else if (leftSum < maxLeft - maxDrop) {
                            break;
                        }
                    }
                    // After the loop, the index is one past the last position whose sum stayed
                    // within maxDrop, or one past the limit, so decrementing gives the usable
                    // extent.
                    rightEnd--;
                    leftBeg--;
                    if (maxLeft + maxRight < singlePairThreshold) {
                        continue;
                    }
                    if (leftBeg + rightEnd < minLength) {
                        continue;
                    }
                    // Extents are capped at maxGap characters beyond the best-scoring extent on
                    // each side.
                    if (leftBeg > leftBest + maxGap) {
                        leftBeg = leftBest + maxGap;
                    }
                    if (rightEnd > rightBest + maxGap) {
                        rightEnd = rightBest + maxGap;
                    }
                    // Trims each side until pairing it with the best score of the other side
                    // reaches the threshold, so the enumeration below starts from a useful extent.
                    while (maxRight + L[leftBeg] < singlePairThreshold) {
                        leftBeg--;
                    }
                    while (maxLeft + R[rightEnd] < singlePairThreshold) {
                        rightEnd--;
                    }

                    // Every left/right pair with total length at least minLength and a score at or
                    // above the threshold is a candidate.
                    for (int i2 = leftBeg; i2 >= 0; i2--) {
                        for (int j2 = Math.max(0, minLength - i2); j2 <= rightEnd; j2++) {
                            float realScore = L[i2] + R[j2];
                            if (realScore < singlePairThreshold) {
                                continue;
                            }
                            // Example: qPos 3 with i2 2 and j2 4 fills occ[1][6], starting at
                            // subject column offset-2. Only a strictly higher score replaces an
                            // existing entry, so on ties the first one found stays.
                            Occ oi = occ[qPos - i2][j2 + i2];
                            if (oi == null || oi.score < realScore) {
                                occ[qPos - i2][j2 + i2] = new Occ(realScore, location.subjectIndex, offset - i2,
                                        j2 + i2, qPos - i2);
                            }
                        }
                    }
                }
            }
        }
        return occ;
    }

}
