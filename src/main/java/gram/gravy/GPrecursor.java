/*
 * Thin wrapper over a Precursor that Groovy scripts use to create matchers and to reload or
 * replace the precursor's maps. Instances come only from wrap or loadPrecursor, which fill the
 * precursor field. Each matcher created here is wrapped in a GMatcher that keeps a reference back
 * to this wrapper.
 */
package gram.gravy;

import gram.matcher.Precursor;
import gram.util.SpaceType;
import gram.util.StringMap;
import gram.util.Word;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GPrecursor {

    Precursor precursor;

    public static GPrecursor wrap(Precursor p) {
        GPrecursor g = new GPrecursor();
        g.precursor = p;
        return g;
    }

    public static GPrecursor loadPrecursor(File prefix) throws IOException {
        GPrecursor g = new GPrecursor();
        g.precursor = Precursor.loadPrecursor(prefix);
        return g;
    }

    public GMatcher newMatcher(SpaceType st) {
        return GMatcher.wrap(precursor.newMatcher(st), this);
    }

    /**
     * Takes map entries as a raw list; resetVocabulary builds entries as Object triples for this
     * overload.
     */
    @Deprecated
    public Integer resetMap(String n, List m) {
        return precursor.resetMap(n, m);
    }


    public int resetMap(String n, Word[] m) {
        return precursor.resetMap(n, m);

    }

    public Integer reloadDBMap(String n, Map<String, String> m) {
        return precursor.reloadDBMap(n, m);

    }

    public Integer reloadAllDBMaps(Map<String, Object> m) {
        return precursor.reloadAllDBMaps(m);

    }

    public Integer reloadRTMap(String n) {
        return precursor.reloadRTMap(n);

    }

    public Integer reloadAllRTMaps() {
        return precursor.reloadAllRTMaps();

    }

    public List getAllMapNames() {
        return precursor.getAllMapNames();

    }

    /**
     * Equals a resetMap where each word is its own version and has frequency zero.
     */
    public Integer resetVocabulary(String identifier, List<String> words) {
        List l = new ArrayList();
        // Each entry is a triple of the word, the word again as its version, and frequency 0.
        for (String s : words) l.add(new Object[]{s, s, 0});
        return resetMap(identifier, l);
    }

    public StringMap getMap(String n) {
        return precursor.getMap(n);
    }

}
