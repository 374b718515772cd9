/*
 * Checks the paging SqlMapClient against HSQLDB. Paged queries must reach the database as one
 * statement carrying the dialect's limit clause, which is seen in the statements iBATIS logs. The
 * factory bean must reject a missing or unknown dialect and an unknown flush statement, yet still
 * apply the config's type handler. The static build method also makes clients for
 * MemcachedCacheTest.
 */
package com.elromex.common.dao.ibatis.hack;

import com.elromex.common.example.PagingExample;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static org.junit.Assert.*;

public class PagingTest {
	// iBATIS logs each statement it prepares here, at debug level
	private static final Logger SQL_LOG = Logger.getLogger("java.sql.Connection");

	@Test
	public void pagesThroughTheDialect() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example/applicationContext.xml");
		SqlMapClient client = (SqlMapClient) context.getBean("sqlMapClient");
		PagingExample.fill(client, 25);
		final StringBuilder statements = new StringBuilder();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				statements.append(record.getMessage()).append('\n');
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// Debug logging must be on before the queries run, or the handler receives no statement
		// text.
		SQL_LOG.setLevel(Level.FINE);
		SQL_LOG.addHandler(handler);
		// Skipping 20 rows and keeping up to 10 from 25 returns only the 5 rows with ids 21 to 25.
		assertIds(client.queryForList("listItems", null, 20, 10), 21, 25);
		// With no skip, the logged statement is the "top 3" form checked below, not a limit clause
		// with offset 0.
		assertIds(client.queryForList("listItems", null, 0, 3), 1, 3);
		// Without a skip or maximum, the executor leaves the SQL as it is and all 25 rows come
		// back.
		assertIds(client.queryForList("listItems", null), 1, 25);
		// The logger is static and shared, so the handler is removed to stop it collecting
		// statements from later code.
		SQL_LOG.removeHandler(handler);
		// HSQLDB's form puts the offset 20 and then the count 10 right after select.
		assertTrue(statements.toString(), statements.toString().contains("select limit 20 10 id, name from item order by id"));
		assertTrue(statements.toString().contains("select top 3 id, name from item order by id"));
		context.close();
	}

	@Test
	public void checksItsConfiguration() throws Exception {
		try {
			// A null dialect must fail with exactly this message.
			build("checks/One.xml", null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Property 'dialect' is required.", e.getMessage());
		}
		try {
			// A class name that cannot be loaded is expected to fail as Spring's
			// InvalidPropertyException.
			build("checks/One.xml", "no.such.Dialect");
			fail();
		} catch (InvalidPropertyException e) {
		}
		try {
			// BadFlush names a flush statement that does not exist, and the error must name both
			// the statement and the cache model.
			build("checks/BadFlush.xml", "com.elromex.common.dao.ibatis.dialect.HSQLDialect");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'noSuchStatement' for use as a flush trigger for the cache model named 'badFlush'"));
		}
		// the config's type handler reads every int a hundredfold
		SqlMapClient client = build("checks/One.xml", "com.elromex.common.dao.ibatis.dialect.HSQLDialect");
		assertEquals(100, client.queryForObject("one"));
	}

	/**
	 * Builds a client from checks/sql-map-config.xml holding the given sqlMap.
	 */
	public static SqlMapClient build(String sqlMap, String dialect) throws Exception {
		// Every call makes a new factory, so checks that fail leave nothing behind for the next
		// build.
		SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
		factory.setConfigLocation(new ClassPathResource("checks/sql-map-config.xml"));
		Properties properties = new Properties();
		properties.setProperty("sqlMap", sqlMap);
		factory.setSqlMapClientProperties(properties);
		// All clients built here use the same named in-memory HSQLDB database as long as the JVM
		// lives.
		factory.setDataSource(new DriverManagerDataSource("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:example", "sa", ""));
		factory.setDialect(dialect);
		// afterPropertiesSet builds the client, so it must run after every setter and before
		// getObject.
		factory.afterPropertiesSet();
		return (SqlMapClient) factory.getObject();
	}

	/**
	 * The key is "ID" because HSQLDB reports unquoted column names in upper case.
	 */
	private static void assertIds(List rows, int first, int last) {
		assertEquals(last - first + 1, rows.size());
		assertEquals(first, ((Map) rows.get(0)).get("ID"));
		assertEquals(last, ((Map) rows.get(rows.size() - 1)).get("ID"));
	}

	/**
	 * Passes parameters through unchanged but multiplies every int it reads by 100, so a column
	 * value of 1 reads as 100; valueOf parses without scaling.
	 */
	public static class Hundreds implements TypeHandlerCallback {
		public void setParameter(ParameterSetter setter, Object parameter) throws SQLException {
			setter.setInt((Integer) parameter);
		}

		public Object getResult(ResultGetter getter) throws SQLException {
			return getter.getInt() * 100;
		}

		public Object valueOf(String s) {
			return Integer.valueOf(s);
		}
	}
}
