/*
 * Configures iBATIS SQL maps against a supplied SqlMapExecutorDelegate. The constructor keeps the
 * delegate, wraps it in a SqlMapClientImpl and registers the built-in type aliases plus MEMCACHED.
 * Because getTypeHandlerFactory is overridden to return the delegate's factory, all aliases and
 * type handlers land there. The setters forward settings to the delegate, and finalizeSqlMapConfig
 * links flush-trigger statements to their cache models and binds discriminator sub-maps.
 */
package com.elromex.common.dao.ibatis.hack;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapException;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;
import com.ibatis.sqlmap.engine.accessplan.AccessPlanFactory;
import com.ibatis.sqlmap.engine.cache.CacheModel;
import com.ibatis.sqlmap.engine.cache.fifo.FifoCacheController;
import com.ibatis.sqlmap.engine.cache.lru.LruCacheController;
import com.ibatis.sqlmap.engine.cache.memory.MemoryCacheController;
import com.ibatis.sqlmap.engine.config.SqlMapConfiguration;
import com.ibatis.sqlmap.engine.datasource.DbcpDataSourceFactory;
import com.ibatis.sqlmap.engine.datasource.JndiDataSourceFactory;
import com.ibatis.sqlmap.engine.datasource.SimpleDataSourceFactory;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;
import com.ibatis.sqlmap.engine.mapping.result.Discriminator;
import com.ibatis.sqlmap.engine.mapping.result.ResultMap;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.transaction.external.ExternalTransactionConfig;
import com.ibatis.sqlmap.engine.transaction.jdbc.JdbcTransactionConfig;
import com.ibatis.sqlmap.engine.transaction.jta.JtaTransactionConfig;
import com.ibatis.sqlmap.engine.type.CustomTypeHandler;
import com.ibatis.sqlmap.engine.type.DomCollectionTypeMarker;
import com.ibatis.sqlmap.engine.type.DomTypeMarker;
import com.ibatis.sqlmap.engine.type.TypeHandler;
import com.ibatis.sqlmap.engine.type.TypeHandlerFactory;
import com.ibatis.sqlmap.engine.type.XmlCollectionTypeMarker;
import com.ibatis.sqlmap.engine.type.XmlTypeMarker;
import com.elromex.common.dao.ibatis.cache.MemcachedController;

import java.util.Iterator;

public class CustomSqlMapConfiguration extends SqlMapConfiguration {

	private SqlMapExecutorDelegate delegate;
	private SqlMapClientImpl client;

	public CustomSqlMapConfiguration(SqlMapExecutorDelegate delegate) {
		super();
		this.delegate = delegate;
		client = new SqlMapClientImpl(delegate);

		// Aliases are registered only after delegate is assigned, because getTypeHandlerFactory
		// reads the delegate.
		registerDefaultTypeAliases();
		// Register memcached cache controller support
		registerExtendTypeAliases();
	}

	/**
	 * Registers a handler given either a TypeHandlerCallback, which is wrapped in a
	 * CustomTypeHandler, or a ready TypeHandler; any other object fails. Every exception, that one
	 * included, is rethrown as SqlMapException, and the error context is cleared only when
	 * registration succeeds.
	 */
	public void newTypeHandler(Class javaType, String jdbcType, Object callback) {
		try {
			getErrorContext().setActivity("building a building custom type handler");
			TypeHandlerFactory typeHandlerFactory = getTypeHandlerFactory();
			TypeHandler handler = null;
			if (callback instanceof TypeHandlerCallback) {
				handler = new CustomTypeHandler((TypeHandlerCallback) callback);
			} else if (callback instanceof TypeHandler) {
				handler = (TypeHandler) callback;
			} else {
				throw new RuntimeException("The object '" + callback	+ "' is not a valid implementation of TypeHandler or TypeHandlerCallback");
			}

			getErrorContext().setMoreInfo("Check the javaType attribute '"
					+ javaType
					+ "' (must be a classname) or the jdbcType '" + jdbcType
					+ "' (must be a JDBC type name).");

			// A null or empty jdbcType registers the handler for the Java type alone rather than
			// for a javaType and jdbcType pair.
			if (jdbcType != null && jdbcType.length() > 0) {
				typeHandlerFactory.register(javaType, jdbcType, handler);
			} else {
				typeHandlerFactory.register(javaType, handler);
			}
		}  catch (Exception e) {
			throw new SqlMapException("Error registering occurred.  Cause: " + e, e);
		}
		getErrorContext().setMoreInfo(null);
		getErrorContext().setObjectId(null);
	}

