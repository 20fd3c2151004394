/*
 * A serializable dictionary entry: the key as matched, the form reported for it, and a frequency.
 */
package gram.util;

import java.io.Serializable;

public class Word implements Serializable {
    private static final long serialVersionUID = 123;

    String key;
    String version;
    int frequency;

    public Word(String key, String version, int frequency) {
        this.key = key;
        this.version = version;
        this.frequency = frequency;
    }

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }

    public int getFrequency() {
        return frequency;
    }
}
