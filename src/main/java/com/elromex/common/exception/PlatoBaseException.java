/*
 * Abstract unchecked base exception; each constructor passes its message and cause unchanged to
 * RuntimeException.
 */
package com.elromex.common.exception;

/**
 * 异常基类
 */
public abstract class PlatoBaseException extends RuntimeException {
	public PlatoBaseException() {
	}

	public PlatoBaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlatoBaseException(String message) {
		super(message);
	}

	public PlatoBaseException(Throwable cause) {
		super(cause);
	}
}
