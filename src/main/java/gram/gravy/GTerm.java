/*
 * Groovy handle for one named term of a GMatcher, usable in switch cases through isCase. matches
 * runs the matcher on new text and checks whether the term appears in the resulting score map.
 * score reads the term's score from the last match, and parse delegates to the matcher for this
 * term.
 */
package gram.gravy;

import groovy.lang.GroovyObjectSupport;

import java.util.Map;

public class GTerm extends GroovyObjectSupport {
    String term;
    GMatcher matcher;

    GTerm(GMatcher m, String t) {
        matcher = m;
        term = t;
    }

    public boolean isCase(String text) {
        return matches(text);
    }

    /**
     * Reads the last match only, without matching again; an absent term or no match at all gives
     * negative infinity.
     */
    public float score() {
        Map m = matcher.currentMatch();
        if (m != null && m.containsKey(term))
            return ((Float) m.get(term)).floatValue();
        else
            return Float.NEGATIVE_INFINITY;
    }

    public GResult parse() {
        return matcher.parse(term);
    }

    public GResult parse(String text) {
        if (isCase(text))
            return parse();
        return null;
    }

    public boolean matches(String text) {
        // Matching runs again whenever text is not the same String instance as the last text
        // matched, so an equal but separate string also triggers a new match.
        if (text != matcher.currentText())
            matcher.match(text);
        Map m = matcher.currentMatch();
        return m != null && m.containsKey(term);

    }

    public GResult parse(Map dictionary) {
        return matcher.parse(term, dictionary);
    }

    public GResult parse(String text, Map dictionary) {
        if (isCase(text))
            return parse(dictionary);
        return null;
    }


}
