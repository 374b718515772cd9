/*
 * Builds SQL text for create, insert, select, update and delete statements from a bean class. It
 * reflects over the class's non-static declared fields, using field names as column names and the
 * Table annotation name or the simple class name as the table name. The statement builders and
 * BuildPreparedStatement walk the same field array in the same order and skip the Id field, so the
 * ? placeholders of an insert or update line up with the values bound from a property map.
 * bean2Map can produce that map from a bean. BuildResultSet maps a result row back onto a new bean
 * through the same field names.
 */
package com.elromex.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.util.Assert;

public class SqlORMUtils {

	/**
	 * Each non-Id field becomes "name type," via getFieldType; then the Id column, the opening
	 * parenthesis, the table name and the create keyword are prepended by inserting each at offset
	 * 0, so they are inserted in reverse order.
	 */
	public static String getCreateSql(Class beanClz) {
		Field[] fs = getColumnFields(beanClz);
		StringBuffer sbSql = new StringBuffer();
		String pk = "";
		String pkType = "";
		try {
			for (Field f : fs) {
				if (f.getAnnotation(Id.class) != null) {
					// The Id column is declared as int not null whatever its Java type, and it
					// sits first inside the parentheses.
					pk = f.getName() + " int not null,";
					// The key clause names the Id field.
					pkType = "primary key (" + f.getName() + ")";
				}else{
					sbSql
					.append(f.getName())
					.append(" ")
					.append(
							getFieldType(f.getType(), f
									.getAnnotation(Column.class)))
					.append(",");
				}
				
			}

			sbSql.insert(0, pk);
			sbSql.insert(0, "(");
			sbSql.insert(0, getTableName(beanClz));
			sbSql.insert(0, "create table ");
			// Without an Id field the trailing comma is trimmed; with one, the comma stays to
			// separate the last column from the key clause. Example: id (Id) and a String name
			// give create table T(id int not null,name varchar(20),primary key (id)).
			if("".equals(pkType)) sbSql.setLength(sbSql.length() - 1);
				else
			sbSql.append(pkType);
			sbSql.append(")");

		} catch (Exception e) {
			// Wraps the unsupported-type exception from getFieldType as unchecked.
			throw new RuntimeException(e);
		}

		return sbSql.toString();

	}

