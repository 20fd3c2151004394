/*
 * Builds matchers whose edges are alternative ways to match the same name, all at weight zero. The
 * edges come from three sources: one AlternationLink over two sources, the optional-part expansion
 * in Edge.expand, or one single-child edge per listed sub-phrase. The edges list is inherited from
 * SequenceMatcher and is filled at construction, before any matching.
 */
package gram.matcher;

import java.util.Iterator;
import java.util.List;

class AlternationMatcher extends SequenceMatcher {

	private static final long serialVersionUID = 123;

	private AlternationMatcher(String name) {
		super(name);
	}

	/**
	 * The copy flag is passed through to AlternationLink unchanged.
	 */
	static AlternationMatcher create(String name, MatchSource left, MatchSource right, boolean copy) {
        AlternationMatcher result = new AlternationMatcher(name);
        AlternationLink l = new AlternationLink(result, left, right, 0.0f, copy);
        result.edges.add(l);
        return result;
    }

	/**
	 * With both parts optional this yields four edges (empty, left, right, left then right); see
	 * Edge.expand for the other cases.
	 */
	AlternationMatcher(String name, MatchSource left, boolean leftOptional, MatchSource right, boolean rightOptional) {
		super(name);
		edges.addAll(Edge.expand(this, left, leftOptional, right, rightOptional,0.0f));
	}

	/**
	 * The list is raw and each element is cast to MatchSource, so any other element type fails
	 * with ClassCastException.
	 */
	AlternationMatcher(String name, List subPhrases) {
		super(name);
		for (Iterator iterator = subPhrases.iterator(); iterator.hasNext();) {
			MatchSource phrase = (MatchSource)iterator.next();
			edges.add(new Edge(this,phrase,null,0.0f));
		}
	}

	/**
	 * The copy carries only the name and has no edges.
	 */
	public MatchSource copy() {
		return new AlternationMatcher(name);
	}

    /**
     * The second edge refers back to this matcher followed by f, so the edges describe f alone, or
     * an earlier repeat followed by another f.
     */
    static AlternationMatcher createRepeat(String name, MatchSource f) {
        AlternationMatcher result=new AlternationMatcher(name);
        result.edges.add(new Edge(result,f,null,0.0f));
        result.edges.add(new Edge(result,result,f,0.0f));
        return result;
    }

	/**
	 * Returns the live edge list, not a copy, so callers that change it change this matcher.
	 */
	public List getEdges() {
		return edges;
	}

}
