/*
 * Callback that receives a piece of text and a shared bindings map.
 */
package gram.matcher;

import java.util.Map;

public interface Action {
    public void perform(String text, Map bindings);
}
