/*
 * Action whose spec names another Action class plus the text to hand it. perform loads that class
 * through the class loader of a Precursor found in the bindings, creates it with its no-argument
 * constructor and runs it with the rest of the spec.
 */
package gram.matcher;

import gram.util.GramRuntimeException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public class GroovyAction extends AbstractAction implements Serializable {
    private static final long serialVersionUID = 123;

    String spec;

    public GroovyAction(String spec, Collection actions) {
        super(actions);
        this.spec = spec;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void perform(String text, Map bindings) {
        if(spec.startsWith("")) {
            // The bindings must already hold the Precursor, or this cast and field access fail.
            ClassLoader loader=((Precursor)bindings.get("")).classLoader;
            // Spec layout: one leading character, then the class name up to the first space, then
            // the text passed on.
            int i=spec.indexOf(' ');
            Action act;
            try {
                act=(Action)loader.loadClass(spec.substring(1,i)).newInstance();
            }
            catch(InstantiationException e) {
                throw new GramRuntimeException(e);
            }
            catch(IllegalAccessException e) {
                throw new GramRuntimeException(e);
            }
            catch(ClassNotFoundException e) {
                throw new GramRuntimeException(e);
            }
            act.perform(spec.substring(i+1), bindings);
        }
        else {
            throw new UnsupportedOperationException("");
        }
    }
}
