/*
 * Exercises the whole pipeline on one weather grammar. setUp compiles the grammar, saves it with a
 * jar holding its Groovy action class, loads it again through the gravy wrapper, fills four maps
 * and opens a space-tokenized matcher. The tests then check whole-text scores, prefix filters,
 * parse trees, actions with and without the jar, each way of reloading maps, regexes, a lines-file
 * free term and the error paths. Each test gets a fresh temporary folder, so files written by one
 * test do not reach another.
 */
package gram.matcher;

import gram.compiler.Chapter;
import gram.gravy.GChapter;
import gram.gravy.GMatcher;
import gram.gravy.GPrecursor;
import gram.gravy.GResult;
import gram.util.GramRuntimeException;
import gram.util.SpaceType;
import gram.util.Word;

import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.tools.GroovyClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class GramTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * streets is the lines file behind the free term; prefix is the base name for weather.ser and
     * weather.jar.
     */
    File prefix, streets;
    GPrecursor precursor;
    GMatcher m;

    /**
     * Builds the test grammar. It has four maps and a day regex. moment is day or today, and when
     * is an optional "on" followed by moment. place is "in" then city, and query is place then
     * when, with weight 1 and the mark action. cities repeats city, later makes both of its parts
     * optional, and ask is place then later. street is a free term over the streets file.
     */
    static Chapter weather(String streets) {
        Chapter c = new Chapter("weather");
        c.map("city");
        c.map("in");
        c.map("on");
        c.map("today");
        c.regex("day", "\\d{1,2} (May|June)");
        c.group("moment", new String[]{"day", "today"});
        c.optional("when", "on", true, "moment", false);
        c.rule("place", "in", "city", 0f, null);
        // The weight of 1 is why the tests expect a query score of 1 while place scores 0.
        c.rule("query", "place", "when", 1f, "@Tag mark");
        c.repeat("cities", "city");
        c.optional("later", "on", true, "today", true);
        c.rule("ask", "place", "later", 0f, null);
        c.freeTerm("street", "gram.ext.SubstringTerm", new String[]{streets, "3", "2", "3", "101"});
        return c;
    }

    // The action class, compiled here and shipped only in <prefix>.jar.
    static byte[][] actionClasses() {
        CompilationUnit unit = new CompilationUnit();
        // mark prefixes the name of place's city node with the unit property, or with nothing,
        // giving "city" or "C city".
        unit.addSource("Tag.groovy", "class Tag extends gram.matcher.GroovyActions {\n"
                + "  def mark() { said = (unit ?: '') + place.city.getName() }\n}");
        // Compiling up to class generation is enough to get the class bytes.
        unit.compile(Phases.CLASS_GENERATION);
        List classes = unit.getClasses();
        byte[][] bytes = new byte[classes.size()][];
        for (int i = 0; i < bytes.length; i++) bytes[i] = ((GroovyClass) classes.get(i)).getBytes();
        return bytes;
    }

    @Before
    public void setUp() throws Exception {
        streets = folder.newFile("streets.txt");
        write(streets, "Baker Street\nAbbey Road\n\nPenny Lane\n");
        prefix = new File(folder.getRoot(), "weather");
        PrecursorBuilder builder = new PrecursorBuilder();
        // The precursor is saved before the jar is written; loadPrecursor later finds both by the
        // same prefix.
        builder.createPrecursor(new Chapter[]{weather(streets.getPath())}).save(prefix);
        FileOutputStream jar = new FileOutputStream(prefix + ".jar");
        jar.write(builder.assemble(actionClasses()));
        jar.close();
        // Loading by prefix sets up the jar's loader, so Tag can be found when an action runs.
        precursor = GPrecursor.loadPrecursor(prefix);
        precursor.resetVocabulary("weather.city", Arrays.asList("Paris", "Oslo", "New York"));
        precursor.resetVocabulary("weather.in", Arrays.asList("in"));
        precursor.resetVocabulary("weather.on", Arrays.asList("on"));
        precursor.resetVocabulary("weather.today", Arrays.asList("today"));
        m = precursor.newMatcher(SpaceType.SPACE);
    }

    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Test
    public void compilesSavesAndLoadsAPrecursor() throws Exception {
        assertTrue(new File(prefix + ".ser").exists());
        // Only lexicons count as maps, listed in definition order.
        assertEquals(Arrays.asList("weather.city", "weather.in", "weather.on", "weather.today"), precursor.getAllMapNames());
        assertEquals(1f, ((Float) m.match("in Paris today").get("weather.query")).floatValue(), 0f);
    }

    @Test
    public void matchesTextIntoTermScores() {
        Map all = m.match("in New York on 12 May");
        assertEquals(Float.valueOf(1f), all.get("weather.query"));
        // place matched part of the text but is absent because it does not cover the whole of it.
        assertFalse(all.containsKey("weather.place"));
        assertEquals(Float.valueOf(0f), m.feedText("Paris Oslo Paris").get("weather.cities"));
        // The optional "on" is present here, and the day regex spans two tokens.
        assertEquals(Float.valueOf(0f), m.feedText("on 3 June").get("weather.when"));
        assertEquals(Float.valueOf(0f), m.match("in Oslo").get("weather.place"));
        // A lone "Oslo" is both a city and a run of cities; the prefix keeps just those two.
        assertEquals(new HashSet(Arrays.asList("weather.cities", "weather.city")), m.feedText("Oslo", "weather.ci").keySet());
        // "other." matches no name, so only weather.cities is left.
        assertEquals(1, m.feedText("Oslo", new String[]{"weather.cities", "other."}).size());
    }

    @Test
    public void termsAnswerForTheirText() {
        GChapter chapter = m.chapter("weather");
        assertTrue(chapter.getProperty("query").isCase("in Oslo today"));
        assertEquals(1f, chapter.term("query").score(), 0f);
        // place alone cannot span "in Oslo today", so its score is negative infinity.
        assertEquals(Float.NEGATIVE_INFINITY, m.ns("weather").term("place").score(), 0f);
        assertFalse(m.term("weather.place").matches("in Rome"));
        assertTrue(m.getProperty("weather.place").matches("in Paris"));
    }

    @Test
    public void parsesATermIntoATree() {
        m.match("in Paris on 1 May");
        GResult r = m.parse("weather.query");
        assertEquals("weather.query", r.getFullName());
        assertEquals("place", r.leftChild().getName());
        assertEquals("when", r.rightChild().getName());
        assertEquals("day", m.backtrace("weather.query").first("day").getName());
        // With no dictionary the unit is unset, so said is just the city node's name.
        assertEquals("city", m.chapter("weather").term("query").parse("in Paris today").getProperty("said"));
        Map dictionary = new HashMap();
        dictionary.put("unit", "C ");
        assertEquals("C city", m.term("weather.query").parse("in Paris today", dictionary).getProperty("said"));
        assertEquals("C city", m.backtrace("weather.query", dictionary).getProperty("said"));
    }

    @Test
    public void findsAPartByNameAndByFullName() {
        m.match("in Oslo today");
        GResult r = m.parse("weather.query");
        // first takes a short name and first0 a full name; a full name passed to first finds
        // nothing.
        assertEquals("weather.city", r.first("city").getFullName());
        assertEquals("city", r.first0("weather.city").getName());
        assertNull(r.first("weather.city"));
    }

    @Test
    public void readsAndRendersAResult() {
        m.match("in Oslo");
        GResult r = m.parse("weather.place");
        assertEquals(Arrays.asList("in", "city"), names(r.children()));
        assertEquals("in", r.leftChild().getName());
        assertEquals(Arrays.asList("place", "in", "city"), names(r.all()));
        assertEquals(1, r.all("city").size());
        assertEquals(1, r.all0("weather.in").size());
        // After parse, the empty key holds the node's score, which is 0 for place.
        assertEquals(0f, ((Float) r.getProperty("")).floatValue(), 0f);
        assertEquals(0f, ((Float) r.value("")).floatValue(), 0f);
        String[] lines = r.toStrings();
        assertEquals(4, lines.length);
        assertTrue(lines[1].contains("in") && lines[1].contains("ci") && lines[3].contains("place"));
        String[] wide = r.toFullShapeStrings();
        assertEquals(lines.length, wide.length);
        assertTrue(wide[3].contains("\uff50\uff4c\uff41\uff43\uff45"));
        // The indent form gives one line per node of the three-node tree.
        assertEquals(3, r.toIndentStrings("").split("\n").length);
    }

    static List names(List results) {
        List names = new java.util.ArrayList();
        for (Object o : results) names.add(((GResult) o).getName());
        return names;
    }

    @Test
    public void loadsMapsInEveryWay() throws Exception {
        // A separate load, so the map changes made here stay apart from setUp's wrapper.
        Precursor p = Precursor.loadPrecursor(prefix);
        GPrecursor g = GPrecursor.wrap(p);
        // The count of words given, not of distinct keys.
        assertEquals(2, g.resetMap("weather.city", new Word[]{new Word("Rome", "Roma", 3), new Word("Oslo", "Oslo", 0)}));
        assertEquals("Roma", g.getMap("weather.city").get("Rome").getVersion());
        assertTrue(g.getMap("weather.city").isCase("Oslo"));
        // List rows are key, version and frequency; the "in" map now holds only "at".
        assertEquals(Integer.valueOf(1), g.resetMap("weather.in", Arrays.asList(new Object[][]{{"at", "at", 0}})));
        assertFalse(g.getMap("weather.in").containsKey("in"));
        Map db = new HashMap();
        db.put("Lyon", "Lyon");
        // The key maps to its version.
        assertEquals(Integer.valueOf(1), g.reloadDBMap("weather.city", db));
        Map all = new HashMap();
        all.put("weather.on", db);
        all.put("weather.today", db);
        assertEquals(Integer.valueOf(2), g.reloadAllDBMaps(all));
        write(new File(folder.getRoot(), "weather.city.txt"), "Bergen\tBergen, Norway\nTromso\n");
        // Both lines of the file, one of them with a tab-separated version.
        assertEquals(Integer.valueOf(2), g.reloadRTMap("weather.city"));
        assertEquals("Bergen, Norway", g.getMap("weather.city").get("Bergen").getVersion());
        assertEquals("Tromso", g.getMap("weather.city").get("Tromso").getVersion());
        write(new File(folder.getRoot(), "weather.on.txt"), "upon\n");
        // Files now exist for weather.city and weather.on: 2 words plus 1.
        assertEquals(Integer.valueOf(3), g.reloadAllRTMaps());
        assertNull(g.getMap("weather.place"));
        // Each map just loaded feeds one query: "at" is in, "Tromso" a city, "upon" is on, and
        // "Lyon" is today.
        assertTrue(g.newMatcher(SpaceType.SPACE).match("at Tromso upon Lyon").containsKey("weather.query"));
    }

    @Test
    public void matchesRegularExpressionsOverWordsAndSpans() {
        Chapter c = new Chapter("r");
        c.regex("num", "\\d+");
        c.regex("date", "\\d+ (May|June)( \\d{4})?");
        // A chapter of regexes alone, wrapped without being saved.
        GMatcher r = GPrecursor.wrap(new PrecursorBuilder().createPrecursor(new Chapter[]{c})).newMatcher(SpaceType.SPACE);
        assertTrue(r.term("r.num").matches("42"));
        // Only a whole-text match counts, so num fails on "42 May".
        assertFalse(r.term("r.num").matches("42 May"));
        assertTrue(r.term("r.date").matches("3 June 2024"));
        assertTrue(r.term("r.date").matches("3 June"));
        // "20" is not four digits, so the optional year cannot absorb it.
        assertFalse(r.term("r.date").matches("3 June 20"));
        assertFalse(r.term("r.date").matches("x3 June"));
    }

    @Test
    public void findsNearSpansOfALinesFile() {
        // The test expects exact spans to score 0, near ones -1, and text far from every line to
        // be absent.
        assertEquals(Float.valueOf(0f), m.match("Baker Street").get("weather.street"));
        assertEquals(Float.valueOf(-1f), m.match("Penny Lame").get("weather.street"));
        assertEquals(Float.valueOf(0f), m.match("Abbey").get("weather.street"));
        assertEquals(Float.valueOf(-1f), m.match("txeet").get("weather.street"));
        assertFalse(m.match("Station Square").containsKey("weather.street"));
        GResult street = m.parse("weather.street");
        // No whole-text street match, so parse gives a result with no name.
        assertNull(street.getName());
    }

    @Test
    public void runsAnActionFromThePrecursorJar() {
        m.match("in New York today");
        assertEquals("city", m.parse("weather.query").getProperty("said"));
        // Built without the jar; the test expects parse to fail with a GramRuntimeException around
        // ClassNotFoundException when it runs the action.
        GMatcher unjarred = GPrecursor.wrap(new PrecursorBuilder().createPrecursor(new Chapter[]{weather(streets.getPath())}))
                .newMatcher(SpaceType.SPACE);
        unjarred.getPrecursor().resetVocabulary("weather.in", Arrays.asList("in"));
        unjarred.getPrecursor().resetVocabulary("weather.city", Arrays.asList("Oslo"));
        unjarred.getPrecursor().resetVocabulary("weather.today", Arrays.asList("today"));
        unjarred.match("in Oslo today");
        try {
            unjarred.parse("weather.query");
            fail();
        } catch (GramRuntimeException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }

    @Test
    public void cleanForgetsTheText() {
        m.match("in Oslo today");
        m.clean();
        // After clean, parse has no text to trace; clearText has the same effect, and a new match
        // works again.
        assertNull(m.parse("weather.query").getName());
        m.match("in Oslo today");
        m.clearText();
        assertNull(m.parse("weather.query").getName());
        assertTrue(m.match("in Oslo today").containsKey("weather.query"));
    }

    @Test
    public void rulesAndErrorPaths() throws Exception {
        m.match("in Oslo today");
        // place does not span "in Oslo today", so parse gives EMPTY.
        assertSame(MatchResult.EMPTY, m.parse("weather.place").result);
        assertSame(MatchResult.EMPTY, m.parse("weather.nothing").result);
        assertTrue(m.match("nothing here").isEmpty());
        // place is a rule, not a map.
        assertEquals(-1, precursor.resetMap("weather.place", new Word[0]));
        assertEquals(Integer.valueOf(-1), precursor.reloadRTMap("weather.nothing"));
        try {
            // No weather.city.txt exists in this test's folder, so the read fails with an
            // IOException inside.
            precursor.reloadRTMap("weather.city");
            fail();
        } catch (GramRuntimeException e) {
            assertTrue(e.getCause() instanceof java.io.IOException);
        }
        // Two matchers from one precursor keep separate tables: other still holds "in Paris" after
        // m matches "Oslo".
        GMatcher other = precursor.newMatcher(SpaceType.SPACE);
        other.match("in Paris");
        m.match("Oslo");
        assertEquals(0f, other.term("weather.place").score(), 0f);
        assertNotSame(MatchResult.EMPTY, other.parse("weather.place").result);
        assertSame(MatchResult.EMPTY, m.parse("weather.place").result);
        // later lets both "on" and "today" be present or absent.
        assertEquals(Float.valueOf(0f), m.match("in Oslo on today").get("weather.ask"));
        assertTrue(m.match("in Oslo").containsKey("weather.ask"));
        // The test expects the empty later span to have no left part.
        assertNull(m.parse("weather.ask").rightChild().leftChild().result);
        // The index is rebuilt in place, so the existing matcher m sees Rome.
        precursor.resetVocabulary("weather.city", Arrays.asList("Rome"));
        assertTrue(m.term("weather.place").matches("in Rome"));
        GMatcher chars = precursor.newMatcher(SpaceType.CHARACTER);
        precursor.resetVocabulary("weather.city", Arrays.asList("東", "京"));
        // The character matcher splits 東京 into two tokens, each a city, while the space matcher
        // sees one token that is no city.
        assertTrue(chars.match("東京").containsKey("weather.cities"));
        assertFalse(m.match("東京").containsKey("weather.cities"));
    }

    @Test
    public void anUndefinedTermIsNamed() {
        Chapter c = new Chapter("bad");
        // b is defined nowhere, so the builder's error names its full name.
        c.rule("a", "b", null, 0f, null);
        try {
            new PrecursorBuilder().createPrecursor(new Chapter[]{c});
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("bad.b"));
        }
    }
}
