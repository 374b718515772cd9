/*
 * Caches iBATIS query results in a MemcachedCache, keyed by an MD5 hex of each iBATIS cache key.
 * Besides each entry, the controller stores a Set of its own keys under regionName, so flush can
 * delete every entry it has put. putObject and removeObject update that set under REGION_LOCK, and
 * flush empties it, while getObject reads entries without the lock. setProperties builds the
 * cache, so it must run before any other method.
 */
package com.elromex.common.dao.ibatis.cache;

import com.ibatis.sqlmap.engine.cache.CacheController;
import com.ibatis.sqlmap.engine.cache.CacheModel;
import com.elromex.common.cache.memcached.MemcachedCache;
import com.elromex.common.cache.memcached.MemcachedCacheImpl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

public class MemcachedController implements CacheController {
    @SuppressWarnings("unused")
    private String name;
    /**
     * Key under which the set of stored entry keys is kept; models with the same region name share
     * one set.
     */
    private String regionName;
    private MemcachedCache cache;

    private boolean compressEnable = false;
    private long compressThreshold = 0;
    private static final String KEY_PREFIX = "IBATIS_KEY";
    // Cache models may share a region set, so each read-modify-write of a set holds this lock.
    private static final Object REGION_LOCK = new Object();

    @Override
    public void flush(CacheModel cacheModel) {
        synchronized (REGION_LOCK) {
            // Deleting each key and removing it from the set leaves it empty, and writing that
            // empty set back keeps the stored region from listing deleted keys.
            Set<String> region = getRegion();
            Iterator<String> it = region.iterator();
            while (it.hasNext()) {
                String cacheKey = it.next();
                cache.delete(cacheKey);
                it.remove();
            }
            cache.set(regionName, region);
        }
    }

    @Override
    public Object getObject(CacheModel cacheModel, Object key) {
        return cache.get(makeKey(key));
    }

    @Override
    public void putObject(CacheModel cacheModel, Object key, Object object) {
        // The model's flush interval in seconds, narrowed to int, is passed to put with the entry.
        int refreshPeriod = (int) cacheModel.getFlushIntervalSeconds();
        String cacheKey = makeKey(key);
        cache.put(cacheKey, object, refreshPeriod);
        synchronized (REGION_LOCK) {
            Set<String> region = getRegion();
            // The key is recorded only after its entry is stored, and the updated set is written
            // back with set so the cache holds it.
            region.add(cacheKey);
            cache.set(regionName, region);
        }
    }

    @SuppressWarnings("unchecked")
    private Set<String> getRegion() {
        Set<String> region = (Set<String>) cache.get(regionName);
        // On first use no set is stored yet, so an empty one is created and saved under
        // regionName.
        if (region == null) {
            region = new HashSet<String>();
            cache.set(regionName, region);
        }
        return region;
    }

    @Override
    public Object removeObject(CacheModel cacheModel, Object key) {
        String cacheKey = makeKey(key);
        synchronized (REGION_LOCK) {
            Set<String> region = getRegion();
            region.remove(cacheKey);
            cache.set(regionName, region);
        }
        return cache.remove(cacheKey);
    }

    protected String makeKey(Object key) {
        // For key "42" this hashes "IBATIS_KEY42" to 32 hex characters; a null key throws
        // NullPointerException at toString.
        return DigestUtils.md5Hex(new StringBuilder(KEY_PREFIX).append(key.toString()).toString());
    }

    @Override
    public void setProperties(Properties props) {
        name = props.getProperty("cache-name");
        if (name == null) {
            throw new IllegalArgumentException("property 'cache-name' must be set");
        }

        regionName = props.getProperty("region-name");
        if (regionName == null) {
            regionName = "default";
        }

        // Read compress enable property
        String compressEnableString = props.getProperty("compress-enable");
        try {
            compressEnable = Boolean.parseBoolean(compressEnableString);
        } catch (Exception e) {
            // property is not set, default value is false
        }

        String compressThresholdString = props.getProperty("compress-threshold");
        try {
            compressThreshold = Long.parseLong(compressThresholdString);
        } catch (NumberFormatException nfe) {
            // property not set default value is 0
        }
        // The cache is built last so it gets the parsed compression options; a missing or
        // unparsable compress-threshold leaves 0.
        cache = new MemcachedCacheImpl(name, compressEnable, compressThreshold);
    }
}
