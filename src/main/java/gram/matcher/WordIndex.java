package gram.matcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// One index over the words of every map of a precursor; changed in place, so that all copies see it.
class WordIndex {
    Map entries = new HashMap();

    List lookup(String key) {
        return (List) entries.get(key);
    }

    void rebuild(Collection sources) {
        entries.clear();
        for (Iterator iterator = sources.iterator(); iterator.hasNext();) {
            Object source = iterator.next();
            if (!(source instanceof Lexicon)) continue;
            for (Iterator words = ((Lexicon) source).getWordList().iterator(); words.hasNext();) {
                WordEntry entry = (WordEntry) words.next();
                List list = lookup(entry.getKey());
                if (list == null) entries.put(entry.getKey(), list = new ArrayList());
                list.add(entry);
            }
        }
    }
}
