package com.elromex.common.dao.ibatis.hack;

import com.ibatis.sqlmap.engine.config.SqlMapConfiguration;

/**
 * Parser state holding the configuration it is given, so that every nodelet configures that one.
 */
public class XmlParserState extends com.ibatis.sqlmap.engine.builder.xml.XmlParserState {
	private SqlMapConfiguration config;

	/**
	 * Every nodelet reading the state's config gets this one.
	 */
	public XmlParserState(SqlMapConfiguration config) {
		this.config = config;
	}

	/**
	 * Overrides the parent's own config, which is then left unused.
	 */
	@Override
	public SqlMapConfiguration getConfig() {
		return config;
	}
}
