/*
 * Groovy wrapper around a Matcher that remembers the last text matched and the resulting map of
 * term scores. GTerm reads that state through currentText and currentMatch and asks for a new
 * match only when the text changes. Property access, term, chapter and ns produce term handles
 * bound to this wrapper. parse delegates to the matcher and wraps its result in a GResult.
 */
package gram.gravy;

import gram.matcher.Matcher;

import groovy.lang.GroovyObjectSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GMatcher extends GroovyObjectSupport {

    Matcher matcher;
    GPrecursor precursor;

    private GMatcher(Matcher m, GPrecursor p) {
        matcher = m;
        precursor = p;
    }

    static GMatcher wrap(Matcher m, GPrecursor p) {
        return new GMatcher(m, p);
    }

    public GPrecursor getPrecursor() {
        return precursor;
    }

    /**
     * Set by every match and feedText call and read by GTerm. clean leaves them as they are, while
     * clearText resets both to null.
     */
    String currentText;
    Map currentMatch;

    String currentText() {
        return currentText;
    }

    Map currentMatch() {
        return currentMatch;
    }

    /**
     * @see #parse(String)
     */
    @Deprecated
    public GResult backtrace(String n) {
        return parse(n);
    }

    /**
     * @see #parse(String, Map)
     */
    @Deprecated
    public GResult backtrace(String n, Map m) {
        return parse(n, m);
    }

    public GResult parse(String n, Map m) {
        return new GResult(matcher.parse(n, m));
    }

    public GResult parse(String n) {
        return new GResult(matcher.parse(n));
    }

    /**
     * @see #match(String)
     */
    @Deprecated
    public Map feedText(String text) {
        return match(text);
    }

    /**
     * Given the text to match, return a map of matched terms.
     */
    public Map match(String text) {
        currentText = text;
        currentMatch = matcher.match(text);
        return currentMatch;
    }

    /**
     * Restricts matching to the single given prefix by passing it as a one-element list.
     */
    public Map feedText(String text, String prefix) {
        currentText = text;
        List l = new ArrayList<String>();
        l.add(prefix);
        currentMatch = matcher.match(currentText, l);
        return currentMatch;
    }

    @Deprecated
    public Map feedText(String text, String[] prefixs) {
        currentText = text;
        currentMatch = matcher.match(currentText, Arrays.asList(prefixs));
        return currentMatch;
    }

    /**
     * Lets Groovy code write m.someTerm to get a term handle.
     */
    public GTerm getProperty(String s) {
        return new GTerm(this, s);
    }

    public GTerm term(String s) {
        return new GTerm(this, s);
    }

    public GChapter chapter(String s) {
        return new GChapter(this, s);
    }

    public GNamespace ns(String s) {
        return new GNamespace(this, s);
    }

    /**
     * @see #ns(String)
     */
    @Deprecated
    public GNamespace getNamespace(String s) {
        return ns(s);
    }

    /**
     * Clears only the underlying matcher; currentText and currentMatch keep their last values.
     */
    public void clean() {
        matcher.clean();
    }

    /**
     * @see #clean()
     */
    @Deprecated
    public void clearText() {
        matcher.clean();
        currentText = null;
        currentMatch = null;
    }

}
