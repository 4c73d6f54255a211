package com.pelsavia.commons.request;

import org.json.JSONObject;

/**
 * Base class for defining JSON requests.
 */
public abstract class JSONRequest extends Request {
	/** mime type for JSON content type */
	public static final String CONTENT_TYPE_JSON = "application/json";
	
	/** case for setting a JSON content to the request */
	public static final int METHOD_POST_JSON = 10;

	public JSONRequest(String relativePath) {
		super(relativePath);
	}
	
	/**
	 * json must not be null; the content is its text at the time of the call.
	 */
	public void setJsonContent(JSONObject json) {
		setMethod(METHOD_POST);
		setContent(json.toString());
		setContentType(CONTENT_TYPE_JSON);
	}
}
