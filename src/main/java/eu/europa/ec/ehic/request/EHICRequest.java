package eu.europa.ec.ehic.request;

import com.pelsavia.commons.exception.PelsaviaException;
import com.pelsavia.commons.request.Request;
import com.pelsavia.commons.response.Response;

import org.apache.http.Header;

public class EHICRequest extends Request {
	
	public EHICRequest() {
		super("http://ec.europa.eu/employment_social/empl_portal/EHIC/mobile_app/v4/");		
		setConnectTimeout(20000);
		setSocketTimeout(20000);
	}
	
	@Override
	public Response handleResponse(int statusCode, String content, Header[] headers) throws PelsaviaException {
		return null;
	}
}
