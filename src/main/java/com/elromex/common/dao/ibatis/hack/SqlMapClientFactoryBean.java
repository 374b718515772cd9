/*
 * Builds the SqlMapClient for the Spring factory bean with a pageable delegate and the custom
 * configuration. The class named by the dialect property is instantiated and handed to
 * PageableSqlMapExecutorDelegate, and the config resource is then parsed into a client through
 * CustomSqlMapConfiguration.
 */
package com.elromex.common.dao.ibatis.hack;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.config.SqlMapConfiguration;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;
import com.elromex.common.dao.ibatis.dialect.Dialect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.InvalidPropertyException;
import org.springframework.core.NestedIOException;
import org.springframework.core.io.Resource;

public class SqlMapClientFactoryBean extends org.springframework.orm.ibatis.SqlMapClientFactoryBean {
	private String dialect;

	public String getDialect() {
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	@Override
	protected SqlMapClient buildSqlMapClient(Resource configLocation, Properties properties)
			throws IOException {

		// analyse for dialect parameter
		Dialect dialectObject = null;
		// A null dialect fails fast with IllegalArgumentException before any loading is tried.
		if (dialect == null){
            throw new IllegalArgumentException("Property 'dialect' is required.");
        }
		// dialect holds a fully qualified class name, created by reflection through its no-arg
		// constructor; a missing, unloadable or non-Dialect class ends in
		// InvalidPropertyException.
		try{
			Class dialectClass = Class.forName(dialect);
			dialectObject = (Dialect)dialectClass.newInstance();
		}
		catch (Exception e){
			throw new InvalidPropertyException(this.getClass(),dialect,e.getMessage());
		}

		// bind dialect support
		SqlMapExecutorDelegate delegate = new PageableSqlMapExecutorDelegate(dialectObject);
		SqlMapConfiguration configuration = new CustomSqlMapConfiguration(delegate);
		XmlParserState state = new XmlParserState(configuration);
		SqlMapConfigParser configParser = new SqlMapConfigParser(state);
		InputStream is = configLocation.getInputStream();
		try {
			return configParser.parse(is, properties);
		} catch (RuntimeException ex) {
			// The wrapped cause is the runtime exception's own cause, not the exception itself;
			// the stream is closed in finally either way.
			throw new NestedIOException("Failed to parse config resource: " + configLocation, ex.getCause());
		}
		finally {
			is.close();
		}
	}
}
