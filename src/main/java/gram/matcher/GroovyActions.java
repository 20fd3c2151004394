/*
 * Groovy-backed action: perform stores the bindings, then invokes the Groovy method named by text
 * with no arguments, so the method's property reads and writes go through that map.
 */
package gram.matcher;

import groovy.lang.GroovyObjectSupport;

import java.util.Map;

public class GroovyActions extends GroovyObjectSupport implements Action {
    Map bindings;

    public Object getProperty(String name) {
        return bindings.get(name);
    }

    public void setProperty(String name, Object value) {
        bindings.put(name, value);
    }

    public Map getBindings() {
        return bindings;
    }

    public void perform(String text, Map bindings) {
       this.bindings=bindings;
       invokeMethod(text, null);
    }
}
