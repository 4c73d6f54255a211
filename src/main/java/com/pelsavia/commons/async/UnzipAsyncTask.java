/*
 * Extracts a zip file into a destination folder on a background thread. Through the error-routing
 * base class, any exception ends in onFileUnzipError and a normal finish ends in onFileUnzipped.
 * Entries are streamed one at a time, and an entry whose canonical path falls outside the
 * destination aborts the whole extraction. Progress is bytes written divided by the zip file's
 * size, cut to whole percent and published only when it changes.
 */
package com.pelsavia.commons.async;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAsyncTask extends AbstractErrorHandlingAsyncTask<Void, Float, Boolean> {

	public static interface UnzipListener {
		void onFileUnzipError(File zip, File path);

		void onFileUnzipProgress(float progress);

		void onFileUnzipped(File zip, File path);
	}

	private static final String TAG = UnzipAsyncTask.class.getName();
	private float lastProgress;
	private File location;
	private File zipFile;
	private UnzipListener listener;

	public UnzipAsyncTask(final File file, final File dest) {
		zipFile = file;
		location = dest;
	}

	public UnzipAsyncTask(final File file, final File dest, final UnzipListener l) {
		zipFile = file;
		location = dest;
		listener = l;
	}

	@Override
	protected Boolean computeResult(final Void... params) throws Exception {
		final FileInputStream fin = new FileInputStream(zipFile);
		final ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
		if (!location.exists())
			location.mkdirs();

		// The trailing separator makes the prefix test exact, so a sibling folder such as
		// dest-other does not count as inside dest.
		final String locationPath = location.getCanonicalPath() + File.separator;
		int totalRead = 0;
		final float zipLength = zipFile.length();
		ZipEntry ze = null;
		while ((ze = zin.getNextEntry()) != null) {
			final File f = new File(location.getAbsolutePath() + "/" + ze.getName());

			// refuse entries that would be written outside the target directory
			if (!f.getCanonicalPath().startsWith(locationPath)) {
				zin.close();
				throw new IOException("Zip entry outside of target directory: " + ze.getName());
			}

			if (ze.isDirectory()) {
				if (!f.exists())
					f.mkdirs();
				continue;
			}
			// An archive need not list a file's folders as entries of their own.
			f.getParentFile().mkdirs();
			// FileOutputStream truncates an existing file, so earlier contents at the same path
			// are replaced.
			final FileOutputStream fout = new FileOutputStream(f);
			final BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
			final byte[] buffer = new byte[2048];
			int read = 0;
			while ((read = zin.read(buffer, 0, 2048)) != -1) {
				bufout.write(buffer, 0, read);
				totalRead += read;
				// totalRead counts uncompressed bytes while zipLength is the compressed size, so
				// the value can exceed 1. Example: 1500 of 2000 gives (int) 75.0 = 75, then 0.75.
				final float tmpProgress = (int) (totalRead / zipLength * 100) / 100f;
				if (tmpProgress != lastProgress) {
					publishProgress(tmpProgress);
					lastProgress = tmpProgress;
				}
			}

			bufout.flush();
			bufout.close();
		}
		zin.close();

		return true;
	}

	@Override
	protected void onError(final Exception err) {
		Log.e(TAG, "Unzipping ERROR");

		if (null != listener) {
			listener.onFileUnzipError(zipFile, location);
		}
	}

	@Override
	protected void onProgressUpdate(final Float... values) {
		final float progress = values[0];
		Log.v(TAG, "Unzipping progress : " + progress);

		if (null != listener) {
			listener.onFileUnzipProgress(progress);
		}
	}

	@Override
	protected void onResult(final Boolean result) {
		Log.v(TAG, "Unzipping done with result " + result);

		if (null != listener) {
			listener.onFileUnzipped(zipFile, location);
		}
	}
}
