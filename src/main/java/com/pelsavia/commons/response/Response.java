package com.pelsavia.commons.response;

import com.pelsavia.commons.exception.PelsaviaException;

import org.apache.http.Header;

/**
 * Base class for the answer to a request; subclasses read the body.
 */
public class Response {

	protected int statusCode;

	public Response handleResponse(int statusCode, String content, Header[] headers) throws PelsaviaException {
		this.statusCode = statusCode;
		return this;
	}

	public boolean isRequestSuccessful() {
		return statusCode >= 200 && statusCode < 300;
	}
}
