/*
 * Read access to words by key, with a key test.
 */
package gram.util;

public interface StringMap {
    public boolean containsKey(String key);
    public boolean isCase(String key);
    public Word get(String key);
}
