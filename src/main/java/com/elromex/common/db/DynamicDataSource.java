/*
 * Routes each connection request to the target data source whose key DataSourceSwitch.getDataSouce
 * returns at the moment of lookup.
 */
package com.elromex.common.db;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicDataSource extends AbstractRoutingDataSource {
  	protected Object determineCurrentLookupKey() {
       return DataSourceSwitch.getDataSouce();
  	}

  	public java.util.logging.Logger getParentLogger() {
  		return java.util.logging.Logger.getGlobal();
  	}
}
