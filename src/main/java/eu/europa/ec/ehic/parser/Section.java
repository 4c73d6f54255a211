/*
 * Parses a tree of section elements into flat rows. Nested sections become child Sections that
 * inherit the parent's country and selection string, and image elements become Image rows carrying
 * the section's country. When a section finishes parsing, it turns its index into a path through
 * its ancestors and hands its row and images to the shared ContentDocument, so children reach the
 * document before their parents.
 */
package eu.europa.ec.ehic.parser;

import android.content.ContentValues;

import com.pelsavia.commons.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Section extends EHICParser {

	public static final String ENTITY_NAME = "section";

	public static final String SECTION_INDEX = "sectionindex";
	public static final String COUNTRY_SELECTION_STRING = "countrySelectionString";
	public static final String COUNTRY = "country";
	public static final String LANGUAGE = "language";
	public static final String INDEX = "index";
	public static final String PARENT = "parent";
	public static final String TITLE = "title";
	public static final String ACTION_TITLE = "actionTitle";
	public static final String TEXT = "text";
	public static final String FLAG_FOR_DELETION = "flag_delete";
	public static final String HAS_IMAGES = "has_images";
	public static final String PLAIN = "plain";

	public static final String DOCUMENT = "document";

	public static final String IMAGE = "image";

	/**
	 * Filled by customParse. rebuildId later sets PARENT on each entry to this section's full id.
	 */
	public List<ContentValues> images = new ArrayList<ContentValues>();

	private Section parentSection = null;
	private ContentDocument contentDocument;

	public Section() {
		super(ENTITY_NAME);
		initialize();
	}

	public Section(ContentDocument contentDocument) {
		super(ENTITY_NAME);
		this.contentDocument = contentDocument;
		initialize();
	}

	public Section(ContentDocument contentDocument, Section parentSection, String country, String countrySelectionString) {
		super(ENTITY_NAME);

		this.parentSection = parentSection;

		if (country != null) {
			contentValues.put(COUNTRY, country);
		}

		contentValues.put(COUNTRY_SELECTION_STRING, countrySelectionString);

		this.contentDocument = contentDocument;

		initialize();
	}

	private void initialize() {
		mapNonPersistableFieldToColumn(INDEX, SECTION_INDEX);
		// These named indexes cover the column sets DataHelper filters on: section index, language
		// and country for one node, and parent, language and country for a child list.
		indexes.put("content", SECTION_INDEX + "," + PARENT + "," + COUNTRY + "," + LANGUAGE);
		indexes.put("parent", PARENT + "," + COUNTRY + "," + LANGUAGE);
	}

	@Override
	public String[] getStringFields() {
		return new String[] { COUNTRY_SELECTION_STRING, TITLE, ACTION_TITLE, TEXT, COUNTRY, LANGUAGE, INDEX, SECTION_INDEX, PARENT };
	}

	public String[] getBoolFields() {
		return new String[] { PLAIN, FLAG_FOR_DELETION, HAS_IMAGES };
	}

	public String[] getFieldsWithCustomParser() {
		return new String[] { ENTITY_NAME, IMAGE };
	}

	@Override
	public String[] getNonPersistableFields() {
		return new String[] { INDEX };
	}

	@Override
	public void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {

		super.parseXML(parser);

		// Runs after super.parseXML, so this section's index and images are present, and before
		// the row is handed to the document.
		rebuildId();

		contentDocument.addSectionContentValues(contentValues);
		contentDocument.addImageContentValues(images);
	}

	@Override
	public void customParse(String fieldName, XmlPullParser parser) throws XmlPullParserException, IOException {
		if (fieldName.equals(ENTITY_NAME)) {

			String country = contentValues.getAsString(COUNTRY);
			String countrySelectionString = contentValues.getAsString(COUNTRY_SELECTION_STRING);

			Section subSection = new Section(contentDocument, this, country, countrySelectionString);
			subSection.parseXML(parser);
		} else if (fieldName.equals(IMAGE)) {

			Image image = new Image(contentValues.getAsString(COUNTRY));
			image.parseXML(parser);
			images.add(image.contentValues);
		}
	}

	public String getFullId() {
		// Recurses up through the parents, each adding its index and a comma. For example, indexes
		// 2, then 1, then 3 give "2,1,3,".
		String id = contentValues.getAsString(SECTION_INDEX) + ",";
		if (parentSection != null) {
			return parentSection.getFullId() + id;
		}

		return id;
	}

	public void rebuildId() {

		// A child runs this while its ancestors are still parsing, so their SECTION_INDEX still
		// holds a bare index and getFullId yields a clean path. Once a section has stored its
		// path, asking it again would repeat its ancestors.
		String fullId = getFullId();

		String parentIndex = null;

		if (parentSection != null) {
			parentIndex = parentSection.getFullId();
		}

		contentValues.put(SECTION_INDEX, fullId);

		// Top-level sections leave PARENT unset. A child gets its parent's path, for example
		// "2,1," for the section at "2,1,3,".
		if (parentIndex != null) {
			contentValues.put(PARENT, parentIndex);
		}

		for (ContentValues v : images) {
			v.put(PARENT, fullId);
		}

		// The copy lets the log leave out the long text without removing it from the stored row.
		ContentValues loggedValues = new ContentValues(contentValues);
		loggedValues.remove(TEXT);
		Log.v(getClass().getName() + "/ParentThing", "Values: " + loggedValues);
	}

	@Override
	public void prepare() {

		// New rows start unflagged, which lets DataHelper.revertSections tell them apart from rows
		// flagged before an import.
		contentValues.put(FLAG_FOR_DELETION, false);
		contentValues.put(HAS_IMAGES, images.size() > 0);

		super.prepare();
	}

	public Section getParentSection() {
		return parentSection;
	}

}
