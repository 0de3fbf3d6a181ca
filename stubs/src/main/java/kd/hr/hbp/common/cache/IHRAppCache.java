/*
 * Stand-in for the HR platform's application cache: values by key, each kept for a time to live.
 */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    /** The value under the key, or null when absent or expired. */
    <T> T get(String key, Class<T> type);

    void put(String key, Object value, int ttlSeconds);

    void remove(String key);
}
