/*
 * Read access to a score table: the score for a span given by its start token and width.
 */
package gram.matcher;

public interface Matches {
    public float getScore(int position, int width);
}
