/*
 * Wraps content resolver calls on the three provider tables. It clears and bulk inserts rows,
 * reads sections, child sections, images and country names, and swaps section content in place. A
 * section update runs in this order: flagAllSectionsForDeletion, then insertion of new rows
 * carrying the false flag set in Section.prepare, then either commitSectionChange to drop the old
 * rows or revertSections to drop the new ones. Section queries given a country also accept rows
 * whose country is null.
 */
package eu.europa.ec.ehic.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.parser.Image;
import eu.europa.ec.ehic.parser.LocalizedCountry;
import eu.europa.ec.ehic.parser.Section;

import java.util.Collection;
import java.util.List;

public class DataHelper {

	/**
	 * Each clean method deletes every row in its table and returns the count the resolver reports.
	 */
	public static final int cleanCountries(Context context) {
		return context.getContentResolver().delete(EHICProvider.URI_COUNTRIES, null, null);
	}

	public static final int cleanContent(Context context) {
		return context.getContentResolver().delete(EHICProvider.URI_CONTENT, null, null);
	}

	public static final int cleanImages(Context context) {
		return context.getContentResolver().delete(EHICProvider.URI_IMAGES, null, null);
	}

	public static final int persistCountries(Context context, List<ContentValues> array) {
		return context.getContentResolver().bulkInsert(EHICProvider.URI_COUNTRIES, array.toArray(new ContentValues[] {}));
	}

	public static final int persistContent(Context context, List<ContentValues> array) {
		Log.v(DataHelper.class.getName(), "Bulk inserting " + array.size() + " elements.");

		return context.getContentResolver().bulkInsert(EHICProvider.URI_CONTENT, array.toArray(new ContentValues[] {}));
	}

	public static final int persistImages(Context context, Collection<ContentValues> array) {
		Log.v(DataHelper.class.getName(), "Bulk inserting " + array.size() + " images.");

		int bulkInserted = context.getContentResolver().bulkInsert(EHICProvider.URI_IMAGES, array.toArray(new ContentValues[] {}));

		Log.v(DataHelper.class.getName(), "Bulk inserted " + bulkInserted + " images.");

		return bulkInserted;
	}

	public static Cursor getContentForNode(Context context, String nodeIndex, String language, String country) {

		// Logs a readable form of the filter, while the query below binds its values as arguments.
		Log.v(DataHelper.class.getName(), Section.SECTION_INDEX + "='" + nodeIndex + "' and " + Section.LANGUAGE + "='" + language + "' and"
				+ " ((" + Section.COUNTRY + " IS NULL) or " + Section.COUNTRY + "='' or " + Section.COUNTRY + "='" + country + "')");

		// With a country, rows for that country and rows with a null country both match. Without
		// one, every country variant of the node matches.
		if (country != null) {
			return context.getContentResolver().query(EHICProvider.URI_CONTENT, null,
					Section.SECTION_INDEX + "=? and " + Section.LANGUAGE + "=? and"
							+ " ((" + Section.COUNTRY + " IS NULL) or " + Section.COUNTRY + "=?)",
					new String[] { String.valueOf(nodeIndex), String.valueOf(language), country }, null);
		} else {
			return context.getContentResolver().query(EHICProvider.URI_CONTENT, null,
					Section.SECTION_INDEX + "=? and " + Section.LANGUAGE + "=?",
					new String[] { String.valueOf(nodeIndex), String.valueOf(language) }, null);
		}
	}

	/**
	 * Finds the children of a node by their PARENT path, for example "2," returns "2,1,", "2,2,"
	 * and so on. They are ordered by the text of their section index.
	 */
	public static Cursor getSubNodesForNode(Context context, String nodeIndex, String language, String country) {
		if (country != null) {
			return context.getContentResolver()
					.query(EHICProvider.URI_CONTENT,
							null,
							Section.PARENT + "=? and " + Section.LANGUAGE + "=?"
									+ " and ((" + Section.COUNTRY + " IS NULL) or " + Section.COUNTRY + "=?)",
							new String[] { String.valueOf(nodeIndex), String.valueOf(language), country }, Section.SECTION_INDEX);
		} else {
			return context.getContentResolver().query(EHICProvider.URI_CONTENT, null, Section.PARENT + "=? and " + Section.LANGUAGE + "=?",
					new String[] { String.valueOf(nodeIndex), String.valueOf(language) },
					Section.SECTION_INDEX);
		}
	}

