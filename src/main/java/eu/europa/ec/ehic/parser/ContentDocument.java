/*
 * Collects the rows produced while parsing a content document and writes them through DataHelper.
 * Each section element becomes a Section bound to this document, and every parsed section, nested
 * ones included, pushes its row into addSectionContentValues and its images into
 * addImageContentValues. Section rows are flushed in batches of 100 as they arrive. prepare writes
 * the rows that are left, then empties the image table and inserts the collected images.
 */
package eu.europa.ec.ehic.parser;

import android.content.ContentValues;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.provider.DataHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentDocument extends EHICParser {

	public static final String ENTITY_NAME = "document";
	public static final String SECTION = "section";

	private List<ContentValues> contentValuesSections = new ArrayList<ContentValues>();
	/**
	 * Keyed by parent, image index and country joined together, so an image seen twice keeps only
	 * the last values put for it.
	 */
	private HashMap<String, ContentValues> contentValuesImages = new HashMap<String, ContentValues>();

	public ContentDocument() {
		super(ENTITY_NAME);
		Log.v(getClass().getName(), "ContentDocument");
	}

	@Override
	public String[] getFieldsWithCustomParser() {
		return new String[] { SECTION };
	}

	@Override
	public void customParse(String fieldName, XmlPullParser parser) throws XmlPullParserException, IOException {
		if (fieldName.equals(SECTION)) {
			new Section(this).parseXML(parser);
		}
	}

	public void addSectionContentValues(ContentValues values) {
		contentValuesSections.add(values);
		// Flushing and clearing here limits how many rows are held, but prepare must still run to
		// insert the last partial batch. For example, 250 sections give two flushes of 100, and
		// prepare inserts the remaining 50.
		if(contentValuesSections.size() >= 100) {
			DataHelper.persistContent(EHICApplication.getInstance(), contentValuesSections);
			contentValuesSections.clear();
		}
	}

	public void addImageContentValues(List<ContentValues> list) {
		for (ContentValues values : list) {
			String parent = values.getAsString(Image.PARENT);
			String imageIndex = values.getAsString(Image.IMAGEINDEX);
			String country = values.getAsString(Image.COUNTRY);
			
			String key = parent+imageIndex+country;
			Log.v(getClass().getName(), "Key: " + key + " / ContentValues: " + values);
			
			contentValuesImages.put(key, values);
		}
	}

	public Collection<ContentValues> getContentValuesImages() {
		return contentValuesImages.values();
	}

	public List<ContentValues> getContentValuesSections() {
		return contentValuesSections;
	}

	@Override
	public void prepare() {
		super.prepare();

		EHICApplication instance = EHICApplication.getInstance();
		DataHelper.persistContent(instance, getContentValuesSections());
		DataHelper.cleanImages(instance);
		DataHelper.persistImages(instance, getContentValuesImages());
	}
}
