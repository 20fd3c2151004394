/*
 * Chooses whether tokens are whitespace-separated words or single non-space characters.
 */
package gram.util;

public enum SpaceType {
    SPACE, CHARACTER
}
