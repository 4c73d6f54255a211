/*
 * Base class for this app's requests: each instance starts at the configured base path with the
 * configured connect and socket timeouts. Subclasses replace handleResponse, which here yields
 * null.
 */
package eu.europa.ec.ehic.request;

import com.pelsavia.commons.exception.PelsaviaException;
import com.pelsavia.commons.request.Request;
import com.pelsavia.commons.response.Response;

import eu.europa.ec.ehic.configuration.Configuration;

import org.apache.http.Header;

public class EHICRequest extends Request {
	
	public EHICRequest() {
		super(Configuration.BASEPATH);
		setConnectTimeout(Configuration.TIMEOUT_CONNECT);
		setSocketTimeout(Configuration.TIMEOUT_SOCKET);
	}
	
	@Override
	public Response handleResponse(int statusCode, String content, Header[] headers) throws PelsaviaException {
		return null;
	}
}
