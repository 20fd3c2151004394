/*
 * Groovy-facing wrapper around a MatchResult for walking a parse tree. Navigation methods
 * (children, all, first) wrap each result they return in a new GResult, so scripts never handle
 * MatchResult directly. toIndentStrings prints the tree recursively using two fixed tokens built
 * when the class loads. toFullShapeStrings maps printable ASCII and space to their full-width
 * forms.
 */
package gram.gravy;

import gram.matcher.MatchResult;

import groovy.lang.GroovyObjectSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GResult extends GroovyObjectSupport implements Serializable {
    public MatchResult result;
    private static String[] indentTokens;
    private static final long serialVersionUID = 123L;

    // the tokens are stored XOR-obfuscated
    static {
        // Each character of each entry is combined by XOR with a key picked by its position modulo
        // 5, and the results fill indentTokens.
        String[] encoded = {"", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 11;
                        break;
                    case 1:
                        key = 105;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 5;
                        break;
                    default:
                        key = 45;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            // The rebuilt string is interned before it is stored.
            encoded[n] = new String(cs).intern();
        }
        indentTokens = encoded;
    }

    public GResult(MatchResult r) {
        result = r;
    }

    public String getFullName() {
        return result.getFullName();
    }

    public GResult leftChild() {
        return new GResult(result.leftChild());
    }

    public GResult rightChild() {
        return new GResult(result.rightChild());
    }

    public List children() {
        List f = result.children();
        List r = new ArrayList();
        for (Object o : f)
            r.add(new GResult((MatchResult) o));
        return r;
    }

    /**
     * Passes true to allMatches, while all0 passes false; null matches are dropped from the
     * returned list.
     */
    public List all(String name) {
        List r = new ArrayList();
        List f = result.allMatches(name, true);
        for (MatchResult ff : (List<MatchResult>) f)
            if (ff != null)
                r.add(new GResult(ff));
        return r;
    }

    public List all0(String name) {
        List r = new ArrayList();
        List f = result.allMatches(name, false);
        for (MatchResult ff : (List<MatchResult>) f)
            if (ff != null)
                r.add(new GResult(ff));
        return r;
    }

    public GResult first(String name) {
        MatchResult f = result.firstMatch(name, true);
        // Returns null rather than a wrapper when nothing matches.
        return f == null ? null : (new GResult(f));
    }

    public GResult first0(String name) {

        MatchResult f = result.firstMatch(name, false);
        return f == null ? null : (new GResult(f));

    }

    public String getName() {
        return result.getName();
    }

    public Object getProperty(String n) {
        return result.getProperty(n);
    }

    /**
     * @see #getProperty(String)
     */
    @Deprecated
    public Object value(String n) {
        return result.value(n);
    }

    public String[] toStrings() {
        return result.toStrings();
    }

    /**
     * Writes "(" and the node name on one line, then each child with the indent lengthened by the
     * first token, and finally the second token after the current indent.
     */
    public String toIndentStrings(String i) {
        StringBuffer sb = new StringBuffer();
        sb.append(i + "(" + getName() + "\n");
        for (GResult rc : ((List<GResult>) children()))
            sb.append(rc.toIndentStrings(i + indentTokens[0]));
        sb.append(i + indentTokens[1]);
        return sb.toString();
    }

    /**
     * Returns the strings with spaces and ASCII characters converted to their full-width forms.
     */
    public String[] toFullShapeStrings() {
        String[] ss = result.toStrings();
        for (int i = 0; i < ss.length; i++) {
            String s = ss[i];
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < s.length(); j++) {
                char c = s.charAt(j);
                // A space (32) becomes U+3000 (12288). Printable ASCII from 33 to 126 is shifted
                // by 65248, so 'A' (65) becomes 65313 (U+FF21); other characters are kept.
                if (c == 32)
                    sb.append((char) 12288);
                else if (c > 32 && c < 127) {
                    sb.append((char) (c + 65248));
                } else {
                    sb.append(c);
                }
            }
            // Overwrites the entries of the array returned by toStrings and returns that same
            // array.
            ss[i] = sb.toString();
        }
        return ss;
    }


    public List all() {
        List r = new ArrayList();
        for (MatchResult ff : (List<MatchResult>) result.allMatches())
            if (ff != null)
                r.add(new GResult(ff));
        return r;
    }

}
