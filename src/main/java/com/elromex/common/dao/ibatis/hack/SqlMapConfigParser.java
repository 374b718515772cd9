package com.elromex.common.dao.ibatis.hack;

import java.lang.reflect.Field;

/**
 * iBATIS's config parser, working on a given state.
 */
public class SqlMapConfigParser extends com.ibatis.sqlmap.engine.builder.xml.SqlMapConfigParser {

	/**
	 * The state is set before any parsing, since the nodelets read it.
	 */
	public SqlMapConfigParser(XmlParserState state) {
		super();
		// iBATIS keeps its state in a private field that its nodelets read.
		try {
			// Looked up on the iBATIS class: this subclass declares no such field.
			Field field = com.ibatis.sqlmap.engine.builder.xml.SqlMapConfigParser.class
					.getDeclaredField("state");
			field.setAccessible(true);
			field.set(this, state);
		} catch (Exception e) {
			throw new IllegalStateException("Could not set the parser state", e);
		}
	}
}
