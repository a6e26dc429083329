package kd.bos.ext.fi.ai.dap.cache;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

/**
 * String entries of one cache module, kept in the host's app cache under the module's region, so
 * that another form or service reading the same module and key gets what was put.
 */
public class DistributeCache {

    private final String region;

    DistributeCache(CacheModule module) {
        this.region = module.name();
    }

    /**
     * Returns the value stored under key, or null when there is none.
     */
    public String get(String key) {
        return cache().get(key, String.class);
    }

    /**
     * Stores value under key, replacing any earlier value.
     */
    public void put(String key, String value) {
        cache().put(key, value);
    }

    private IAppCache cache() {
        return AppCache.get(region);
    }
}
