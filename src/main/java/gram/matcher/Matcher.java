/*
 * Runs one parse of a text against a private copy of a precursor's terms. match tokenizes the text
 * and lets each source score it. It then adds dictionary hits from the precursor's word index and
 * fills the sequence tables from narrow spans to wide ones, combining each edge's left and right
 * scores. It returns the whole-text score of every term that matched. parse then walks back from a
 * term's whole-text score to rebuild the best tree and runs edge actions along the way. The tables
 * and the text belong to the last match call, so parse must follow match, and clean drops both.
 */
package gram.matcher;

import gram.util.SpaceType;
import gram.util.TokenizedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Matcher {
    Precursor precursor;
    SpaceType spaceType;
    /**
     * The LinkedHashMap keeps the precursor's order, which fixes the order in which sources are
     * applied and sequences are filled.
     */
    Map sources = new LinkedHashMap();
    /**
     * Only sequence matchers whose hasOnlyEpsilon is false; these are the only ones filled in the
     * span loop.
     */
    List sequences = new ArrayList();
    /**
     * Null before any match and after clean, which makes parse return EMPTY.
     */
    TokenizedString text;

    // Takes its own copies of the precursor's sources, and re-makes each edge between the copies.
    Matcher(Precursor p, SpaceType st) {
        precursor = p;
        spaceType = st;
        for (Iterator iterator = p.sources.values().iterator(); iterator.hasNext();) {
            MatchSource s = ((MatchSource) iterator.next()).copy();
            sources.put(s.getName(), s);
        }
        for (Iterator iterator = p.edges.iterator(); iterator.hasNext();) {
            Edge e = (Edge) iterator.next();
            // own resolves each end by name in this matcher's map, so the new edge links copies
            // rather than the precursor's sources; a null side stays null.
            Edge c = new Edge((SequenceMatcher) own(e.source), own(e.left), own(e.right), e.weight);
            c.action = e.action;
            // The span loop and trace both iterate this list of edges on the source.
            c.source.edges.add(c);
        }
        for (Iterator iterator = sources.values().iterator(); iterator.hasNext();) {
            Object s = iterator.next();
            if (s instanceof SequenceMatcher && !((SequenceMatcher) s).hasOnlyEpsilon()) sequences.add(s);
        }
    }

    private MatchSource own(MatchSource s) {
        return s == null ? null : (MatchSource) sources.get(s.getName());
    }

    private float score(MatchSource s, int start, int width) {
        // A missing side matches only the empty span, at no cost: width 0 scores 0, and any other
        // width scores negative infinity.
        if (s == null) return width == 0 ? 0f : Float.NEGATIVE_INFINITY;
        return s.getMatches().getScore(start, width);
    }

    private float score(Edge e, int start, int width, int split) {
        // The edge weight plus the left score over the first split tokens plus the right score
        // over the rest. For example, with start 2, width 3 and split 1, the left side is read at
        // (2, 1) and the right side at (3, 2).
        return e.weight + score(e.left, start, split) + score(e.right, start + split, width - split);
    }

    public Map match(String s) {
        text = new TokenizedString(s, spaceType);
        int n = text.length();
        // Every source scores the new text on its own first; the dictionary hits are added after
        // this.
        for (Iterator iterator = sources.values().iterator(); iterator.hasNext();)
            ((MatchSource) iterator.next()).apply(text);
        for (int i = 0; i < n; i++)
            for (int j = i + 1; j <= n; j++) {
                List entries = precursor.index.lookup(text.substring(i, j));
                if (entries == null) continue;
                for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
                    WordEntry w = (WordEntry) iterator.next();
                    ((MatchTable) ((Lexicon) sources.get(w.lexiconName)).matches).addMatch(i, j - i, w.score);
                }
            }
        // Widths go from narrow to wide, so an edge reads narrower spans that are already final.
        // Splits of 0 or width read same-width spans of other sequences.
        for (int width = 0; width <= n; width++)
            for (int start = 0; start + width <= n; start++)
                for (int round = 0; round <= sequences.size(); round++) {
                    boolean improved = false;
                    for (Iterator iterator = sequences.iterator(); iterator.hasNext();) {
                        SequenceMatcher sm = (SequenceMatcher) iterator.next();
                        MatchTable table = (MatchTable) sm.matches;
                        for (Iterator edges = sm.edges.iterator(); edges.hasNext();) {
                            Edge e = (Edge) edges.next();
                            for (int split = 0; split <= width; split++) {
                                float sc = score(e, start, width, split);
                                // Only a strict improvement counts, so equal scores do not keep
                                // the rounds going.
                                if (sc > table.getScore(start, width)) {
                                    table.addMatch(start, width, sc);
                                    improved = true;
                                }
                            }
                        }
                    }
                    if (!improved) break;
                }
        Map result = new HashMap();
        for (Iterator iterator = sources.values().iterator(); iterator.hasNext();) {
            MatchSource source = (MatchSource) iterator.next();
            float sc = score(source, 0, n);
            // Only terms covering the whole text, from token 0 with width n, are reported; an
            // empty map means nothing matched.
            if (sc > Float.NEGATIVE_INFINITY) result.put(source.getName(), new Float(sc));
        }
        return result;
    }

    public Map match(String s, List prefixes) {
        Map result = match(s);
        // Names are removed through the iterator, so the map returned by match is trimmed in
        // place. With an empty prefix list, every name is removed.
        for (Iterator iterator = result.keySet().iterator(); iterator.hasNext();) {
            String name = (String) iterator.next();
            boolean kept = false;
            for (Iterator p = prefixes.iterator(); p.hasNext();) kept |= name.startsWith((String) p.next());
            if (!kept) iterator.remove();
        }
        return result;
    }

    public MatchResult parse(String term) {
        return parse(term, null);
    }

    public MatchResult parse(String term, Map dictionary) {
        MatchSource s = (MatchSource) sources.get(term);
        // An unknown term, no text yet, or no whole-text match each yield the shared EMPTY result
        // rather than null.
        if (s == null || text == null || score(s, 0, text.length()) == Float.NEGATIVE_INFINITY) return MatchResult.EMPTY;
        return trace(s, 0, text.length(), dictionary);
    }

    // The best derivation of s over the span: the first edge and split that give the best score.
    private MatchResult trace(MatchSource s, int start, int width, Map dictionary) {
        MatchResult node = new MatchResult(s);
        // Each node gets a fresh property map, made from the default properties and the node
        // itself.
        node.properties = new PropertyMap(MatchResult.DEFAULTS.properties, node);
        float best = score(s, start, width);
        if (s instanceof SequenceMatcher) {
            Edge edge = null;
            int at = 0;
            float top = Float.NEGATIVE_INFINITY;
            for (Iterator edges = ((SequenceMatcher) s).edges.iterator(); edges.hasNext();) {
                Edge e = (Edge) edges.next();
                for (int split = 0; split <= width; split++) {
                    float sc = score(e, start, width, split);
                    // The strict comparison makes ties go to the earliest edge and the smallest
                    // split.
                    if (sc > top) {
                        top = sc;
                        edge = e;
                        at = split;
                    }
                }
            }
            // Children are traced over the two halves of the chosen split; a null side gets no
            // child.
            if (edge.left != null) node.left = trace(edge.left, start, at, dictionary);
            if (edge.right != null) node.right = trace(edge.right, start + at, width - at, dictionary);
            node.shareProperties();
            if (edge.action != null) {
                if (dictionary != null) node.properties.putAll(dictionary);
                // The precursor is put under the empty key after the caller's dictionary, so a
                // dictionary entry for "" is overwritten while the action runs.
                node.properties.put("", precursor);
                // The action receives the text the node covers; an empty span gives "".
                edge.action.perform(text.substring(start, start + width), node.properties);
            }
        }
        // The empty key ends up holding the node's score, for example 0 for weather.place over "in
        // Oslo".
        node.properties.put("", new Float(best));
        return node;
    }

    public void clean() {
        for (Iterator iterator = sources.values().iterator(); iterator.hasNext();)
            ((MatchSource) iterator.next()).resetMatches();
        // With text null, parse returns EMPTY until the next match.
        text = null;
    }
}
