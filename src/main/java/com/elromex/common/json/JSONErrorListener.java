package com.elromex.common.json;

/**
 * Listener used to collect JSON dump errors.
 * 报错信息输出接口
 */
public interface JSONErrorListener {
	/**
	 * Lifecycle is start, then any number of error calls, then end.
	 */
	public void start(String text);
	public void error(String errorMsg, int line);
	public void end();
}
