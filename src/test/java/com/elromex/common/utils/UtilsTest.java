/*
 * Exercises the utility classes through their results. SqlORMUtils builds DDL and CRUD SQL from
 * the JPA annotations on Account, then binds a bean into statements and reads it back on in-memory
 * HSQLDB. ConvertJSONData appends JSON members, DecimalUtil rounds and divides, ListUtil splits
 * and joins, and RandomUtil draws within bounds.
 */
package com.elromex.common.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import org.junit.Test;

import static org.junit.Assert.*;

public class UtilsTest {

	@Test
	public void mapsABeanToSql() throws Exception {
		// Per the expected DDL, the @Id column becomes int not null and the primary key, length 10
		// gives varchar(10), scale 2 on the double gives number(10,2), and the static field makes
		// no column.
		assertEquals("create table account(userId int not null,name varchar(10),balance number(10,2),note varchar(10),primary key (userId))",
				SqlORMUtils.getCreateSql(Account.class));
		// Each value is quoted, and the quote inside o'k is doubled.
		assertEquals("'a','o''k'", SqlORMUtils.listToIds(Arrays.asList("a", "o'k")));

		Class.forName("org.hsqldb.jdbcDriver");
		Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:orm", "sa", "");
		// The table is made by hand: the database assigns userId through identity, and note
		// defaults to 'none'.
		conn.createStatement().execute("create table account (userId int identity, name varchar(10), balance double, note varchar(10) default 'none')");
		Account account = new Account();
		account.setName("ann");
		account.setBalance(12.5);
		PreparedStatement insert = conn.prepareStatement(SqlORMUtils.getInsertSql(Account.class));
		// Because note is not insertable, the default fills it, as the check below on "none"
		// shows.
		SqlORMUtils.BuildPreparedStatement(Account.class, SqlORMUtils.bean2Map(Account.class, account), insert, SqlType.INSERT);
		insert.executeUpdate();

		account = read(conn);
		assertEquals("ann", account.getName());
		assertEquals(12.5, account.getBalance(), 0);
		assertEquals("none", account.getNote());

		account.setBalance(20);
		PreparedStatement update = conn.prepareStatement(SqlORMUtils.getUpdateSql(Account.class, "where userId = ?"));
		// The returned index is the next free parameter after the SET values, which is where the
		// where clause's userId is bound.
		int index = SqlORMUtils.BuildPreparedStatement(Account.class, SqlORMUtils.bean2Map(Account.class, account), update, SqlType.UPDATE);
		// userId was assigned by the database and read back into the bean by read.
		update.setInt(index, account.getUserId());
		assertEquals(1, update.executeUpdate());
		assertEquals(20, read(conn).getBalance(), 0);

		conn.createStatement().executeUpdate(SqlORMUtils.getRemoveSql(Account.class, "where name = 'ann'"));
		// Once the row is removed, a select with no where clause finds no rows.
		assertFalse(conn.createStatement().executeQuery(SqlORMUtils.getSelectSql(Account.class, null, null)).next());
		conn.close();
	}

	private static Account read(Connection conn) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(SqlORMUtils.getSelectSql(Account.class, "where name = 'ann'", null));
		assertTrue(rs.next());
		// The current row of the result set is mapped into a new Account.
		return SqlORMUtils.BuildResultSet(Account.class, rs);
	}

	@Test
	public void writesJson() {
		StringBuilder sb = new StringBuilder("{");
		// Strings are quoted, numbers left bare and null written as null; the comma after the
		// array is added by hand, while the later members bring their own, as the expected text
		// shows.
		ConvertJSONData.addToJsonArray(sb, "list", new Object[] { "x", 1, null });
		sb.append(ConvertJSONData.COMMA);
		ConvertJSONData.addToJsonString(sb, "text", "say \"hi\"/bye\nC:\\temp");
		ConvertJSONData.addToJsonOther(sb, "count", 3);
		ConvertJSONData.addToJsonString(sb, "none", null);
		ConvertJSONData.addToJsonDate(sb, "born", "1900-01-01", true);
		sb.append("}");
		// Quotes, the slash, the newline and the backslash must all come out escaped.
		assertEquals("{\"list\":[\"x\",1,null],\"text\":\"say \\\"hi\\\"\\/bye\\nC:\\\\temp\",\"count\":3,\"none\":null,\"born\":null}",
				sb.toString());
	}

	@Test
	public void roundsDecimals() {
		// 2/3 to two places is 0.67, and dividing by zero gives 0 instead of throwing.
		assertEquals(0.67, DecimalUtil.div(2, 3, 2), 0);
		assertEquals(0, DecimalUtil.div(2.0, 0, 2), 0);
		// 1.005 and 2.675 are stored as doubles just below those values, yet they round up to 1.01
		// and 2.68.
		assertEquals(1.01, DecimalUtil.mult(1.005, 1, 2), 0);
		assertEquals(2.68, DecimalUtil.round(2.675, 2), 0);
		assertEquals(2.68, DecimalUtil.formatDecimal(2.675, 2), 0);
		assertEquals(2.68, DecimalUtil.formatDecimal((Object) 2.675, 2), 0);
		// 35 rows at 10 per page, rounded up, makes 4 pages, the count PageTagTest relies on.
		assertEquals(4, DecimalUtil.changeToMaxInteger(35, 10));
		// A string that cannot be parsed gives 0.
		assertEquals(0, DecimalUtil.getIntegerValue("x"));
	}

	@Test
	public void splitsAndJoinsLists() {
		// Ten items in groups of 3 split as 3, 3, 3 and 1, so there are 4 groups and the last one
		// is [10].
		List<Integer>[] groups = ListUtil.splitListBySize(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), 3);
		assertEquals(4, groups.length);
		assertEquals(Arrays.asList(10), groups[3]);
		// A null element is joined as the text "null".
		assertEquals("a,null,b", ListUtil.join(Arrays.asList("a", null, "b"), ","));
	}

	@Test
	public void drawsWithinBounds() {
		// A thousand draws make it likely that any value out of range shows up.
		for (int i = 0; i < 1000; i++) {
			int n = RandomUtil.between(3, 5);
			assertTrue(n >= 3 && n <= 5);
			// A probability below 0 never comes true, and 1 always does.
			assertFalse(RandomUtil.shock(-0.1f));
			assertTrue(RandomUtil.shock(1));
			float c = RandomUtil.coefficient(10);
			// coefficient(10) is expected to stay between 0.91 and 1.
			assertTrue(c >= 0.91f && c <= 1);
		}
	}

	/**
	 * The annotations here decide the table name and the column types in the expected DDL.
	 */
	@Table(name = "account")
	public static class Account {
		private static final long serialVersionUID = 1L;
		@Id
		private int userId;
		@Column(length = 10)
		private String name;
		@Column(length = 10, scale = 2)
		private double balance;
		/**
		 * insertable = false keeps note out of the generated insert.
		 */
		@Column(length = 10, insertable = false)
		private String note;

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public double getBalance() {
			return balance;
		}

		public void setBalance(double balance) {
			this.balance = balance;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}
	}
}
