/*
 * Holds a named word list and answers lookups through a shared WordIndex, keeping the
 * highest-scoring entry that belongs to this lexicon. As a MatchSource it keeps a per-text match
 * table, which apply makes as a new empty table sized one past the text length. As a StringMap,
 * containsKey, isCase and get all delegate to findWord.
 */
package gram.matcher;

import gram.util.StringMap;
import gram.util.TokenizedString;
import gram.util.Word;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class Lexicon implements MatchSource, Serializable, StringMap {

    String name;

    private static final long serialVersionUID = 123;

    private List words;

    Lexicon(String name) {
        this.name = name;
        words = new ArrayList();
    }

    void addWord(WordEntry newWord) {
        words.add(newWord);
    }

    public Collection getWords() {
        return Collections.unmodifiableCollection(words);
    }

    List getWordList() {
        return words;
    }

    /**
     * Both are transient, so after deserialization matches is null until resetMatches or apply,
     * and index must be assigned again before findWord.
     */
    transient Matches matches;
    transient WordIndex index;

    public void resetMatches() {
        matches = EmptyMatches.EMPTY;
    }

    public String getName() {
        return name;
    }

    public Matches getMatches() {
        return matches;
    }

    /**
     * Creates an empty table with one slot more than the text length and adds no entries here.
     */
    public void apply(TokenizedString ts) {
        matches = new MatchTable(ts.length()+1);
    }

    /**
     * The copy shares the same word list and index objects, so words added to one appear in the
     * other; only the matches are separate.
     */
    public MatchSource copy() {
        Lexicon newLex = new Lexicon(name);
        newLex.words = words;
        newLex.index = index;
        return newLex;
    }

    /**
     * Returns null when the index has no entry for the key or none of its entries carry this
     * lexicon's name.
     */
    public WordEntry findWord(String key) {
        List entries = index.lookup(key);
        if (entries == null) return null;
        WordEntry best = null;
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            WordEntry entry = (WordEntry) iterator.next();
            // The comparison is strict, so on equal scores the first entry in index order is kept.
            if (entry.lexiconName.equals(name) && (best == null || best.score < entry.score)) best = entry;
        }
        return best;
    }

    public boolean containsKey(String key) {
        return findWord(key) != null;
    }

    public String toString() {
        return name;
    }

    public boolean isCase(String key) {
        return containsKey(key);
    }

    public Word get(String key) {
        return findWord(key);
    }
}
