/*
 * A score paired with any value.
 */
package gram.util;

public interface Result {
    public float score();
    public Object value();
}
