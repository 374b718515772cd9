package com.elromex.common.cache.memcached;

import com.whalin.MemCached.MemCachedClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * MemcachedCache on the connection pool that the application set up under the given name
 * (com.whalin.MemCached.SockIOPool.getInstance(name), its servers set and initialized).
 * Values are stored in their serialized form; with compressEnable, a form longer than
 * compressThreshold bytes is stored gzipped, since the client does not compress.
 */
public class MemcachedCacheImpl implements MemcachedCache {
	private MemCachedClient client;
	private boolean compressEnable;
	private long compressThreshold;

	/**
	 * compressThreshold counts bytes of the serialized form, before any gzip.
	 */
	public MemcachedCacheImpl(String name, boolean compressEnable, long compressThreshold) {
		this.client = new MemCachedClient(name);
		this.compressEnable = compressEnable;
		this.compressThreshold = compressThreshold;
	}

	public Object get(String key) {
		// A missing key gives null from the client, which decode passes back as null.
		return decode((byte[]) client.get(key));
	}

	public void set(String key, Object value) {
		// 0 stores the entry with no expiry, as put treats any value of 0 or less.
		put(key, value, 0);
	}

	public void put(String key, Object value, int seconds) {
		// memcached drops an entry with a negative expiry at once, and iBATIS hands one when the
		// cache model has no flush interval.
		client.set(key, encode(value), seconds > 0 ? new Date(seconds * 1000L) : null);
	}

	public void delete(String key) {
		client.delete(key);
	}

	public Object remove(String key) {
		// Reads before deleting, since the delete reports no value.
		Object value = get(key);
		delete(key);
		return value;
	}

	private byte[] encode(Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			// Closing flushes the object stream into bytes before its size is read.
			out.close();
			// With a threshold of 1024, a 1024-byte form is stored plain and a 1025-byte one
			// gzipped.
			if (!compressEnable || bytes.size() <= compressThreshold) {
				return bytes.toByteArray();
			}
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			bytes.writeTo(gzip);
			// Closing writes the gzip trailer; reading zipped before this would give a cut stream.
			gzip.close();
			return zipped.toByteArray();
		} catch (IOException e) {
			// Wrapped unchecked, so callers of put and set need not handle IOException.
			throw new IllegalArgumentException("Could not serialize the value", e);
		}
	}

	private Object decode(byte[] stored) {
		// A null from the client means the key held nothing.
		if (stored == null) {
			return null;
		}
		try {
			InputStream in = new ByteArrayInputStream(stored);
			// A serialized form starts with 0xACED, a gzipped one with 0x1F8B.
			if (stored[0] == (byte) 0x1f && stored[1] == (byte) 0x8b) {
				in = new GZIPInputStream(in);
			}
			// Throws when the bytes are neither a serialized form nor gzip over one.
			return new ObjectInputStream(in).readObject();
		} catch (Exception e) {
			throw new IllegalStateException("Could not read the cached value", e);
		}
	}
}
