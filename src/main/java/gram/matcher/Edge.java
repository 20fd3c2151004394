/*
 * Represents one edge of a SequenceMatcher: an ordered pair of up to two child sources with a
 * weight. The static expand turns a left/right pair with optional flags into the set of edges that
 * covers every allowed combination. toString formats an edge for display from its source and
 * children.
 */
package gram.matcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class Edge implements Serializable {
    private static final long serialVersionUID = 123;

    // [0]: text after the weight, [1]: text before the weight
    private static String[] strings = { unmask(""), unmask("") };

    /**
     * Each character is XORed with a key that repeats every five characters.
     */
    private static String unmask(String masked) {
        int[] key = { 16, 16, 8, 91, 90 };
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    Edge() {

    }

    float weight;
    SequenceMatcher source;
    MatchSource left, right;
    int startOffset, endOffset;
    int count;
    int rank;
    AbstractAction action;

    /**
     * A null right means the edge has a single child; both null means an empty edge.
     */
    Edge(SequenceMatcher source, MatchSource left, MatchSource right, float weight) {
        this.source = source;
        this.left = left;
        this.right = right;
        this.weight = weight;
    }

    /**
     * Example: left A optional, right B required gives two edges, (B, null) and (A, B), because
     * the first two tests fail. A single surviving part is always placed in the left slot, as in
     * (source, right, null). If a part is null it counts as absent, so both null yields only the
     * empty edge.
     */
    static List expand(SequenceMatcher source, MatchSource left, boolean leftOptional, MatchSource right, boolean rightOptional,float weight) {
        List result = new ArrayList();

        // Both parts may be skipped, so an edge with no children is added.
        if ((leftOptional || left == null) && (rightOptional || right == null)) {
            Edge e = new Edge(source,null, null, weight);
            result.add(e);
        }
        if (left != null && (rightOptional || right == null)) {
            Edge e = new Edge(source, left, null, weight);
            result.add(e);
        }
        // Right alone goes into the left slot, so single-child edges always keep their child on
        // the left.
        if ((leftOptional || left == null) && right != null) {
            Edge e = new Edge(source, right, null, weight);
            result.add(e);
        }

        if (left != null && right != null) {
            Edge e = new Edge(source, left, right, weight);
            result.add(e);
        }

        return result;
    }

    /**
     * Falls back to each object's own toString when a name is null, and prints "null" for a
     * missing child.
     */
    public String toString() {
        StringBuffer buf=new StringBuffer();
        buf.append(source.getName()!=null?source.getName():source);
        buf.append(strings[1]+weight+strings[0]);
        buf.append(left!=null && left.getName()!=null?left.getName():left);
        buf.append(" ");
        buf.append(right!=null && right.getName()!=null?right.getName():right);
        return buf.toString();
    }
}
