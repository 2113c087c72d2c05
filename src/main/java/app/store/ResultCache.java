package app.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Caches query results by query.host() in a ConcurrentHashMap, so neither key nor value may be null.
 */
public class ResultCache {

    public final Map<String, List<Cookie>> cache = new ConcurrentHashMap<>();
    public Map<String, List<Cookie>> defaults = new ConcurrentHashMap<>();

    public final CookieJar listener = new CookieJar() {
        @Override
        public List<Cookie> loadForRequest(HttpUrl query) {
            // copy, so the stored list does not collect the defaults on every call
            List<Cookie> stored = cache.get(query.host());
            // Stored entries come first, defaults after; with neither, the result is an empty
            // list, never null.
            List<Cookie> outList = stored != null ? new ArrayList<>(stored) : new ArrayList<>();
            List<Cookie> defaultList = defaults.get(query.host());
            if (defaultList != null) {
                outList.addAll(defaultList);
            }
            return outList;
        }

        @Override
        public void saveFromResponse(HttpUrl query, List<Cookie> list) {
            // Stores a copy, so the caller's later edits leave the cache unchanged.
            cache.put(query.host(), new ArrayList<>(list));
        }
    };
}
