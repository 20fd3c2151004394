/*
 * Holds a compiled grammar. Its named sources and rule edges are serialized; the word index, class
 * loader and file prefix are transient and set again after loading. ready points every lexicon at
 * one word index, creates each free-term object and indexes all words. Every map reload rewrites
 * one lexicon's word list and rebuilds that same index in place, so matchers made earlier see the
 * new words. save and loadPrecursor use <prefix>.ser, and loading also picks up <prefix>.jar for
 * extra classes.
 */
package gram.matcher;

import gram.util.FreeTerm;
import gram.util.GramRuntimeException;
import gram.util.SpaceType;
import gram.util.StringMap;
import gram.util.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Precursor implements Serializable {
    private static final long serialVersionUID = 123;

    /**
     * Sources by full name; each new matcher copies them.
     */
    Map sources;
    /**
     * Every edge of every sequence, in one flat list; loadPrecursor adds each one back to its
     * source's edge list after reading.
     */
    List edges;
    /**
     * Transient: a loader set by loadPrecursor survives, while a missing one is filled in by
     * ready.
     */
    transient ClassLoader classLoader;
    transient WordIndex index;
    transient File prefix;

    Precursor(Map sources, List edges) {
        this.sources = sources;
        this.edges = edges;
    }

    // Builds the word index and makes the free terms through the class loader.
    void ready(File prefix) {
        this.prefix = prefix;
        index = new WordIndex();
        // Falls back to this class's own loader when no jar loader was set.
        if (classLoader == null) classLoader = Precursor.class.getClassLoader();
        for (Iterator iterator = sources.values().iterator(); iterator.hasNext();) {
            Object source = iterator.next();
            if (source instanceof Lexicon) ((Lexicon) source).index = index;
            if (!(source instanceof ResultMatcher)) continue;
            ResultMatcher rm = (ResultMatcher) source;
            try {
                // The label names the free-term class. A failure to load it, instantiate it or
                // cast it to FreeTerm is rethrown as GramRuntimeException.
                rm.freeTerm = (FreeTerm) classLoader.loadClass(rm.label).newInstance();
            }
            catch (Exception e) {
                throw new GramRuntimeException(e);
            }
            rm.freeTerm.init(this, rm.tags);
        }
        // Indexing comes last, after every lexicon holds the index.
        index.rebuild(sources.values());
    }

    public Matcher newMatcher(SpaceType st) {
        return new Matcher(this, st);
    }

    public List getAllMapNames() {
        List names = new ArrayList();
        for (Iterator iterator = sources.values().iterator(); iterator.hasNext();) {
            Object source = iterator.next();
            if (source instanceof Lexicon) names.add(((Lexicon) source).getName());
        }
        return names;
    }

    public StringMap getMap(String n) {
        Object source = sources.get(n);
        // Names that are not lexicons, and unknown names, give null.
        return source instanceof Lexicon ? (Lexicon) source : null;
    }

    public int resetMap(String n, Word[] m) {
        Lexicon lexicon = (Lexicon) getMap(n);
        // -1 marks a name that is not a map; otherwise the result is the number of words passed
        // in.
        if (lexicon == null) return -1;
        // The old words are dropped first; the shared index is then rebuilt from all maps, not
        // only this one.
        lexicon.getWordList().clear();
        // Each word's frequency becomes its match score through WordEntry.
        for (int i = 0; i < m.length; i++)
            lexicon.addWord(new WordEntry(m[i].getKey(), m[i].getVersion(), m[i].getFrequency(), n));
        index.rebuild(sources.values());
        return m.length;
    }

    // Rows are Object[]{key, version, frequency}.
    public Integer resetMap(String n, List m) {
        Word[] words = new Word[m.size()];
        for (int i = 0; i < words.length; i++) {
            Object[] row = (Object[]) m.get(i);
            // The third column may be any Number.
            words[i] = new Word((String) row[0], (String) row[1], ((Number) row[2]).intValue());
        }
        return resetMap(n, words);
    }

    public Integer reloadDBMap(String n, Map<String, String> m) {
        List rows = new ArrayList();
        // Each entry becomes a row with the key, the value as its version, and frequency 0.
        for (Map.Entry<String, String> e : m.entrySet()) rows.add(new Object[]{e.getKey(), e.getValue(), 0});
        return resetMap(n, rows);
    }

    public Integer reloadAllDBMaps(Map<String, Object> m) {
        int total = 0;
        // A name that is not a map adds 0 rather than -1; for example, two maps of one word each
        // give 2.
        for (Map.Entry<String, Object> e : m.entrySet()) total += Math.max(0, reloadDBMap(e.getKey(), (Map<String, String>) e.getValue()));
        return total;
    }

    File mapFile(String n) {
        // With no prefix, the parent is null and the name resolves against the working directory.
        // With prefix dir/weather, map weather.city reads dir/weather.city.txt.
        return new File(prefix == null ? null : prefix.getAbsoluteFile().getParentFile(), n + ".txt");
    }

    // Reads <n>.txt beside the prefix: a word a line, optionally a tab and its version.
    public Integer reloadRTMap(String n) {
        if (getMap(n) == null) return -1;
        List rows = new ArrayList();
        try (BufferedReader br = new BufferedReader(new FileReader(mapFile(n)))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Blank lines are skipped and add no word.
                if (line.length() == 0) continue;
                int i = line.indexOf('\t');
                // A line without a tab is its own version. "Bergen\tBergen, Norway" splits at the
                // first tab into key Bergen and version "Bergen, Norway".
                rows.add(i < 0 ? new Object[]{line, line, 0} : new Object[]{line.substring(0, i), line.substring(i + 1), 0});
            }
        }
        catch (IOException e) {
            // A missing or unreadable file surfaces as GramRuntimeException wrapping the
            // IOException, and the map keeps its old words.
            throw new GramRuntimeException(e);
        }
        return resetMap(n, rows);
    }

    public Integer reloadAllRTMaps() {
        int total = 0;
        for (Iterator iterator = getAllMapNames().iterator(); iterator.hasNext();) {
            String n = (String) iterator.next();
            // Maps without a file are skipped rather than failing; the total counts only the words
            // read from files.
            if (mapFile(n).exists()) total += reloadRTMap(n);
        }
        return total;
    }

    public void save(File prefix) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(prefix + ".ser"));
        out.writeObject(this);
        out.close();
        // The prefix is recorded only after the write and close succeed.
        this.prefix = prefix;
    }

    public static Precursor loadPrecursor(File prefix) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefix + ".ser"));
        Precursor p;
        try {
            p = (Precursor) in.readObject();
        }
        catch (ClassNotFoundException e) {
            throw new GramRuntimeException(e);
        }
        finally {
            in.close();
        }
        // Edges are re-attached to their sources after reading.
        for (Iterator iterator = p.edges.iterator(); iterator.hasNext();) {
            Edge e = (Edge) iterator.next();
            e.source.edges.add(e);
        }
        File jar = new File(prefix + ".jar");
        // A jar beside the .ser file gets a loader that has this class's loader as its parent.
        if (jar.exists()) p.classLoader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Precursor.class.getClassLoader());
        // ready runs with the prefix, so map files resolve beside it.
        p.ready(prefix);
        return p;
    }
}
