/*
 * An Edge that also carries a copy flag, beside the source, sides and weight it passes to Edge.
 */
package gram.matcher;

class AlternationLink extends Edge {
    private static final long serialVersionUID = 123;

    boolean copy;

    AlternationLink(SequenceMatcher source, MatchSource left, MatchSource right, float weight, boolean copy) {
        super(source, left, right, weight);
        this.copy = copy;
    }
}
