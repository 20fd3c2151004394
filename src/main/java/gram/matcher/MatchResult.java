/*
 * Node of a binary tree of match results, each with optional left and right children, a short name
 * taken from its dotted full name, and a property map. Nodes built from an AlternationMatcher are
 * groups, and most lookups see through them to reach the results below. Dotted paths are resolved
 * one segment at a time through named results stored in the property map, and a miss falls back to
 * the left subtree, then the right. shareProperties fills a node's map from its named descendants,
 * and toStrings draws the tree as text rows.
 */
package gram.matcher;

import gram.util.Result;

import groovy.lang.GroovyObjectSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MatchResult extends GroovyObjectSupport implements Result {
    /**
     * Shared result with no children, no name and no properties.
     */
    static MatchResult EMPTY=new MatchResult();

    // Hide constructor.
    private MatchResult() { }

    /**
     * Shared result whose map the static block seeds with four default values.
     */
    static MatchResult DEFAULTS=new MatchResult();
    static {
        DEFAULTS.properties.put("","");
        DEFAULTS.properties.put("","");
        DEFAULTS.properties.put("",0);
        DEFAULTS.properties.put("",new ArrayList());
    }

    /**
     * Set when the source is an AlternationMatcher; collectNamed, findMatch, collectValues and
     * collectLeaves descend through such nodes instead of stopping at them.
     */
    boolean group;
    MatchResult left, right;
    String name, fullName;
    PropertyMap properties=new PropertyMap(this);

    /**
     * Without a source name, name and fullName stay null, so path comparisons against this node
     * never succeed.
     */
    MatchResult(MatchSource s) {
        this();
        if(s.getName()!=null) {
            setFullName(s.getName());
        }
        group=s instanceof AlternationMatcher;
    }

    /**
     * For "a.b" the entry "a" must be a MatchResult, which then resolves "b" through value();
     * otherwise null. An undotted path checks this node first and then searches the left subtree
     * before the right, so the left value wins.
     */
    public Object getProperty(String path) {
        int i=path.indexOf('.');
        if(i>=0) {
            Object o=properties.get(path.substring(0, i));
            if(o==null || !(o instanceof MatchResult)) return null;
            return ((MatchResult)o).value(path.substring(i+1));
        }
        Object o=properties.get(path);
        if(o!=null) return o;
        // If not found, try to find the value in the left or right match.
        o=left==null? null : left.getProperty(path);
        if(o!=null) return o;
        return right==null? null : right.getProperty(path);
    }

    public String getName() {
        return name;
    }

    //  Set properties in this node.  Taken from children.
    void shareProperties() {
        // Right is collected before left, so on a duplicate name the left entry overwrites and
        // wins.
        if(right!=null) right.collectNamed(properties);
        if(left!=null) left.collectNamed(properties);
    }

    /**
     * A named non-group node adds only itself, not its children; a group also adds its descendants
     * before its own name, so its own entry replaces any of theirs.
     */
    private void collectNamed(Map map) {
        if(group) {
            if(right!=null) right.collectNamed(map);
            if(left!=null) left.collectNamed(map);
        }
        if(name!=null) map.put(name,this);
    }

    public List allMatches(String path, boolean useName) {
        ArrayList list=new ArrayList();
        collectMatches(list, path, useName);
        return list;
    }
    /**
     * A node that matches is added and its subtree is skipped, so matches nested inside a match
     * are not listed; order is top-down, left before right.
     */
    private void collectMatches(List list, String path, boolean useName) {
        if(useName?path.equals(name):path.equals(fullName)) { list.add(this); return; }
        if(left!=null) left.collectMatches(list, path, useName);
        if(right!=null) right.collectMatches(list, path, useName);
    }

    public List allMatches() {
        ArrayList list=new ArrayList();
        collectAll(list);
        return list;
    }
    private void collectAll(List list) {
        list.add(this);
        if(left!=null) left.collectAll(list); // List top-down, preserving order.
        if(right!=null) right.collectAll(list);
    }

    private boolean matches(String path, boolean useName) {
        return useName?path.equals(name):path.equals(fullName);
    }
    /**
     * Searches only this level: this node, then each child, descending only into group children;
     * left is tried before right.
     */
    private MatchResult findMatch(String path, boolean useName) {
        if(matches(path,useName)) return this;
        if(left!=null) {
            if(left.group) {
                MatchResult r=left.findMatch(path, useName);
                if(r!=null) return r;
            } else if(left.matches(path,useName)) return left;
        }
        if(right!=null) {
            if(right.group) {
                MatchResult r=right.findMatch(path, useName);
                if(r!=null) return r;
            } else if(right.matches(path,useName)) return right;
        }
        return null;
    }
    /**
     * Prefers a match at this level, seen through groups, over anything deeper, then repeats the
     * search in the left subtree before the right.
     */
    public MatchResult firstMatch(String path, boolean useName) {
        MatchResult r=findMatch(path, useName);
        if(r!=null) return r;
        if(left!=null) {
            r=left.firstMatch(path, useName);
            if(r!=null) return r;
        }
        if(right!=null) {
            r=right.firstMatch(path, useName);
            if(r!=null) return r;
        }
        return null;
    }

    // Collect results in a list.
    List valuesOf(String path) {
        ArrayList list=new ArrayList();
        // Each non-group child adds value(path), which may be null; group children are expanded to
        // their own children in order.
        if(left!=null) left.collectValues(path, list);
        if(right!=null) right.collectValues(path, list);
        return list;
    }
    private void collectValues(String path, List list) {
        if(!group) list.add(value(path));
        else {
            if(left!=null) left.collectValues(path, list);
            if(right!=null) right.collectValues(path, list);
        }
    }

    // Get a value, perform heuristics  to find the right value or group of values.
    @Deprecated
    public Object value(String path) {
        int i=path.indexOf('.');
        if(i>=0) {
            Object o=properties.get(path.substring(0, i));
            if(o==null || !(o instanceof MatchResult)) return null;
            return ((MatchResult)o).value(path.substring(i+1));
        }
        Object o=properties.get(path);
        // containsKey means a key stored with a null value returns null without searching the
        // children.
        if(properties.containsKey(path)) {
            // Don't use named match when path is for the match itself.
            // But find earlier value if there was multiple.
            if(!(o instanceof MatchResult) || !((MatchResult)o).getName().equals(path) || findMatch(path, true)!=o) return o;
        }
        // When left is null, o still holds the stored entry, so a skipped self-match is returned
        // unless right gives a value.
        if(left!=null) o=left.value(path);
        if(o!=null) return o;
        if(right!=null) o=right.value(path);
        return o;
    }

    /**
     * A node without children has depth 1; otherwise it is one more than its deeper child.
     */
    private int depth() {
        int i=0;
        if(left!=null) i=left.depth();
        if(right!=null) i=Math.max(right.depth(), i);
        return i+1;
    }

    public String toString() {
        String s=name!=null?name:"";
        if(left==null) return s;
        else if(right==null) return s+""+left+"";
        else return s+""+left+""+right+"";
    }

    public String[] toStrings() {
        // Each level takes a label row and a connector row, so depth 3 yields 6 rows.
        StringBuffer[] sb=new StringBuffer[2*depth()]; // Make room for horizontal lines, between all levels.
        for(int i=0;i<sb.length;i++) {
            sb[i]=new StringBuffer();
        }
        render(sb);
        String[] s=new String[sb.length];
        for(int i=0;i<sb.length;i++) s[i]=sb[i].toString();
        return s;
    }

    /**
     * Returns exactly hi-lo+1 characters with the label centred on pos. Example: lo=0, hi=4 and
     * label "expr.term" crop to "term", and pos=2 becomes 1, then is clamped to hi-l=0, giving
     * "term ".
     */
    private String formatCell(int lo, int hi, int pos, String label) {
        if(label==null) label="";
        if(hi-lo+1<label.length()) {
            // Try cropping the label on the dot.
            int i=label.indexOf('.');
            if(i>=0) label=label.substring(i+1);
        }
        int l=Math.min(label.length(),hi-lo+1);
        pos=pos-(l-1)/2; // Centered.
        if(pos<lo) pos=lo;
        if(pos>hi-l) pos=hi-l;
        StringBuffer sb=new StringBuffer();
        if(l==label.length()) {
            for(int i=lo;i<pos;i++) sb.append(' ');
            sb.append(label);
        }
        else {
            // A label still too wide keeps its first l-1 characters and ends in '~', left-aligned.
            sb.append(label.substring(0,l-1));
            sb.append('~');
        }
        while(sb.length()<=hi-lo) sb.append(' ');
        return sb.toString();
    }

    private int[] render(StringBuffer[] sb) {
        // Row 0 holds leaf values, and a node of depth d puts its label on row 2d-1 with its
        // connector on row 2d-2.
        int[] pos=new int[3]; // Left boundary of what we output, right boundary, and location of connecting line.
        MatchResult l=left, r=right;
        // A lone right child is drawn in the left child's place.
        if(l==null && r!=null) {
            l=right;
            r=null;
        }
        // If both children null, just give room for label.
        if(l==null && r==null) {
            // The leaf's stored value is written on row 0, and pos records its span and middle
            // column.
            sb[0].append(' ');
            sb[1].append(' ');
            pos[0]=sb[0].length();
            sb[0].append("");
            sb[0].append(properties.get(""));
            sb[0].append("");
            pos[1]=sb[0].length()-1;
            pos[2]=(pos[0]+pos[1])/2;
            sb[1].append(formatCell(pos[0], pos[1], pos[2], name)); // Place label below.
            while(sb[1].length()<sb[0].length()) sb[1].append(' '); // Match length with upper string.
            return pos;
        }
        
        int dl=l.depth();
        int dr;
        if(r!=null) dr=r.depth();
        else dr=0;
        // Rows from just above a shallower child up to dc*2-3 get vertical bars, so the bars reach
        // this node's connector row.
        int dc=Math.max(dl, dr)+1;

        String bl=null;
        String br=null;

        // Recurse on left child.
        int[] cl=l.render(sb);
        pos[0]=cl[0];

        // Create extra strip above.  Add vertical and short horizontal.
        if(dl>=1) {
            int i=Math.max(1,dl*2); // Only vertical at original depth (top is handled below).
            for(;i<dc*2-2;i++) {
                StringBuffer b=sb[i];
                while(b.length()<cl[2]) b.append(' '); // Make sure that horizontal bars are aligned.
                b.append('|');
            }
            // Add short horizontal line at next bottom level.
            if(dc*2>2) {
                StringBuffer b=sb[dc*2-2];
                while(b.length()<cl[2]) b.append(' '); 
                // A single child gets a straight bar; a left child of a pair gets '\' to join the
                // right child's '/'.
                b.append(r==null?'|':'\\');
            }
        }

        if(r!=null) {
            // Recurse on right child.
            int[] cr=r.render(sb);
            if(dr>=1) {
                int i=Math.max(1,dr*2);
                for(;i<dc*2-2;i++) {
                    StringBuffer b=sb[i];
                    while(b.length()<cr[2]) b.append(' ');
                    b.append('|');
                }
                // Add long horizontal line at next bottom level.
                if(dc*2>2) {
                    StringBuffer b=sb[dc*2-2];
                    // Underscores run from the left child's '\' to the right child's column,
                    // closing the connector with '/'.
                    while(b.length()<cr[2]) {
                        b.append('_');
                    }
                    b.append('/');
                }
            }
            pos[1]=cr[1];
            // Example: child columns 2 and 9 put this node's connector at column 5.
            pos[2]=(cl[2]+cr[2]+1)/2;
        }
        else {
            pos[1]=cl[1];
            pos[2]=cl[2];
        }

        // Place label.
        StringBuffer b=sb[dc*2-1];
        while(b.length()<pos[0]) b.append(' ');
        b.append(formatCell(pos[0],pos[1],pos[2],name));

        return pos;
    }

    /**
     * "expr.term" gives the name "term"; with no dot, name and fullName are equal.
     */
    void setFullName(String n) {
        fullName=n;
        int i=fullName.lastIndexOf('.');
        name=i>=0? (fullName.substring(i+1)) : fullName;
    }

    public String getFullName() {
        return fullName;
    }

    public MatchResult leftChild() {
        return left;
    }

    public MatchResult rightChild() {
        return right;
    }

    // Collect results in a list.  Does not go through groups.
    private void collectLeaves(List list) {
        if(group) {
            if(left!=null) left.collectLeaves(list);
            if(right!=null) right.collectLeaves(list);
        } else list.add(this);
    }

    // Return children in a list.  Does not go through groups.
    public List children() {
        // Group children are replaced by the non-group results beneath them, in left-to-right
        // order.
        ArrayList list=new ArrayList();
        if(left!=null) left.collectLeaves(list);
        if(right!=null) right.collectLeaves(list);
        return list;
    }

    public float score() {
        // Uses getProperty, so a score missing here may come from a descendant; the stored value
        // must be a Float.
        return ((Float)getProperty("")).floatValue();
    }

    public Object value() {
        // Same lookup as score, so a missing value may also be taken from a child.
        return getProperty("");
    }

}
