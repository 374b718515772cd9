package com.elromex.common.dao.ibatis.hack;

import com.ibatis.sqlmap.engine.execution.SqlExecutor;
import com.ibatis.sqlmap.engine.mapping.statement.RowHandlerCallback;
import com.ibatis.sqlmap.engine.scope.StatementScope;
import com.elromex.common.dao.ibatis.dialect.Dialect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs a paged query as one statement carrying the dialect's limit clause, instead of skipping
 * rows through JDBC.
 */
public class PageableSqlExecutor extends SqlExecutor {
	private Dialect dialect;

	public PageableSqlExecutor(Dialect dialect) {
		this.dialect = dialect;
	}

	@Override
	public void executeQuery(StatementScope statementScope, Connection conn, String sql,
			Object[] parameters, int skipResults, int maxResults, RowHandlerCallback callback)
			throws SQLException {
		// The database cuts the page, so JDBC gets no skip and no maximum.
		if ((skipResults != NO_SKIPPED_RESULTS || maxResults != NO_MAXIMUM_RESULTS)
				&& dialect.supportsLimit()) {
			// offset and limit are the skip and maximum, e.g. skip 20 and max 10 ask for rows 21
			// to 30.
			sql = dialect.getLimitString(sql, skipResults, maxResults);
			// Reset so that the parent does not skip again inside the page the database already
			// cut.
			skipResults = NO_SKIPPED_RESULTS;
			maxResults = NO_MAXIMUM_RESULTS;
		}
		// Unpaged calls, and every call under a dialect without limit support, reach the parent
		// unchanged.
		super.executeQuery(statementScope, conn, sql, parameters, skipResults, maxResults, callback);
	}
}
