/*
 * Checks that DynamicDataSource picks its target by the key DataSourceSwitch holds for the current
 * thread, and uses the default target when no key is set. Each of the two in-memory databases
 * holds a one-row table naming itself.
 */
package com.elromex.common.db;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static org.junit.Assert.*;

public class DynamicDataSourceTest {

	@Test
	public void routesByTheThreadsKey() throws Exception {
		Map<String, DataSource> targets = new HashMap<String, DataSource>();
		targets.put("a", database("a"));
		targets.put("b", database("b"));
		DynamicDataSource dataSource = new DynamicDataSource();
		dataSource.setTargetDataSources(targets);
		dataSource.setDefaultTargetDataSource(targets.get("a"));
		dataSource.afterPropertiesSet();
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);

		// No key is set on this thread yet, so the default target "a" answers.
		assertEquals("a", jdbc.queryForObject("select name from which", String.class));
		DataSourceSwitch.setDataSource("b");
		try {
			assertEquals("b", jdbc.queryForObject("select name from which", String.class));
		} finally {
			// The key is thread-local, so it is cleared in finally to keep "b" from carrying into
			// later tests on the same thread.
			DataSourceSwitch.setDataSource(null);
		}
	}

	private static DataSource database(String name) {
		DataSource dataSource = new DriverManagerDataSource("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:" + name, "sa", "");
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// Dropping the table first leaves exactly one row even if an earlier test in this JVM
		// created the same database.
		jdbc.execute("drop table which if exists");
		jdbc.execute("create table which (name varchar(1))");
		jdbc.update("insert into which values (?)", new Object[] { name });
		return dataSource;
	}
}
