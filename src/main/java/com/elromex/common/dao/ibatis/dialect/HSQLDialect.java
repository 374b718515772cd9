/*
 * Adds paging to HSQL queries by inserting a limit clause right after the first "select".
 */
package com.elromex.common.dao.ibatis.dialect;

public class HSQLDialect extends Dialect {
    /**
     * {@inheritDoc}
     */
    @Override
    public String getLimitString(String querySelect, int offset, int limit) {
        // Offset 20 and limit 10 give "select limit 20 10 ..."; offset 0 gives "select top 10
        // ...".
        String limitString =
            offset > 0
                ? new StringBuilder(" limit ").append(offset).append(" ").append(limit).toString()
                : new StringBuilder(" top ").append(limit).toString();
        return new StringBuffer(querySelect.length() + 10).append(querySelect).insert(
            querySelect.toLowerCase().indexOf("select") + 6, limitString).toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsLimit() {
        return true;
    }
}
