/*
 * Groovy view of a namespace: property access or term(n) yields a GTerm named ns + "." + n on the
 * wrapped matcher.
 */
package gram.gravy;

import groovy.lang.GroovyObjectSupport;

public class GNamespace extends GroovyObjectSupport {

    GMatcher matcher;
    String ns;

    GNamespace(GMatcher m, String n) {
        this.matcher = m;
        this.ns = n;
    }

    public GTerm term(String n) {
        return new GTerm(matcher, ns + '.' + n);

    }

    public GTerm getProperty(String n) {
        return term(n);
    }

}
