/*
 * Runs computeResult on the background thread and catches any Exception it throws. On the UI
 * thread, the outcome goes to onError if it is an exception and to onResult otherwise.
 */
package com.pelsavia.commons.async;

import android.os.AsyncTask;

public abstract class AbstractErrorHandlingAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Object> {

	@Override
	protected final Object doInBackground(final Params... params) {
		try {
			return computeResult(params);
		} catch (final Exception err) {
			// The exception is returned as the task's value rather than thrown, so onPostExecute
			// can tell failure from success by runtime type alone.
			return err;
		}
	}

	protected abstract Result computeResult(final Params... params) throws Exception;

	protected abstract void onResult(Result result);

	protected abstract void onError(Exception err);

	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(final Object result) {
		// A Result that is itself an Exception would go to onError too, because only the runtime
		// type is tested.
		if (result instanceof Exception) {
			onError((Exception) result);
		} else {
			onResult((Result) result);
		}
	}

}
