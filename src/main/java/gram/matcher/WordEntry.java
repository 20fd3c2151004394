/*
 * A dictionary word tagged with the map that holds it and the score a match of it earns.
 */
package gram.matcher;

import gram.util.Word;

class WordEntry extends Word {
    private static final long serialVersionUID = 123;

    String lexiconName;
    float score;

    WordEntry(String key, String version, int frequency, String lexiconName) {
        super(key, version, frequency);
        this.lexiconName = lexiconName;
        // The score starts as the frequency, so words loaded with frequency 0 match at 0.
        this.score = frequency;
    }
}
