/*
 * Statement kinds; BuildPreparedStatement reads INSERT and UPDATE to filter columns.
 */
package com.elromex.common.utils;

public enum SqlType{
	INSERT,
	UPDATE,
	DELETE;
}
