/*
 * Runs predownload checks off the main thread as an IntentService and reports each outcome by
 * broadcast. An intent with ACTION_PREDOWNLOAD and a type leads to a PredownloadRequest. Its
 * parsed timestamp and size, or a failure flag, go into a reply intent with the same action. That
 * reply is broadcast at the end of onHandleIntent, also for other actions or after a
 * PelsaviaException.
 */
package eu.europa.ec.ehic.service;

import android.app.IntentService;
import android.content.Intent;

import com.pelsavia.commons.exception.PelsaviaException;
import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.request.PredownloadRequest;
import eu.europa.ec.ehic.response.PredownloadResponse;

public class EHICService extends IntentService {
	// used to indicate the predownload action
	public static final String ACTION_PREDOWNLOAD = "eu.europa.eh.ehic.predownload";
	// used to indicate the extras in the return intent
	public static final String EXTRA_SUCCESSFUL = "eu.europa.eh.ehic.predownload";	
	public static final String EXTRA_TYPE = "eu.europa.eh.ehic.type";
	public static final String EXTRA_TIMESTAMP = "eu.europa.eh.ehic.timestamp";
	public static final String EXTRA_SIZE = "eu.europa.eh.ehic.size";
	
	
	public EHICService() {
		super("EHICService");		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The reply reuses the incoming action so a receiver filtering on ACTION_PREDOWNLOAD gets
		// it; for any other action it carries only the action.
		Intent returnIntent = new Intent(intent.getAction());
		try {
			Log.v(getClass().getName(), "OnHandleIntent...");
	        if (ACTION_PREDOWNLOAD.equals(intent.getAction())) {
	        	// A missing type falls back to TYPE_CONTENT; the chosen type is echoed so the
	        	// receiver knows which file the result concerns.
	        	int type = intent.getIntExtra(EXTRA_TYPE, PredownloadRequest.TYPE_CONTENT);
	        	returnIntent.putExtra(EXTRA_TYPE, type);
	        	returnIntent = actionPreDownload(intent, returnIntent, type);	        	
	        }
		} catch (PelsaviaException e) {
			returnIntent.putExtra(EXTRA_SUCCESSFUL, false);			
		}
		Log.v(getClass().getName(), "Sending return intent " + returnIntent.toUri(0));
		sendBroadcast(returnIntent);
	}
	
	
	private Intent actionPreDownload(Intent intent, Intent returnIntent, int type) throws PelsaviaException {
		Log.v(getClass().getName(), "Action predownload...");		
		// The cast expects the object built by PredownloadRequest.handleResponse, which is a
		// PredownloadResponse.
		PredownloadResponse response = (PredownloadResponse) new PredownloadRequest(type).performRequest();		
		// Success needs both a successful request and a parsed body; otherwise only the failure
		// flag is set.
		if (response.isRequestSuccessful() && response.parseSuccessful) {
			returnIntent.putExtra(EXTRA_SUCCESSFUL, true);
			returnIntent.putExtra(EXTRA_TIMESTAMP, response.timestamp);
			returnIntent.putExtra(EXTRA_SIZE, response.size);			
		} else {
			returnIntent.putExtra(EXTRA_SUCCESSFUL, false);
		}
		return returnIntent;
	}
}
