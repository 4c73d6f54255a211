/*
 * Reads a predownload reply. When the request succeeded, the body is parsed as an XML Document
 * whose timestamp and size are copied into public fields, and parseSuccessful records whether that
 * worked.
 */
package eu.europa.ec.ehic.response;

import com.pelsavia.commons.exception.PelsaviaException;
import com.pelsavia.commons.response.Response;

import eu.europa.ec.ehic.xml.Document;

import org.apache.http.Header;
import org.simpleframework.xml.core.Persister;

public class PredownloadResponse extends EHICResponse {
	
	public boolean parseSuccessful = false;
	public long timestamp;
	public long size;
	
	@Override
	public Response handleResponse(int statusCode, String responseBody,	Header[] headers) throws PelsaviaException {		
		super.handleResponse(statusCode, responseBody, headers);
		if (isRequestSuccessful()) {
			parseSuccessful = parseResponse(responseBody);
		} else {
			parseSuccessful = false;
		}
		// Returns itself so the caller can cast the result back and read the fields.
		return this;
	}
	
	private boolean parseResponse(String response) {
		Persister s = new Persister();
		try {
			Document doc = s.read(Document.class, response);
			timestamp = doc.getTimestamp();
			size = doc.getSize();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
