/*
 * Builds a GET for one of two remote info XML files, chosen by type, and hands the reply to a new
 * PredownloadResponse for parsing.
 */
package eu.europa.ec.ehic.request;

import com.pelsavia.commons.exception.PelsaviaException;
import com.pelsavia.commons.response.Response;

import eu.europa.ec.ehic.response.PredownloadResponse;

import org.apache.http.Header;

public class PredownloadRequest extends EHICRequest {
	
	public static final int TYPE_COUNTRIES = 0;
	public static final int TYPE_CONTENT = 1;
	
	
	public PredownloadRequest(int type) {
		super();
		setMethod(METHOD_GET);		
		// Any type other than the two constants sets no path here.
		if (type == TYPE_COUNTRIES) {
			setPath("Countries/android/EHIC-Content-Info.xml");
		} else if (type == TYPE_CONTENT) {
			setPath("Content/android-iphone/EHIC-Content-Info.xml");
		}
	}
	
	@Override
	public Response handleResponse(int statusCode, String content, Header[] headers) throws PelsaviaException {		
		return new PredownloadResponse().handleResponse(statusCode, content, headers);
	}
}
