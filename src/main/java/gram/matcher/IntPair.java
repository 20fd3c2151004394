/*
 * Holds a start and end index pair in public mutable fields.
 */
package gram.matcher;

class IntPair {
    public IntPair(int start,int end)
    {
        this.start=start;
        this.end=end;
    }
    public int start,end;
}
