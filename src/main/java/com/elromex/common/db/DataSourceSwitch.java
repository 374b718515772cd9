package com.elromex.common.db;

/**
 * Holds, per thread, the key of the data source that DynamicDataSource hands out.
 */
public class DataSourceSwitch {
	private static final ThreadLocal<String> KEY = new ThreadLocal<String>();

	/**
	 * Set null after use, since a pooled thread keeps its key into its next task.
	 */
	public static void setDataSource(String key) {
		KEY.set(key);
	}

	public static String getDataSouce() {
		return KEY.get();
	}
}
