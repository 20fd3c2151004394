/*
 * Base for actions that carry sub-actions: the constructor copies the given collection into a new
 * list and keeps only an unmodifiable view, so later changes to the argument do not show.
 */
package gram.matcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractAction implements Action, Serializable {
    private static final long serialVersionUID = 8875743596223317688L;

    List actions;

    AbstractAction(Collection actions) {
        List list=new ArrayList();
        list.addAll(actions);
        this.actions=Collections.unmodifiableList(list);
    }
    public List getActions() {
        return actions;
    }
}
