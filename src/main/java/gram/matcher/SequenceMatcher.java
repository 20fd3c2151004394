/*
 * Base matcher that holds a list of edges and a per-text match table. A matcher with exactly one
 * single-child, zero-weight edge is treated as a pass-through: it keeps no table of its own and
 * reuses its child's matches. apply and resetMatches choose between an owned table and that shared
 * reference, and getMatches resolves the shared one on demand.
 */
package gram.matcher;

import gram.util.TokenizedString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

class SequenceMatcher implements MatchSource, Serializable {

	private static final long serialVersionUID = 123;

	String name;

	SequenceMatcher() {

	}

	public SequenceMatcher(String name) {
		this();
		this.name = name;
	}

	public MatchSource copy() {
		return new SequenceMatcher(name);
	}

	public String getName() {
		return name;
	}

	/**
	 * Edges are not serialized; readObject leaves an empty list, so a deserialized matcher has no
	 * edges until they are added again.
	 */
	transient ArrayList edges = new ArrayList();

	/**
	 * Needed because the field initializer does not run during deserialization, which would
	 * otherwise leave edges null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		edges = new ArrayList();
	}

	/**
	 * True only for exactly one edge with no right child and weight zero.
	 */
	boolean hasOnlyEpsilon() {
		if (edges.size() != 1) return false;
		Edge e = ((Edge) edges.get(0));
		return e.right == null && e.weight == 0.0f;
	}

    transient Matches matches;
    transient boolean visited;
    transient boolean expanded;

    /**
     * A pass-through matcher keeps no table, so getMatches will fetch the child's matches instead.
     */
    public void apply(TokenizedString ts) {
		if(!hasOnlyEpsilon()) matches=new MatchTable(ts.length() + 1);
		else matches=null;
	}

	public boolean isUnnamed() {
		return name == null;
	}

	public Matches getMatches() {
		if(matches!=null) return matches;
		// The child's Matches object is cached here, so calls after this skip the lookup until
		// resetMatches clears it.
		if(hasOnlyEpsilon()) return matches = ((Edge) edges.get(0)).left.getMatches();
		return null;
	}

	/**
	 * Clearing to null in the pass-through case makes the next getMatches read the child's current
	 * matches again.
	 */
	public void resetMatches() {
		if(hasOnlyEpsilon()) matches = null;
		else matches = EmptyMatches.EMPTY;
	}

	/**
	 * Tests the edge's owning matcher, not the edge itself.
	 */
	static boolean isEpsilonEdge(Edge edge) {
		return edge.source.hasOnlyEpsilon();
	}

	public void trimEdges() {
		edges.trimToSize();
	}

	public String toString() {
		if (this.name != null) return this.name;
		return super.toString();
	}
}
