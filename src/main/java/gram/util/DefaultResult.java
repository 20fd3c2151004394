/*
 * A plain holder of a score and a value, each returned as given.
 */
package gram.util;

public class DefaultResult implements Result {
    float score;
    Object value;

    public DefaultResult(float score, Object value) {
        this.score = score;
        this.value = value;
    }

    public float score() {
        return score;
    }

    public Object value() {
        return value;
    }
}
