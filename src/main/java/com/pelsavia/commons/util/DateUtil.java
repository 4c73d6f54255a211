package com.pelsavia.commons.util;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	/**
	 * Reads a JSON date such as "/Date(1444229970000+0200)/", whose number is in milliseconds
	 * since the epoch; plain milliseconds are read too.
	 */
	public static Date dateFromJSONDate(String jsonDate) {
		Matcher matcher = JSON_DATE.matcher(jsonDate.trim());
		return new Date(Long.parseLong(matcher.matches() ? matcher.group(1) : jsonDate.trim()));
	}
}
