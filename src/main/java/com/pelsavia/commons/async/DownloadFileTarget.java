/*
 * Holds what DownloadFileAsync needs for one download: the source URL, the destination file, an
 * expected size where -1 means use the server's reported length, and an optional MD5 that is
 * checked after writing when it is not null.
 */
package com.pelsavia.commons.async;

import java.io.File;
import java.net.URL;

public class DownloadFileTarget {
	public File targetFile;
	public URL url;
	public String MD5;
	public long targetSize = -1;

	public DownloadFileTarget(final URL url, final File targetFile, final long targetSize) {

		init(url, targetFile, targetSize, null);
	}

	public DownloadFileTarget(final URL url, final File targetFile, final long targetSize, final String md5) {

		init(url, targetFile, targetSize, md5);
	}

	public DownloadFileTarget(final URL url, final File targetFile) {
		init(url, targetFile, -1, null);
	}

	public DownloadFileTarget(final URL url, final File targetFile, final String md5) {
		init(url, targetFile, -1, md5);
	}

	/**
	 * All four constructors go through here, and omitted arguments arrive as -1 and null.
	 */
	private void init(final URL url, final File targetFile, final long targetSize, final String md5) {

		this.url = url;
		this.targetFile = targetFile;
		this.targetSize = targetSize;
		MD5 = md5;
	}
}