	public static Cursor getImagesForNode(Context context, String nodeIndex, String country) {

		Log.v(DataHelper.class.getName(), "Node id : " + nodeIndex + " / Country : " + country);

		// Unlike the section queries, only rows whose country equals the given value match here.
		return context.getContentResolver().query(EHICProvider.URI_IMAGES, null, Image.PARENT + "=? and " + Image.COUNTRY + "=?",
				new String[] { String.valueOf(nodeIndex), String.valueOf(country) },
				Image.IMAGEINDEX);
	}

	public static Cursor getCountries(Context context) {

		// The language comes from the application instance, not from the context argument, and
		// names sort by their normalized form.
		return context.getContentResolver().query(EHICProvider.URI_COUNTRIES, null,
				LocalizedCountry.LANGUAGE_CODE + "=?", new String[] { String.valueOf(EHICApplication.getInstance().getLanguage()) },
				LocalizedCountry.NORMALIZED_NAME);
	}

	public static CharSequence getLocalizedCountryName(Context context, String countryCode, String languageCode) {
		Cursor cursor = context.getContentResolver().query(EHICProvider.URI_COUNTRIES, null,
				LocalizedCountry.COUNTRY_CODE + "=? and " + LocalizedCountry.LANGUAGE_CODE + "=?",
				new String[] { String.valueOf(countryCode), String.valueOf(languageCode) },
				null);
		cursor.moveToFirst();

		String localizedName = null;

		// When no row matches, the name stays null and null is returned.
		if (cursor.getCount() > 0) {

			localizedName = cursor.getString(cursor.getColumnIndex(LocalizedCountry.NAME));
		}

		cursor.close();

		return localizedName;
	}

	public static boolean isContentAvailableForCountry(Context context, String nodeIndex, String language, String countryCode) {
		Cursor cursor = getContentForNode(context, nodeIndex, language, countryCode);

		int count = cursor.getCount();

		cursor.close();

		return count != 0;
	}

	/**
	 * Runs the node query with no country filter, so more than one row means the node exists in
	 * several country variants.
	 */
	public static boolean isContentAvailableForDifferentCountries(Context context, String nodeIndex, String language) {
		Cursor cursor = getContentForNode(context, nodeIndex, language, null);

		int count = cursor.getCount();

		cursor.close();

		return count > 1;
	}

	public static String[] getTabTitles(Context context, String language, String countryIndex) {
		// Tabs map to the top-level nodes "0,", "1," and "2,". Each tab gets the node's action
		// title, or its title when that is blank, and stays null if the node is missing.
		String[] result = new String[3];
		for (int i = 0; i < result.length; i++) {
			Cursor cursor = getContentForNode(context, "" + i + ",", language, countryIndex);
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				String actionTitle = cursor.getString(cursor.getColumnIndex(Section.ACTION_TITLE));
				if (actionTitle == null || actionTitle.trim().length() == 0) {
					actionTitle = cursor.getString(cursor.getColumnIndex(Section.TITLE));
				}

				result[i] = actionTitle;
			}

			cursor.close();
		}

		return result;
	}
	
	public static void flagAllSectionsForDeletion(Context context) {
		ContentValues values = new ContentValues();
		values.put(Section.FLAG_FOR_DELETION, true);
		context.getContentResolver().update(EHICProvider.URI_CONTENT, values, null, null);
	}

	public static void revertSections(Context context) {
		// Drops the new rows, which were flagged false by Section.prepare, then restores the old
		// rows that were flagged before the import.
		context.getContentResolver().delete(EHICProvider.URI_CONTENT, Section.FLAG_FOR_DELETION + "=" + 0, null);
		
		ContentValues values = new ContentValues();
		values.put(Section.FLAG_FOR_DELETION, false);
		context.getContentResolver().update(EHICProvider.URI_CONTENT, values, Section.FLAG_FOR_DELETION + "=" + 1, null);
	}

	public static void commitSectionChange(Context context) {
		// Drops the rows flagged before the import, leaving only the newly inserted ones.
		context.getContentResolver().delete(EHICProvider.URI_CONTENT, Section.FLAG_FOR_DELETION + "=" + 1, null);
	}
}
