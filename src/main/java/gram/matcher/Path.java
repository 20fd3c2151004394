/*
 * Represents a node in a chain of matched spans, each with the symbol, its start and length, and a
 * link to its parent. create gives null for zero-length spans, so zero-length nodes are never
 * built this way.
 */
package gram.matcher;

class Path {

    MatchSource symbol;
    int start;
    int length;
    Path parent;

    private Path(Path parent, MatchSource symbol, int start, int length) {
        this.symbol = symbol;
        this.parent = parent;
        this.start = start;
        this.length = length;
    }

    static Path create(Path parent, MatchSource symbol, int start, int length) {
        if (length == 0) return null;
        return new Path(parent, symbol, start, length);
    }

    /**
     * Only a SequenceMatcher with a non-zero length counts as non-terminal.
     */
    boolean isTerminal() {
        return symbol == null || !(symbol instanceof SequenceMatcher) || length == 0;
    }

    /**
     * Symbol and parent are compared by reference, so paths are equal only when they share the
     * same parent object.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Path)) return false;
        Path other = (Path) obj;
        return other.symbol == symbol && other.start == start && other.length == length && other.parent == parent;
    }

    /**
     * The symbol must be non-null here, and the hash is consistent with equals because equal paths
     * share symbol, start and length.
     */
    public int hashCode() {
        return symbol.hashCode() + start + length;
    }
}
