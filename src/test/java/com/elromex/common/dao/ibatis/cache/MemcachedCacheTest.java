/*
 * Checks the memcached-backed iBATIS cache against a real memcached pool named "example" and an
 * in-memory item table. It covers four things: a cached count surviving a row inserted behind
 * iBATIS until an iBATIS insert flushes it; large values fitting only when gzipped; a config
 * without a cache name being rejected; and a flush by one controller clearing what another
 * controller stored at the same time for the same model.
 */
package com.elromex.common.dao.ibatis.cache;

import com.elromex.common.cache.memcached.MemcachedCacheImpl;
import com.elromex.common.example.PagingExample;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.cache.CacheModel;
import com.whalin.MemCached.MemCachedClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.elromex.common.dao.ibatis.hack.PagingTest.build;
import static org.junit.Assert.*;

public class MemcachedCacheTest {
	private ClassPathXmlApplicationContext context;
	private SqlMapClient client;

	@Before
	public void setUp() throws Exception {
		context = new ClassPathXmlApplicationContext("example/applicationContext.xml");
		// Emptying the servers before each test means the first countItems goes to the database
		// instead of returning a count cached by an earlier run.
		new MemCachedClient("example").flushAll();
		client = (SqlMapClient) context.getBean("sqlMapClient");
		// Every test starts with rows whose ids run from 1 to 25.
		PagingExample.fill(client, 25);
	}

	@After
	public void tearDown() {
		context.close();
	}

	@Test
	public void keepsResultsUntilFlushed() throws Exception {
		assertEquals(25, client.queryForObject("countItems"));
		// This JDBC insert fires no iBATIS flush trigger, so the next count still comes from
		// memcached as 25.
		new JdbcTemplate((DataSource) context.getBean("dataSource")).update("insert into item values (26, 'late')");
		assertEquals(25, client.queryForObject("countItems"));
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", 27);
		item.put("name", "flushes");
		// The test expects insertItem to flush the count's cache model, so the count goes back to
		// the database and sees 27 rows: the first 25, the late row 26 and this one.
		client.insert("insertItem", item);
		assertEquals(27, client.queryForObject("countItems"));
	}

	@Test
	public void compressesWhenEnabledAndNeedsACacheName() throws Exception {
		// 2 MB, above memcached's 1 MB item limit
		char[] chars = new char[2 * 1024 * 1024];
		Arrays.fill(chars, 'a');
		String large = new String(chars);
		// With a threshold of 1024 bytes, the roughly 2 MB serialized string is gzipped, and a run
		// of one repeated character shrinks far below the item limit.
		MemcachedCacheImpl compressing = new MemcachedCacheImpl("example", true, 1024);
		compressing.set("large", large);
		assertEquals(large, compressing.get("large"));
		MemcachedCacheImpl plain = new MemcachedCacheImpl("example", false, 1024);
		plain.set("plain", large);
		// Uncompressed, the item is over the limit; the test expects it to go unstored and get to
		// return null, not to throw.
		assertNull(plain.get("plain"));
		try {
			// The error message must name the missing 'cache-name' property.
			build("checks/NoCacheName.xml", "com.elromex.common.dao.ibatis.dialect.HSQLDialect");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'cache-name'"));
		}
	}

	@Test
	public void flushesWhatModelsSharingARegionStoredAtOnce() throws Exception {
		Properties props = new Properties();
		props.setProperty("cache-name", "example");
		// Both controllers share one model and the same cache-name, so they write to the same
		// place in memcached.
		final CacheModel model = new CacheModel();
		final MemcachedController[] controllers = { new MemcachedController(), new MemcachedController() };
		Thread[] threads = new Thread[controllers.length];
		for (int t = 0; t < threads.length; t++) {
			final MemcachedController controller = controllers[t];
			controller.setProperties(props);
			// Thread 0 stores keys 0 to 99 and thread 1 stores keys 100 to 199, so the two threads
			// never write the same key.
			final int from = t * 100;
			threads[t] = new Thread() {
				public void run() {
					for (int i = from; i < from + 100; i++)
						controller.putObject(model, i, "stored");
				}
			};
		}
		for (Thread thread : threads)
			thread.start();
		for (Thread thread : threads)
			thread.join();
		// The joins above finish all 200 puts before this flush, so clearing through controller 0
		// must also remove the keys that controller 1 stored.
		controllers[0].flush(model);
		for (int i = 0; i < 200; i++)
			assertNull(controllers[1].getObject(model, i));
	}
}
