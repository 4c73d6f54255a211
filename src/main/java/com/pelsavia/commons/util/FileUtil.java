/*
 * Reports the free bytes on external storage and on the data partition as the available blocks
 * times the block size.
 */
package com.pelsavia.commons.util;

import android.os.Environment;
import android.os.StatFs;

public class FileUtil {

	public static long getAvailableSpaceOnExternalStorage() {
		return getAvailableSpace(Environment.getExternalStorageDirectory().getPath());
	}

	public static long getAvailableSpaceOnInternalStorage() {
		return getAvailableSpace(Environment.getDataDirectory().getPath());
	}

	private static long getAvailableSpace(String path) {
		StatFs stat = new StatFs(path);
		// The cast to long comes before the multiplication, so 1,000,000 blocks of 4096 bytes
		// cannot overflow int.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
