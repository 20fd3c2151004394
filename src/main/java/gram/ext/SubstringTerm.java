/*
 * Exposes approximate lookup against a file of lines as a free term. init reads the file, trims
 * each line and indexes the lines with a gram-hash index whose scoring penalises mismatches.
 * scoreResults looks up the tokenized string's text and converts the best character-span
 * occurrences into results for token spans.
 */
package gram.ext;

import gram.matcher.Precursor;
import gram.util.DefaultResult;
import gram.util.FreeTerm;
import gram.util.GramRuntimeException;
import gram.util.Result;
import gram.util.TokenizedString;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubstringTerm implements FreeTerm {
    String[] lines;
    SubstringIndex index;
    int minLength;
    int maxDrop;

    /**
     * The arguments are, in order: file path, minimum match length, maximum score drop, gram
     * length and hash table size; a missing entry or a non-numeric entry throws before any file is
     * read.
     */
    public void init(Precursor p, String[] s) {
        String path = s[0];
        minLength = Integer.parseInt(s[1]);
        maxDrop = Integer.parseInt(s[2]);
        int gramLength = Integer.parseInt(s[3]);
        int tableSize = Integer.parseInt(s[4]);
        List l = new ArrayList();
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = br.readLine()) != null) {
                l.add(line.trim());
            }
        } catch (FileNotFoundException e) {
            throw new GramRuntimeException(e);
        } catch (IOException e) {
            throw new GramRuntimeException(e);
        }
        lines = (String[]) l.toArray(new String[l.size()]);
        index = new SubstringIndex() {
            // Exact pairs cost nothing, a pair involving '?' costs 0.2 and any other mismatch
            // costs 1, so match scores are never positive.
            protected float substitutionScore(char a, char b) {
                if (a == b)
                    return 0f;
                else if (a == '?' || b == '?')
                    return -0.2f;
                else
                    return -1f;
            }

            // bucket of the gram starting at pos, kept non-negative
            protected int hashGram(String line, int pos) {
                // String.hashCode can be negative, and so can the remainder: with tableSize 5, a
                // hash of -7 gives -2 and then 3.
                int hash = line.substring(pos, pos + gramLength).hashCode() % tableSize;
                if (hash < 0)
                    hash += tableSize;
                return hash;
            }

            protected int tableSize() {
                return tableSize;
            }

            protected int gramLength() {
                return gramLength;
            }
        };
        index.buildIndex(lines);
    }

    public DefaultResult[][] scoreResults(TokenizedString t) {
        // Because scores are at most zero, the threshold -maxDrop admits, for example, up to two
        // plain mismatches when maxDrop is 2.
        SubstringIndex.Occ[][] r = index.findOccurrences(t.getString(), -maxDrop, minLength, maxDrop, 1000);
        DefaultResult[][] ret = new DefaultResult[t.length() + 1][];
        int[] starts = t.getWordStartPositions();
        int[] ends = t.getWordEndPositions();
        for (int i = 0; i < t.length(); i++) {
            ret[i] = new DefaultResult[t.length() + 1 - i];
            for (int l = 1; l < ret[i].length; l++) {
                // Token span i..i+l-1 is looked up as the character span from the start of token
                // i, with length ends[i+l-1]-starts[i]; entries with no occurrence stay null.
                SubstringIndex.Occ o = r[starts[i]][ends[i + l - 1] - starts[i]];
                if (o != null)
                    ret[i][l] = new DefaultResult(o.score, o);
            }
        }
        return ret;
    }

    /**
     * Returns the same instance, so all users share the loaded lines and the index.
     */
    public FreeTerm workClone() {
        return this;
    }

    public Result[][] score(TokenizedString t) {
        return scoreResults(t);
    }
}
