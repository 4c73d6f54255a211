/*
 * A checked exception that carries either a message or a wrapped cause.
 */
package com.pelsavia.commons.exception;

public class PelsaviaException extends Exception {

	public PelsaviaException(String message) {
		super(message);
	}

	public PelsaviaException(Throwable cause) {
		super(cause);
	}
}
