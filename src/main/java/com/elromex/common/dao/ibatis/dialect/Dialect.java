package com.elromex.common.dao.ibatis.dialect;

/**
 * A database's paging syntax. PageableSqlExecutor asks it to write a page's limit clause into a
 * select, so that the database returns only that page.
 */
public abstract class Dialect {
	/**
	 * Returns querySelect rewritten to return limit rows after the first offset.
	 */
	public abstract String getLimitString(String querySelect, int offset, int limit);

	/**
	 * When false, PageableSqlExecutor leaves skipping and the maximum to JDBC.
	 */
	public abstract boolean supportsLimit();
}
