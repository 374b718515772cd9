package com.elromex.common.cache.memcached;

/**
 * A cache kept in memcached.
 */
public interface MemcachedCache {
	/**
	 * Returns the stored value, or null when the key holds none.
	 */
	public Object get(String key);

	/**
	 * Stores the value with no expiry.
	 */
	public void set(String key, Object value);

	/**
	 * Stores the value for the given seconds; 0 or less stores it with no expiry.
	 */
	public void put(String key, Object value, int seconds);

	public void delete(String key);

	/**
	 * Deletes the key and returns the value it held.
	 */
	public Object remove(String key);
}
