package kd.bos.ext.fi.ai.dap.cache;

/**
 * Entry point to the voucher-generation caches.
 */
public class CacheHelper {

    private CacheHelper() {
    }

    /**
     * Returns the cache of the given module. Caches of the same module share their entries.
     */
    public static DistributeCache getDistributeCache(CacheModule module) {
        return new DistributeCache(module);
    }
}
