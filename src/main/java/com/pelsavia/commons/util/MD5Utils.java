package com.pelsavia.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Utils {

	/**
	 * True when the file's MD5 equals the given hex digest, in either case; false when the file
	 * cannot be read.
	 */
	public static boolean checkMD5(String md5, File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream input = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = input.read(buffer)) > 0) {
					digest.update(buffer, 0, read);
				}
			} finally {
				input.close();
			}
			String calculated = String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
			return calculated.equalsIgnoreCase(md5);
		} catch (Exception e) {
			return false;
		}
	}
}
