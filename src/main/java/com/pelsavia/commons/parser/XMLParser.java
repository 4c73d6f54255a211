package com.pelsavia.commons.parser;

import android.net.Uri;
import android.util.Xml;

import com.pelsavia.commons.exception.PelsaviaException;
import com.pelsavia.commons.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for XML parsers. Every element inside the parsed one whose name is in a field list
 * is read into contentValues; other elements are looked through.
 */
public abstract class XMLParser extends Parser {

	public XMLParser(Uri uri, String entityName) {
		super(uri, entityName);
	}

	/** Parses the root element of the file. */
	public void parseXML(File file) throws XmlPullParserException, IOException {
		InputStream input = new FileInputStream(file);
		try {
			parseRoot(new InputStreamReader(input, "UTF-8"));
		} finally {
			input.close();
		}
	}

	@Override
	public void parse(String content) throws PelsaviaException {
		try {
			parseRoot(new StringReader(content));
		} catch (XmlPullParserException e) {
			throw new PelsaviaException(e);
		} catch (IOException e) {
			throw new PelsaviaException(e);
		}
	}

	private void parseRoot(Reader reader) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		parser.nextTag();
		parseXML(parser);
	}

	/**
	 * Parses the element the parser stands on, up to and including its end tag, then calls
	 * prepare().
	 */
	public void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = parser.getDepth();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			String column = mapToPersistableField(name);
			if (contains(customFields, name)) {
				customParse(name, parser);
			} else if (contains(stringFields, name)) {
				contentValues.put(column, parser.nextText());
			} else if (contains(intFields, name)) {
				contentValues.put(column, Integer.parseInt(parser.nextText().trim()));
			} else if (contains(doubleFields, name)) {
				contentValues.put(column, Double.parseDouble(parser.nextText().trim()));
			} else if (contains(boolFields, name)) {
				contentValues.put(column, Boolean.parseBoolean(parser.nextText().trim()));
			} else if (contains(dateTimeFields, name)) {
				contentValues.put(column, DateUtil.dateFromJSONDate(parser.nextText()).getTime());
			}
		}
		prepare();
	}

	/** Reads a custom field; it must consume the element up to its end tag. */
	public void customParse(String fieldName, XmlPullParser parser) throws XmlPullParserException, IOException {
	}

	private static boolean contains(String[] fields, String name) {
		return Arrays.asList(fields).contains(name);
	}
}
