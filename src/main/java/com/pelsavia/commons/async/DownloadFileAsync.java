/*
 * Downloads one URL to a local file on a background thread and reports whole-percent progress and
 * the outcome to an optional listener on the UI thread. doInBackground stores the target and the
 * expected length in fields that onProgressUpdate and onPostExecute read later, so one task
 * instance serves one download. The expected length is the target's size when one is given, and
 * otherwise the server's Content-Length. An MD5, if set, is checked after the file is written. Any
 * exception yields false and a downloadFileFailed callback.
 */
package com.pelsavia.commons.async;

import android.os.AsyncTask;
import android.util.Log;

import com.pelsavia.commons.util.MD5Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileAsync extends AsyncTask<DownloadFileTarget, Long, Boolean> {
	public static interface DownloadFileListener {
		public void downloadFileComplete(final File result);

		public void downloadFileFailed();

		public void downloadFilePreExecute();

		public void downloadFileProgress(final float progress, final long totalSize, final long expectedSize);
	}

	private static final String TAG = DownloadFileAsync.class.getName();
	public DownloadFileListener listener = null;
	protected DownloadFileTarget target;
	private float lastProgress = 0;
	private int lengthOfFile;

	public DownloadFileAsync() {
		super();
	}

	public DownloadFileAsync(final DownloadFileListener listener) {
		super();

		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(final DownloadFileTarget... params) {
		try {
			target = params[0];

			final URL url = target.url;
			final URLConnection conn = url.openConnection();
			conn.connect();
			// this will be useful so that you can show a typical 0-100% progress bar
			lengthOfFile = (int) (target.targetSize > -1 ? target.targetSize : conn.getContentLength());

			// URLConnection reports an unknown Content-Length as -1. Without a known size the
			// download is refused, so progress always has a positive base.
			if (lengthOfFile <= 0) {
				Log.e(TAG, "empty file provided");
				return false;
			}

			// create directories in file path
			target.targetFile.getParentFile().mkdirs();

			// download the file
			final InputStream input = new BufferedInputStream(url.openStream());
			final OutputStream output = new FileOutputStream(target.targetFile);

			final byte data[] = new byte[1024];

			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// Example: with lengthOfFile 2048, the first 1024-byte read publishes 1024 / 2048
				// * 100 = 50.
				total += count;
				// publishing the progress....
				publishProgress((long) (total / (float) lengthOfFile * 100));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			if (null != target.MD5) {
				if (!MD5Utils.checkMD5(target.MD5, target.targetFile)) {
					Log.e(TAG, "MD5 check failed");
					return false;
				}
			}
		} catch (final Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {

		if (null != listener) {
			if (result) {
				listener.downloadFileComplete(target.targetFile);
			} else {
				listener.downloadFileFailed();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (null != listener) {
			listener.downloadFilePreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(final Long... values) {
		final long currentSize = values[0];
		// The published value is a whole percent, so 50 becomes 0.5 here. The listener gets
		// progress as a fraction of 1, plus the byte count derived from it, 2048 * 0.5 = 1024.
		final float currentProgress = currentSize / 100f;

		// Several 1024-byte reads can land on the same whole percent, and only a changed value is
		// passed on.
		if (currentProgress != lastProgress) {
			if (null != listener) {
				final long downloadedSize = (long) (lengthOfFile * currentProgress);
				listener.downloadFileProgress(currentProgress, downloadedSize, lengthOfFile);
			}
		}

		lastProgress = currentProgress;
	}
}
