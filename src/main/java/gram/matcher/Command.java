/*
 * Serializable pair of a command name and its argument array, which is stored as passed rather
 * than copied.
 */
package gram.matcher;

import java.io.Serializable;

public class Command implements Serializable {
    private static final long serialVersionUID = 123;

    String name;
    Object args[];

    public Command(String name, Object args[]) {
       this.name = name;
       this.args = args;
    }
}
