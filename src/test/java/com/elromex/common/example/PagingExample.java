package com.elromex.common.example;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Pages a table through the paging SqlMapClient and reads a count cached in memcached.
 */
public class PagingExample {

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example/applicationContext.xml");
		SqlMapClient client = (SqlMapClient) context.getBean("sqlMapClient");
		fill(client, 25);
		// Prints rows 21 to 25, cut by the database through the dialect.
		System.out.println("skip 20, max 10: " + client.queryForList("listItems", null, 20, 10));
		System.out.println("count: " + client.queryForObject("countItems"));
		// A row added behind iBATIS's back is not seen while the count is cached.
		new JdbcTemplate((DataSource) context.getBean("dataSource")).update("insert into item values (99, 'late')");
		// Still prints 25, though the table holds 26 rows.
		System.out.println("count from memcached: " + client.queryForObject("countItems"));
		context.close();
	}

	/**
	 * Creates the item table afresh with rows 1 to rows.
	 */
	public static void fill(SqlMapClient client, int rows) throws SQLException {
		// Dropped first so that repeated runs start from an empty table.
		client.update("dropItemTable");
		client.update("createItemTable");
		for (int i = 1; i <= rows; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("id", i);
			item.put("name", "item " + i);
			// Each insert goes through iBATIS, so a cached count is flushed.
			client.insert("insertItem", item);
		}
	}
}
