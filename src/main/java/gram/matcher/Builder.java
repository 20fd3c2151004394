/*
 * Creates a Precursor from chapters and combines class byte arrays into one.
 */
package gram.matcher;

import gram.compiler.Chapter;

import java.io.IOException;

public interface Builder {
    Precursor createPrecursor(Chapter[] chapters);
    byte[] assemble(byte[][] classes) throws IOException;
}
