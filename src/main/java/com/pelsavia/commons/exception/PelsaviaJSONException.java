/*
 * A PelsaviaException subtype, so callers that catch PelsaviaException also catch this one.
 */
package com.pelsavia.commons.exception;

public class PelsaviaJSONException extends PelsaviaException {

	public PelsaviaJSONException(String message) {
		super(message);
	}

	public PelsaviaJSONException(Throwable cause) {
		super(cause);
	}
}
