/*
 * Records a candidate match made of left and right sources with a score and the edge that produced
 * it.
 */
package gram.matcher;

class Hit {
    MatchSource left, right;
    float score;
    Edge owner;

    /**
     * Equality compares only the left source, by reference; right, score and owner are ignored.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Hit)) return false;
        return ((Hit) obj).left == left;
    }

    Hit(MatchSource left, MatchSource right, float score, Edge owner) {
        this.left = left;
        this.right = right;
        this.score = score;
        this.owner = owner;
    }

    static Hit create(MatchSource left, MatchSource right, float score, Edge owner) {
        return new Hit(left, right, score, owner);
    }
}
