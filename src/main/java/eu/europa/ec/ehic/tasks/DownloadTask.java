/*
 * Downloads one zip archive, content or countries, from the configured base path into the app's
 * root directory as an AsyncTask. The background step streams the HTTP body to disk byte by byte
 * and publishes the running byte count. The main-thread steps pass progress and the final result
 * to an optional listener. A failed or cancelled download deletes the target file, and
 * cancelDownload sets a flag that the copy loop checks before writing each byte.
 */
package eu.europa.ec.ehic.tasks;

import android.os.AsyncTask;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.configuration.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Long, Boolean>
{
	/**
	 * Indices into URLS and FILES: 0 selects content and 1 countries, the same values UnzipTask
	 * uses.
	 */
	public static final int DOWNLOAD_CONTENT = 0;
	public static final int DOWNLOAD_COUNTRIES = 1;
	
	public static interface OnDownloadProgressListener
	{
		public void onDownloadProgress(DownloadTask task, int downloadType, long bytes);
		public void onDownloadDone(DownloadTask task, int downloadType, boolean success);
	}

	private static String[] URLS =
		{
			Configuration.BASEPATH + "Content/android-iphone/content_android-iphone.zip",
			Configuration.BASEPATH + "Countries/android/countries_android.zip"
		};

	private static String[] FILES =
		{
			"content.zip",
			"countries.zip"
		};

	private OnDownloadProgressListener listener;

	private int httpStatusCode;
	private int downloadType;
	/**
	 * Volatile because cancelDownload runs on a different thread from the copy loop that reads it.
	 */
	private volatile boolean isCancelled = false;

	public DownloadTask(int downloadType, OnDownloadProgressListener aListener)
	{
		this.downloadType = downloadType;
		listener = aListener;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		Log.v(this.getClass().getName(), "doInBackground");

		try
		{

			URL url = new URL(URLS[downloadType]);
			// Open a connection to that URL.
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			httpStatusCode = urlConnection.getResponseCode();

			// Any status other than 200 ends the task before a file is opened.
			if (httpStatusCode != HttpURLConnection.HTTP_OK)
			{
				return false;
			}

			InputStream inputStream = urlConnection.getInputStream();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

			FileOutputStream fileOutputStream = new FileOutputStream(new File(
				EHICApplication.getInstance().getRootDirectory(), FILES[downloadType]));

			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

			int current = 0;
			long counter = 0;
			// Reads one byte at a time; the buffered streams keep this from touching the network
			// or disk on every byte.
			while ((current = bufferedInputStream.read()) != -1)
			{
				if (isCancelled)
				{
					break;
				}
				bufferedOutputStream.write(current);
				counter++;
				// Progress goes out only at whole kilobytes: a 3000-byte file reports 1024 and
				// 2048, never its final count.
				if (counter % 1024 == 0)
				{
					publishProgress(counter);
				}
			}

			bufferedOutputStream.flush();
			bufferedOutputStream.close();
			bufferedInputStream.close();
			urlConnection.disconnect();

		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		// A cancelled run has still flushed and closed the partial file above; returning false
		// makes onPostExecute delete it.
		if (isCancelled)
		{
			return false;
		}

		return true;
	}

	@Override
	protected void onProgressUpdate(Long... values)
	{
		if (listener != null)
		{
			listener.onDownloadProgress(this, downloadType, values[0]);
		}

	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		Log.v(this.getClass().getName(), "onPostExecute " + result);

		// Deletion runs on every false result, so a non-200 reply also removes any earlier file of
		// the same name.
		if (!result)
		{
			File file = new File(EHICApplication.getInstance().getRootDirectory(), FILES[downloadType]);
			if (file != null)
			{
				file.delete();
			}
		}

		if (listener != null)
		{
			listener.onDownloadDone(this, downloadType, result);
		}
	}

	public void cancelDownload()
	{
		isCancelled = true;
	}

	public boolean isDownloadCancelled()
	{
		return isCancelled;
	}

}
