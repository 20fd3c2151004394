/*
 * Splits text into tokens, recording each token's start and end offsets in the original string,
 * and maps token spans back to that string.
 */
package gram.util;

public class TokenizedString {
    String text;
    int[] starts, ends;

    public TokenizedString(String text, SpaceType st) {
        this.text = text;
        // The arrays are sized for the worst case of one token per character, then trimmed to n.
        int[] s = new int[text.length()], e = new int[text.length()];
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) continue;
            s[n] = i;
            if (st == SpaceType.SPACE)
                while (i + 1 < text.length() && !Character.isWhitespace(text.charAt(i + 1))) i++;
            e[n++] = i + 1;
        }
        starts = new int[n];
        ends = new int[n];
        System.arraycopy(s, 0, starts, 0, n);
        System.arraycopy(e, 0, ends, 0, n);
    }

    public String getString() {
        return text;
    }

    public int length() {
        return starts.length;
    }

    public int[] getWordStartPositions() {
        return starts;
    }

    public int[] getWordEndPositions() {
        return ends;
    }

    // endWord is exclusive; an empty span gives "".
    public String substring(int startWord, int endWord) {
        if (endWord <= startWord) return "";
        // For "in New York" in SPACE mode, the tokens are [0,2), [3,6) and [7,11). substring(1, 3)
        // spans offsets 3 to 11, giving "New York" with its inner whitespace kept as written.
        return text.substring(starts[startWord], ends[endWord - 1]);
    }
}
