package app.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import k.k_2;
import k.l_2;
import k.s;

/**
 * Caches query results by query.d in a ConcurrentHashMap, so neither key nor value may be null.
 */
public class ResultCache {

    public final Map<String, List<k_2>> cache = new ConcurrentHashMap<>();
    public Map<String, List<k_2>> defaults = new ConcurrentHashMap<>();

    public final l_2 listener = new l_2() {
        @Override
        public List<k_2> a(s query) {
            // copy, so the stored list does not collect the defaults on every call
            List<k_2> stored = cache.get(query.d);
            // Stored entries come first, defaults after; with neither, the result is an empty
            // list, never null.
            List<k_2> outList = stored != null ? new ArrayList<>(stored) : new ArrayList<>();
            List<k_2> defaultList = defaults.get(query.d);
            if (defaultList != null) {
                outList.addAll(defaultList);
            }
            return outList;
        }

        @Override
        public void a(s query, List<k_2> list) {
            // Stores a copy, so the caller's later edits leave the cache unchanged.
            cache.put(query.d, new ArrayList<>(list));
        }
    };
}
