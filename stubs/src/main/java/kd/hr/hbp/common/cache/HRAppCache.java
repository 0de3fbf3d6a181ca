/*
 * Stand-in for the HR platform's application cache factory: one in-memory store per app name,
 * shared by every caller in the process. An entry expires after its time to live and is dropped
 * when it is next read.
 */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    private HRAppCache() {
    }

    public static IHRAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, name -> new HRAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() >= (Long) entry[1]) {
            entries.remove(key, entry);
            return null;
        }
        return type.cast(entry[0]);
    }

    @Override
    public void put(String key, Object value, int ttlSeconds) {
        entries.put(key, new Object[]{value, System.currentTimeMillis() + ttlSeconds * 1000L});
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }
}
