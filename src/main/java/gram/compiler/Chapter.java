/*
 * Stores grammar definitions as rows of the form {kind, full name, arguments...}, which the
 * builder reads back by kind. Each term name is qualified with the chapter name so that several
 * chapters can share one namespace; patterns, class names and flags are kept as given.
 */
package gram.compiler;

import java.util.ArrayList;
import java.util.List;

/**
 * The compiled form of one chapter of a grammar: one row a definition, as {kind, full name, arguments...}.
 * A name without '.' is in the chapter; one with '.' is a full name.
 */
public class Chapter {
    /**
     * The prefix that fullName puts in front of names without a dot.
     */
    String name;
    /**
     * The rows in the order they were defined; the builder walks them in this order.
     */
    List definitions = new ArrayList();

    public Chapter(String name) {
        this.name = name;
    }

    public List getDefinitions() {
        return definitions;
    }

    /**
     * Null stays null, standing for an absent side of a rule. A name with a dot is kept as it is.
     * Any other name gets the chapter prefix: in chapter "weather", "city" becomes "weather.city",
     * while "r.num" stays unchanged.
     */
    String fullName(String n) {
        return n == null || n.indexOf('.') >= 0 ? n : name + '.' + n;
    }

    public void rule(String term, String left, String right, float weight, String action) {
        // The weight is boxed to a Float, which the builder casts back. The action text may be
        // null, meaning the rule has no action.
        definitions.add(new Object[]{"rule", fullName(term), fullName(left), fullName(right), weight, action});
    }

    public void group(String term, String[] alternatives) {
        String[] names = new String[alternatives.length];
        for (int i = 0; i < names.length; i++) names[i] = fullName(alternatives[i]);
        definitions.add(new Object[]{"group", fullName(term), names});
    }

    public void optional(String term, String left, boolean leftOptional, String right, boolean rightOptional) {
        definitions.add(new Object[]{"optional", fullName(term), fullName(left), leftOptional, fullName(right), rightOptional});
    }

    public void repeat(String term, String item) {
        definitions.add(new Object[]{"repeat", fullName(term), fullName(item)});
    }

    public void map(String term) {
        definitions.add(new Object[]{"map", fullName(term)});
    }

    public void regex(String term, String pattern) {
        definitions.add(new Object[]{"regex", fullName(term), pattern});
    }

    public void freeTerm(String term, String className, String[] args) {
        // The class name and arguments are stored unqualified.
        definitions.add(new Object[]{"freeTerm", fullName(term), className, args});
    }
}
