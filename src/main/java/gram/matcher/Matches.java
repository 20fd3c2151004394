package gram.matcher;

import java.util.BitSet;

public interface Matches {
    public boolean isStartMatched(int position);
    public boolean isEndMatched(int end);
    public float getScore(int position, int width);
    public BitSet getStartBits();
}
