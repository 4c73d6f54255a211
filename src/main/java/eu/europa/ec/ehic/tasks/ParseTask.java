/*
 * Base class for parse tasks: subclasses do the work in doInBackground, and onPostExecute hands
 * the result to the listener on the main thread, if a listener was given.
 */
package eu.europa.ec.ehic.tasks;

import android.os.AsyncTask;

public abstract class ParseTask extends AsyncTask<Void, Void, Boolean>
{
	protected OnParseListener listener;
	
	public abstract static interface OnParseListener
	{
		public void onParseDone(ParseTask task, boolean success);
	}
	
	public ParseTask(OnParseListener aListener)
	{
		listener = aListener;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		if (listener != null)
		{
			listener.onParseDone(this, result);
		}
	}
}
