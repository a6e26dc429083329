// Stand-in of the host platform's API (not the real platform): application cache regions kept as in-memory maps.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, IAppCache> REGIONS = new ConcurrentHashMap<>();

    public static IAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, r -> new Region());
    }

    private static class Region implements IAppCache {

        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value) {
            // The map holds no nulls, so putting null removes the key.
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            return type.cast(values.get(key));
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
