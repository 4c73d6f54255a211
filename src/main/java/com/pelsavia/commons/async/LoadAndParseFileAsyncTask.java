/*
 * Fetches a URI with an HTTP GET on a background thread, reads the body as UTF-8 text, and hands
 * the whole string to a Parser. The parsed value goes to an optional listener on the UI thread.
 * Any exception from the request, the read or the parser is printed and the task returns null. A
 * parser that itself returns null is reported the same way. Progress is published after each line
 * as a percentage of the entity's declared length, and the listener receives it as a fraction of
 * 1.
 */
package com.pelsavia.commons.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadAndParseFileAsyncTask<T> extends AsyncTask<URI, Long, T> {

	public static interface LoadAndParseFileListener<T> {
		public void loadAndParseComplete(T result);

		public void loadAndParseFailed();

		public void loadAndParseProgress(float progress);
	}

	private URI uri;
	private Context context;
	private Parser<T> parser;

	public LoadAndParseFileListener<T> listener;

	private T data;

	public LoadAndParseFileAsyncTask(final Context c, final Parser<T> parser) {
		this(c, parser, null);
	}

	public LoadAndParseFileAsyncTask(final Context c, final Parser<T> parser, final LoadAndParseFileListener<T> l) {
		listener = l;
		context = c;
		this.parser = parser;
	}

	@Override
	protected T doInBackground(final URI... uris) {
		uri = uris[0];

		try {
			// Create a new HTTP Client
			final DefaultHttpClient defaultClient = new DefaultHttpClient();
			// Setup the get request
			final HttpGet httpGetRequest = new HttpGet(uri);

			// Execute the request
			final HttpResponse response = defaultClient.execute(httpGetRequest);
			final HttpEntity entity = response.getEntity();
			final InputStream input = entity.getContent();
			try {
				final InputStreamReader inputStreamReader = new InputStreamReader(input, "UTF-8");
				final BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8);

				// now we have reader. read stream
				String line;
				final StringBuilder sb = new StringBuilder();

				while ((line = bufferedReader.readLine()) != null) {
					// readLine strips each line terminator, so the parser sees every line ending
					// as a single \n, including a trailing one after the last line.
					sb.append(line + "\n");
					// Example: after 500 characters of a body declared as 2000 bytes, this
					// publishes 25, and the listener receives 0.25.
					publishProgress((long) (sb.length() * 100f / entity.getContentLength()));
				}

				inputStreamReader.close();
				input.close();
				final String result = sb.toString();

				data = parser.parse(result);

				return data;
			} catch (final Exception e) {
				// Catching here lets the finally block shut the client down before control falls
				// through to the null return.
				e.printStackTrace();
			} finally {
				// Releases the connection, also when reading or parsing failed.
				defaultClient.getConnectionManager().shutdown();
			}

		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A failure, which leaves the result null, goes to loadAndParseFailed.
	 */
	@Override
	protected void onPostExecute(final T result) {
		super.onPostExecute(result);

		if (null != listener) {
			if (null == result) {
				listener.loadAndParseFailed();
			} else {
				listener.loadAndParseComplete(result);
			}
		}
	}

	/**
	 * The value arrives as a whole percent and is scaled to a fraction of 1 for the listener.
	 */
	@Override
	protected void onProgressUpdate(final Long... values) {
		super.onProgressUpdate(values);

		if (null != listener) {
			listener.loadAndParseProgress(values[0] / 100f);
		}
	}

}
