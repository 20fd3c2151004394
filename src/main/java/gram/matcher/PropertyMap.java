/*
 * Sorted map of properties for a match result that falls back to the result's children for keys it
 * does not hold. A lookup first tries the stored keys, then either reads a property from a boxed
 * MatchResult stored under the key minus its first character, or asks the left child and then the
 * right child of matchResult.
 */
package gram.matcher;

import java.util.Map;
import java.util.TreeMap;

class PropertyMap extends TreeMap {

    private static final long serialVersionUID = 5650080271362939404L;

    // [0]: property key read from a boxed result, [1]: error message prefix
    private static String[] strings = { unmask(""), unmask("") };

    private static String unmask(String masked) {
        int[] key = { 44, 36, 119, 51, 36 };
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    public PropertyMap(Map m, MatchResult matchResult) {
        super(m);
        this.matchResult = matchResult;
    }

    /**
     * The child results are read for fallback lookups, so this must be non-null before get reaches
     * the fallback branch.
     */
    MatchResult matchResult;

    public PropertyMap(MatchResult matchResult) {
        this.matchResult = matchResult;
    }

    /**
     * Keys must be Strings; any other key type fails the cast.
     */
    public Object get(Object key) {
        String str = (String) key;
        // A stored key wins even if its value is null.
        if (super.containsKey(key)) return super.get(key);
        if (str.startsWith("")) {
            // The boxed value is looked up with the first character removed, so for example "xabc"
            // reads the entry stored under "abc".
            Object boxVal = super.get(str.substring(1));
            if (boxVal == null) return null;
            MatchResult mr;
            try {
                mr = (MatchResult) boxVal;
            } catch (ClassCastException e) {
                // The failed lookup key is added to the message to show which entry held a
                // non-MatchResult value.
                throw new RuntimeException(strings[1] + str, e);
            }
            return mr.getProperty(strings[0]);
        } else {
            // The left child wins; the right child is asked only if the left one is missing or
            // returns null.
            Object val = null;
            if (matchResult.left != null) val = matchResult.left.getProperty(str);
            if (val != null) return val;
            if (matchResult.right != null) val = matchResult.right.getProperty(str);
            return val;

        }
    }
}