	/**
	 * The declared fields that map to columns: every one but the static fields.
	 */
	private static Field[] getColumnFields(Class beanClz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : beanClz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()))
				fields.add(f);
		}
		return fields.toArray(new Field[fields.size()]);
	}

	/**
	 * Uses the Table annotation's name when it is present and non-empty, and otherwise the simple
	 * class name.
	 */
	public static String getTableName(Class beanClz) {
		String tableName = beanClz.getSimpleName();
		if (beanClz.isAnnotationPresent(Table.class)) {
			Table t = (Table) beanClz.getAnnotation(Table.class);
			if (!"".equals(t.name()))
				tableName = t.name();
		}

		return tableName;
	}

	public static String getInsertSql(Class beanClz) {
		return getInsertSql(beanClz, null);
	}

	/**
	 * A non-null seqName keeps the Id column at its field position with seqName.nextval as its
	 * value; with null, the Id column is left out. Other fields become ? placeholders unless their
	 * Column annotation sets insertable to false.
	 */
	public static String getInsertSql(Class beanClz, String seqName) {
		Field[] fs = getColumnFields(beanClz);
		StringBuffer sbSql = new StringBuffer();
		StringBuffer sbFieldName = new StringBuffer();
		StringBuffer sbValue = new StringBuffer();
		try {
			for (Field f : fs) {
				if (f.getAnnotation(Id.class) != null) {
					if(seqName != null){
						sbFieldName.append(f.getName()).append(",");
						sbValue.append(seqName).append(".nextval,");
					}
					
				} else if (f.getAnnotation(Column.class) == null || f.getAnnotation(Column.class).insertable()) {
					sbFieldName.append(f.getName()).append(",");
					sbValue.append("?,");
				}
			}
			
			// remove last comma
			sbValue.setLength(sbValue.length() - 1);
			sbFieldName.setLength(sbFieldName.length() - 1);
			// Example: fields id (Id), name and age with seqName S give insert into T
			// (id,name,age) values (S.nextval,?,?).
			sbSql.append("insert into ").append(getTableName(beanClz)).append(" (").append(sbFieldName).append(") values (").append(sbValue).append(")");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return sbSql.toString();
	}
	
	public static String getRemoveAllSql(Class beanClz) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("delete from ").append(getTableName(beanClz));
			

		return sbSql.toString();
	}
	
	/**
	 * whereStr is appended verbatim after the table name and a space, so it must carry its own
	 * where keyword; with null, the result is an unrestricted delete.
	 */
	public static String getRemoveSql(Class beanClz, String whereStr) {
		StringBuffer sbSql = new StringBuffer();
		try{
			sbSql.append("delete from ");
			sbSql.append(getTableName(beanClz)).append(" ");
			
			if(whereStr != null) sbSql.append(whereStr);
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
			

		return sbSql.toString();
	}
	
	public static String getSelectSql(Class beanClz, String whereStr, String orderby) {
		return getSelectSql(beanClz, whereStr, orderby, null);
	}

	/**
	 * Lists every column field in declared order, unless selectFields is non-blank, in which case
	 * that text replaces the column list.
	 */
	public static String getSelectSql(Class beanClz, String whereStr, String orderby, String selectFields) {
		Field[] fs = getColumnFields(beanClz);
		StringBuffer sbSql = new StringBuffer();
		

		try {
			sbSql.append("select ");
			
			if (selectFields == null || "".equals(selectFields.trim())) {
				for (Field f : fs) {
					sbSql.append(f.getName()).append(",");
				}
				sbSql.setLength(sbSql.length() - 1);
			}else{
				sbSql.append(selectFields);
			}
			
			
			sbSql.append(" from ").append(getTableName(beanClz)).append(" ");
			if(whereStr != null) sbSql.append(whereStr);
			// whereStr and orderby are joined with no separator, so the caller supplies keywords
			// and spacing, e.g. "where a=? " followed by "order by a".
			if(orderby != null) sbSql.append(orderby);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return sbSql.toString();
	}

	public static String getUpdateSql(Class beanClz, String whereStr) {
		return getUpdateSql(beanClz,whereStr,false);
	}
	
	/**
	 * Sets every non-Id field to ?; unless skipUpdatable is true, fields whose Column annotation
	 * has updatable set to false are left out. The placeholder order matches
	 * BuildPreparedStatement called with SqlType.UPDATE and the same flag, and the where clause's
	 * own parameters come after them.
	 */
	public static String getUpdateSql(Class beanClz, String whereStr,
			boolean skipUpdatable) {
		Field[] fs = getColumnFields(beanClz);
		StringBuffer sbSql = new StringBuffer();
	
		try {
			sbSql.append("update ").append(getTableName(beanClz)).append(" set ");
			for (Field f : fs) {
				if (f.getAnnotation(Id.class) != null)
					continue;

				if (!skipUpdatable && f.getAnnotation(Column.class) != null) {
					Column ca = f.getAnnotation(Column.class);
					if (!ca.updatable())
						continue;
				}

				sbSql.append(f.getName()).append("=").append("?,");
			}
			
			// remove last comma
			sbSql.setLength(sbSql.length() - 1);
			// The space separates the set list from whereStr.
			sbSql.append(" ");
			if(whereStr != null) sbSql.append(whereStr);
				
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return sbSql.toString();
	}
	
	public static String getUpdateSql(Class beanClz) {
		return getUpdateSql(beanClz,null);
	}

	/**
	 * Maps a field's Java type to a column type, and treats the Column default length of 255 as
	 * unset for doubles. Example: a double with no annotation gives number(20,3), while length 10
	 * with scale 2 gives number(10,2); a String gives varchar(20) without an annotation but
	 * varchar(255) with a default one.
	 */
	private static String getFieldType(Class type, Column c) throws Exception {
		Assert.notNull(type);
		if (int.class.equals(type) || Integer.class.equals(type)
				|| long.class.equals(type) || Long.class.equals(type))
			return "int";
		else if (double.class.equals(type) || Double.class.equals(type)) {
			int len = 20, decimal = 3;
			if ((c != null) && (c.length() > 0 && c.length() != 255))
				len = c.length();

			if (c != null && c.scale() > 0)
				decimal = c.scale();

			return "number(" + len + "," + decimal + ")";
		} else if (String.class.equals(type)) {
			int len = 20;
			if ((c != null) && (c.length() > 0))
				len = c.length();
			return "varchar(" + len + ")";
		} else if (Date.class.equals(type)) {
			return "date";
		} else
			throw new Exception(type.getName() + " type not support !");
	}

	/**
	 * Creates the bean with its no-argument constructor and copies each column field from the
	 * current row, reading the column whose label equals the field name; BeanUtils converts the
	 * value to the property type. rs must already be positioned on a row.
	 */
	public static <T> T BuildResultSet(Class beanClz, ResultSet rs)
				throws SQLException,
			IllegalArgumentException, IllegalAccessException,
			InstantiationException, InvocationTargetException
			{
		T obj = (T)beanClz.newInstance();
		Field[] fs = getColumnFields(beanClz);
	
		for (Field f : fs) {
			BeanUtils.setProperty(obj, f.getName(), rs.getObject(f
					.getName()));
		}

		return obj;	
	}
	
	public static int BuildPreparedStatement(Class beanClz, Map m, PreparedStatement ps, SqlType sqlType) throws SQLException{
		return BuildPreparedStatement(beanClz,m,ps,sqlType,false);
	}
	
	/**
	 * Binds values from m by field name starting at parameter 1, using the same field order and
	 * skips as getInsertSql and getUpdateSql. Returns the next free index, one more than the
	 * number of parameters bound, so callers can bind where-clause parameters from there.
	 */
	public static int BuildPreparedStatement(Class beanClz, Map m, PreparedStatement ps, SqlType sqlType, boolean skipInsertableOrUpdatable) throws SQLException {
			Field[] fs =  getColumnFields(beanClz);
			int index = 1;
			
			for (Field f : fs) {
				if (f.getAnnotation(Id.class) != null) continue;
								
				if(!skipInsertableOrUpdatable) {
					Column colAnno = f.getAnnotation(Column.class);
					if(colAnno != null){
							if(SqlType.INSERT.equals(sqlType) && !colAnno.insertable()) continue;
								else if(SqlType.UPDATE.equals(sqlType) && !colAnno.updatable()) continue;
					}
				}
				
				// A missing or null map entry binds SQL NULL and still uses up a placeholder.
				if (m.get(f.getName()) == null) {
					ps.setNull(index++, Types.NULL);
					continue;
				}
				
				Class t = f.getType();
			
				if (int.class.equals(t) || Integer.class.equals(t)) {
					Number objVal = (Number)m.get(f.getName());
					ps.setInt(index++, objVal.intValue());
				} else if (long.class.equals(t) || Long.class.equals(t)) {
					Number objVal = (Number)m.get(f.getName());
					ps.setLong(index++, objVal.longValue());
				} else if (double.class.equals(t) || Double.class.equals(t)) {
					Object objVal = m.get(f.getName());
					// Double fields take either a BigDecimal or a Double from the map.
					if(objVal instanceof BigDecimal){
						ps.setBigDecimal(index++,(BigDecimal)objVal);
					}else{
						ps.setDouble(index++, (Double)objVal);
					}
				} else if (String.class.equals(t)) {
					ps.setString(index++, m.get(f.getName()).toString());
				} else if (Date.class.equals(t)) {
					// Dates are bound as a Timestamp, so the time of day is kept.
					ps
					.setTimestamp(index++, new Timestamp(((Date) m
							.get(f.getName())).getTime()));
				} else
					throw new RuntimeException(t.getName()
							+ "type not support !");
			}

			return index;
		}
		
	/**
	 * Builds a property map by invoking each qualifying getter on bean and keying its result by
	 * the property name.
	 */
	public static Map bean2Map(Class beanClz, Object bean) throws InvocationTargetException,
																  IllegalArgumentException,
																  IllegalAccessException
	{
		Method[] vMethods = beanClz.getMethods();
		Map map = new HashMap();
		
		for (Method m : vMethods) {
			// Public static getters are skipped. Any method with no parameters whose name starts
			// with "get", including getClass, is invoked.
			if ((m.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC)) && (m.getName().indexOf("get") == 0) && m.getParameterTypes().length == 0) {
				Object mObj;
				
					mObj = m.invoke(bean);
					// Key derivation: getUserName becomes UserName, then userName.
					String key=(m.getName().substring(3).substring(0, 1).toLowerCase() + m.getName().substring(4));
					map.put(key,mObj);
			}
		}

		return map;
	}
	
	/**
	 * Quotes each id for an SQL in list, comma separated: ids a and b'c give 'a','b''c'; an empty
	 * collection gives an empty string.
	 */
	public static String listToIds(Collection<String> ids){
		StringBuffer sb = new StringBuffer();
		for(String id:ids){
			// double single quotes so an id cannot end the SQL literal
			sb.append("'").append(String.valueOf(id).replace("'", "''")).append("',");
		}
		// Removes the trailing comma only when at least one id was written.
		if(sb.length() > 0)
			sb.delete(sb.length()-1, sb.length());
		return sb.toString();
	}

}
