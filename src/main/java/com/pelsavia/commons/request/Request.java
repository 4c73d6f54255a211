/*
 * Sends one HTTP request with Apache HttpClient and passes the status code, body and headers to
 * the subclass's handleResponse. Callers set the path, method, content, content type and timeouts
 * before calling performRequest, and any method other than METHOD_POST is sent as a GET. Each call
 * builds its own client and shuts it down again, so the same Request can be performed more than
 * once, as the test does after it stops the server.
 */
package com.pelsavia.commons.request;

import com.pelsavia.commons.exception.PelsaviaException;
import com.pelsavia.commons.response.Response;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * An HTTP request to baseUrl + path: a GET (method 0), or a POST of the content (method 2).
 * Subclasses turn the answer into a Response.
 */
public abstract class Request {

	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 2;

	private String baseUrl;
	private String path = "";
	private int method = METHOD_GET;
	private String content;
	private String contentType;
	/**
	 * Both timeouts are in milliseconds, and the default of 0 means no timeout to
	 * HttpConnectionParams.
	 */
	private int connectTimeout;
	private int socketTimeout;

	public Request(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public abstract Response handleResponse(int statusCode, String content, Header[] headers) throws PelsaviaException;

	public Response performRequest() throws PelsaviaException {
		HttpUriRequest request;
		if (method == METHOD_POST) {
			HttpPost post = new HttpPost(baseUrl + path);
			// The content is encoded as UTF-8, and that charset is added to the content type; the
			// test sees this as application/json; charset=UTF-8.
			post.setEntity(new StringEntity(content, ContentType.create(contentType, "UTF-8")));
			request = post;
		} else {
			request = new HttpGet(baseUrl + path);
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), connectTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), socketTimeout);
		try {
			HttpResponse response = client.execute(request);
			// A response without an entity gives handleResponse a null body.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			return handleResponse(response.getStatusLine().getStatusCode(), body, response.getAllHeaders());
		} catch (IOException e) {
			// I/O failures, including a server that cannot be reached, come out as a
			// PelsaviaException that keeps the cause.
			throw new PelsaviaException(e);
		} finally {
			// The shutdown runs in finally, so connections are released on success and on failure
			// alike.
			client.getConnectionManager().shutdown();
		}
	}
}
