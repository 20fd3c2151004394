/*
 * Exposes scores computed by a FreeTerm as a match source that is also its own Matches view. apply
 * asks the term to score the text, keeps the score grid indexed by start and width, and sets bits
 * for every start and end that has a finite score. The query methods then read that grid and those
 * bits, so apply must run before any of them.
 */
package gram.matcher;

import gram.util.FreeTerm;
import gram.util.Result;
import gram.util.TokenizedString;

import java.io.Serializable;
import java.util.BitSet;

public class ResultMatcher implements MatchSource, Matches, Serializable {

	private static final long serialVersionUID = 65962875508089004L;
	private String name;
	String label;
	String[] tags;
	transient FreeTerm freeTerm;
	/**
	 * Indexed as results[start][width]; null rows or cells mean no score for that span.
	 */
	Result[][] results;
	/**
	 * Null until apply runs and again after resetMatches, so the query methods fail in those
	 * states.
	 */
	BitSet matchedStarts,matchedEnds;

	ResultMatcher(String name, String label, String[] tags) {
		this.tags = tags;
		this.name = name;
		this.label = label;
	}

	private ResultMatcher() {}

	public void resetMatches() {
		results = null;
		matchedStarts = null;
		matchedEnds = null;
	}

	public String getName() {
		return name;
	}

	public Matches getMatches() {
		return this;
	}

	/**
	 * freeTerm is transient, so it must be set again after deserialization before this is called.
	 */
	public void apply(TokenizedString ts) {
		results = freeTerm.score(ts);
		matchedStarts = new BitSet(results.length);
		matchedEnds = new BitSet(results.length + 1);
		for (int i = 0; i < results.length; i++) {
			if (results[i] == null) continue;
			for (int j = 0; j < results[i].length; j++) {
				if (results[i][j] == null) continue;
				if (results[i][j].score() == Float.NEGATIVE_INFINITY) continue;
				matchedStarts.set(i,true);
				// The end is start plus width; for example a finite score at results[2][3] sets
				// start bit 2 and end bit 5.
				matchedEnds.set(i+j,true);

			}
		}
	}

	/**
	 * The copy gets its own work clone of the term but shares the tags array, and holds no results
	 * until apply runs.
	 */
	public MatchSource copy() {
		ResultMatcher result = new ResultMatcher();
		result.name = name;
		result.label = label;
		result.freeTerm = freeTerm.workClone();
		result.tags = tags;
		return result;
	}

	public boolean isEndMatched(int position) {
		return matchedEnds.get(position);
	}

	public float getScore(int position, int width) {
		// Spans outside the grid or without a result report negative infinity, the same as the
		// empty case in EmptyMatches.
		if (position >= results.length || results[position] == null || width >= results[position].length || results[position][width] == null) return Float.NEGATIVE_INFINITY;
		return results[position][width].score();
	}

	public boolean isStartMatched(int position) {
		return matchedStarts.get(position);
	}

	public BitSet getStartBits() {
		return matchedStarts;
	}

}
