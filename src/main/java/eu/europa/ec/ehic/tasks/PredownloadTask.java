/*
 * An AsyncTask whose background step returns null and whose completion step only defers to the
 * base class.
 */
package eu.europa.ec.ehic.tasks;

import android.os.AsyncTask;

public class PredownloadTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected void onPostExecute(Void result) {		
		super.onPostExecute(result);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