	private void registerDefaultTypeAliases() {
		getTypeHandlerFactory().putTypeAlias("JDBC", JdbcTransactionConfig.class.getName());
		getTypeHandlerFactory().putTypeAlias("JTA", JtaTransactionConfig.class.getName());
		getTypeHandlerFactory().putTypeAlias("EXTERNAL", ExternalTransactionConfig.class.getName());
		getTypeHandlerFactory().putTypeAlias("SIMPLE", SimpleDataSourceFactory.class.getName());
		getTypeHandlerFactory().putTypeAlias("DBCP", DbcpDataSourceFactory.class.getName());
		getTypeHandlerFactory().putTypeAlias("JNDI", JndiDataSourceFactory.class.getName());
		getTypeHandlerFactory().putTypeAlias("FIFO", FifoCacheController.class.getName());
		getTypeHandlerFactory().putTypeAlias("LRU", LruCacheController.class.getName());
		getTypeHandlerFactory().putTypeAlias("MEMORY", MemoryCacheController.class.getName());
		// OSCACHE is given as a class-name string rather than a class literal, so loading this
		// class does not require that controller on the classpath.
		getTypeHandlerFactory().putTypeAlias("OSCACHE", "com.ibatis.sqlmap.engine.cache.oscache.OSCacheController");

		getTypeHandlerFactory().putTypeAlias("dom", DomTypeMarker.class.getName());
		getTypeHandlerFactory().putTypeAlias("domCollection", DomCollectionTypeMarker.class.getName());
		getTypeHandlerFactory().putTypeAlias("xml", XmlTypeMarker.class.getName());
		getTypeHandlerFactory().putTypeAlias("xmlCollection", XmlCollectionTypeMarker.class.getName());

	}

	private void registerExtendTypeAliases() {
		// Register memcached cache controller
		getTypeHandlerFactory().putTypeAlias("MEMCACHED", MemcachedController.class.getName());
	}

	/**
	 * Overrides the superclass lookup so every alias and handler registration in this class
	 * reaches the delegate's factory.
	 */
	public TypeHandlerFactory getTypeHandlerFactory() {
		return getDelegate().getTypeHandlerFactory();
	}

	public SqlMapClientImpl getClient() {
		return client;
	}

	public SqlMapExecutorDelegate getDelegate() {
		return delegate;
	}

	public void setCacheModelsEnabled(boolean cacheModelsEnabled) {
		getErrorContext().setActivity("setting cache models enabled/disabled");
		getDelegate().setCacheModelsEnabled(cacheModelsEnabled);
	}

	/**
	 * Enhancement stays on only if it is requested and the cglib InvocationHandler class loads;
	 * the result goes both to the delegate and to the static AccessPlanFactory setting.
	 */
	public void setEnhancementEnabled(boolean enhancementEnabled) {
		getErrorContext().setActivity("setting enhancement enabled/disabled");

		try {
			enhancementEnabled = enhancementEnabled	&& Resources.classForName("net.sf.cglib.proxy.InvocationHandler") != null;
		} catch (ClassNotFoundException e) {
			enhancementEnabled = false;
		}

		getDelegate().setEnhancementEnabled(enhancementEnabled);
		AccessPlanFactory.setBytecodeEnhancementEnabled(enhancementEnabled);
	}

	public void setLazyLoadingEnabled(boolean lazyLoadingEnabled) {
		getErrorContext().setActivity("setting lazy loading enabled/disabled");
		getDelegate().setLazyLoadingEnabled(lazyLoadingEnabled);
	}

	/**
	 * Cache models are wired before discriminators are bound; both walk names already registered
	 * on the delegate, so statements and result maps must be loaded first.
	 */
	@Override
	public void finalizeSqlMapConfig() {
		wireUpCacheModels();
		bindResultMapDiscriminators();
	}

	/**
	 * For each cache model, looks up every flush-trigger statement by name and adds the model as
	 * an execute listener on it. An unknown name ends configuration with a RuntimeException naming
	 * both the statement and the cache model.
	 */
	private void wireUpCacheModels() {
		Iterator cacheNames = getDelegate().getCacheModelNames();
		while (cacheNames.hasNext()) {
			String cacheName = (String) cacheNames.next();
			CacheModel cacheModel = getDelegate().getCacheModel(cacheName);
			Iterator statementNames = cacheModel.getFlushTriggerStatementNames();
			while (statementNames.hasNext()) {
				String statementName = (String) statementNames.next();
				MappedStatement statement = null;
				try {
					statement = getDelegate().getMappedStatement(statementName);
				} catch (SqlMapException e) {
					// iBATIS throws for an unknown name; the check below reports it with the cache model.
				}
				if (statement == null){
                    throw new RuntimeException("Could not find statement named '" + statementName
						+ "' for use as a flush trigger for the cache model named '" + cacheName + "'.");
                }
                statement.addExecuteListener(cacheModel);
			}
		}
	}

	/**
	 * Calls bindSubMaps on the discriminator of each result map that has one; maps without a
	 * discriminator are skipped.
	 */
	private void bindResultMapDiscriminators() {
		Iterator names = getDelegate().getResultMapNames();
		while (names.hasNext()) {
			String name = (String) names.next();
			ResultMap rm = getDelegate().getResultMap(name);
			Discriminator disc = rm.getDiscriminator();
			if (disc != null) {
				disc.bindSubMaps();
			}
		}
	}
}
