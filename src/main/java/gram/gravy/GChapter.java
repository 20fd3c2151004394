/*
 * Groovy view of a chapter: property access or term(n) yields a GTerm named chapter + "." + n on
 * the wrapped matcher.
 */
package gram.gravy;

import groovy.lang.GroovyObjectSupport;

public class GChapter extends GroovyObjectSupport {

    private GMatcher matcher;
    private String chapter;

    GChapter(GMatcher m, String c) {
        matcher = m;
        chapter = c;
    }

    public GTerm term(String n) {
        return new GTerm(matcher, chapter + '.' + n);
    }

    public GTerm getProperty(String n) {
        return term(n);
    }
}
