/*
 * Swaps the delegate's SQL executor for a PageableSqlExecutor built on the given dialect, so
 * statements run through it.
 */
package com.elromex.common.dao.ibatis.hack;

import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;
import com.elromex.common.dao.ibatis.dialect.Dialect;

public class PageableSqlMapExecutorDelegate extends SqlMapExecutorDelegate {

	public PageableSqlMapExecutorDelegate(Dialect dialect) {
		super();
		this.sqlExecutor = new PageableSqlExecutor(dialect);
	}

}
