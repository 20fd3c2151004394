/*
 * Turns chapters' definition rows into a precursor. Maps, regexes and free terms become sources at
 * once, and each rule term gets one sequence source. Group, optional and repeat rows are held back
 * and built by source once their parts exist. Rule rows then become weighted edges, with an
 * optional Groovy action each, and all edges are gathered flat for the precursor. assemble packs
 * compiled classes into a jar meant to sit beside a saved precursor.
 */
package gram.matcher;

import gram.compiler.Chapter;

import groovyjarjarasm.asm.ClassReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class PrecursorBuilder implements Builder {
    /**
     * Replaced on each createPrecursor call; source reads both this map and alternations.
     */
    Map sources;
    Map alternations;

    public Precursor createPrecursor(Chapter[] chapters) {
        sources = new LinkedHashMap();
        alternations = new HashMap();
        List rules = new ArrayList();
        for (int i = 0; i < chapters.length; i++) {
            for (Iterator iterator = chapters[i].getDefinitions().iterator(); iterator.hasNext();) {
                Object[] d = (Object[]) iterator.next();
                String kind = (String) d[0], term = (String) d[1];
                if (kind.equals("rule")) {
                    rules.add(d);
                    // Several rules with one term share one sequence source, each rule adding an
                    // edge to it.
                    if (!sources.containsKey(term)) sources.put(term, new SequenceMatcher(term));
                }
                else if (kind.equals("map")) sources.put(term, new Lexicon(term));
                else if (kind.equals("regex")) sources.put(term, new RegexMatcher(term, (String) d[2]));
                else if (kind.equals("freeTerm")) sources.put(term, new ResultMatcher(term, (String) d[2], (String[]) d[3]));
                else alternations.put(term, d);
            }
        }
        // Every alternation is built, even if no rule refers to it, so each one becomes a source
        // of the precursor.
        for (Iterator iterator = alternations.keySet().iterator(); iterator.hasNext();) source((String) iterator.next());
        for (Iterator iterator = rules.iterator(); iterator.hasNext();) {
            Object[] d = (Object[]) iterator.next();
            SequenceMatcher s = (SequenceMatcher) sources.get(d[1]);
            // source throws IllegalArgumentException naming any side that is not defined, for
            // example bad.b.
            Edge e = new Edge(s, source((String) d[2]), source((String) d[3]), ((Float) d[4]).floatValue());
            if (d[5] != null) e.action = new GroovyAction((String) d[5], new ArrayList());
            s.edges.add(e);
        }
        List edges = new ArrayList();
        // Edges are gathered in source order, then in each source's edge order.
        for (Iterator iterator = sources.values().iterator(); iterator.hasNext();) {
            Object s = iterator.next();
            if (s instanceof SequenceMatcher) edges.addAll(((SequenceMatcher) s).edges);
        }
        Precursor p = new Precursor(sources, edges);
        // With no prefix, map files resolve against the working directory until the precursor is
        // saved and loaded again.
        p.ready(null);
        return p;
    }

    // The source of a full name; group, optional and repeat are made once their parts are.
    MatchSource source(String name) {
        // A null name is an absent side of a rule.
        if (name == null) return null;
        MatchSource s = (MatchSource) sources.get(name);
        if (s != null) return s;
        Object[] d = (Object[]) alternations.get(name);
        if (d == null) throw new IllegalArgumentException("undefined term: " + name);
        if (d[0].equals("group")) {
            String[] names = (String[]) d[2];
            List parts = new ArrayList();
            for (int i = 0; i < names.length; i++) parts.add(source(names[i]));
            s = new AlternationMatcher(name, parts);
        }
        else if (d[0].equals("optional"))
            s = new AlternationMatcher(name, source((String) d[2]), ((Boolean) d[3]).booleanValue(), source((String) d[4]), ((Boolean) d[5]).booleanValue());
        else s = AlternationMatcher.createRepeat(name, source((String) d[2]));
        // Cached, so a part that several alternations use is built only once.
        sources.put(name, s);
        return s;
    }

    // A jar that holds each class file under the name it declares.
    public byte[] assemble(byte[][] classes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes);
        for (int i = 0; i < classes.length; i++) {
            // ClassReader gives the internal name with slashes, so a class in a package lands in
            // matching jar folders.
            jar.putNextEntry(new JarEntry(new ClassReader(classes[i]).getClassName() + ".class"));
            jar.write(classes[i]);
        }
        jar.close();
        return bytes.toByteArray();
    }
}
