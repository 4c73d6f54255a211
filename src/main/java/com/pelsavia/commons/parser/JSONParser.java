/*
 * Copies the fields of a JSON object into the contentValues it inherits and records ResultCode and
 * Message. Each field's type comes from the field list that names it. parse turns text into a
 * JSONObject for parseJSON, which checks the mandatory fields, copies the typed fields, runs the
 * customParse hook, recurses into nested objects and then calls prepare. A JSONException is
 * rethrown as a PelsaviaJSONException.
 */
package com.pelsavia.commons.parser;

import android.net.Uri;

import com.pelsavia.commons.exception.PelsaviaException;
import com.pelsavia.commons.exception.PelsaviaJSONException;
import com.pelsavia.commons.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for JSON parsers.
 */
public abstract class JSONParser extends Parser {

	public JSONParser(Uri builtUri, String requestId) {
		super(builtUri, requestId);
	}

	/**
	 * Parsing the json object
	 * 
	 * @param jsonObject
	 * @throws PelsaviaException
	 */
	public void parseJSON(JSONObject jsonObject) throws PelsaviaException {

		// A null object is skipped without error, which also covers a nested field whose value is
		// not an object, since optJSONObject yields null for it.
		if (jsonObject == null)
			return;

		// Every mandatory field is checked before anything is copied, so a missing one throws with
		// nothing written from this object.
		for (String mandatoryField : getMandatoryFields()) {
			if (!jsonObject.has(mandatoryField)) {
				throw new PelsaviaJSONException(
						"Mandatory field '" + mandatoryField + "' missing in JSON");
			}
		}

		try {
			if (jsonObject.has("ResultCode")) {
				resultCode = jsonObject.getInt("ResultCode");
			}

			if (jsonObject.has("Message")) {
				errorMessage = jsonObject.getString("Message");
			}

			for (String field : stringFields) {
				if (jsonObject.has(field)) {
					// A JSON null reads back as the text "null", so both it and a literal "null"
					// string leave the field unset.
					if (jsonObject.getString(field) != null && !jsonObject.getString(field).equals("null")) {
						contentValues.put(mapToPersistableField(field), jsonObject.getString(field));
					}
				}
			}

			for (String field : intFields) {
				if (jsonObject.has(field)) {
					if (jsonObject.getString(field) != null && !jsonObject.getString(field).equals("null")) {
						// Text that is not numeric makes getInt throw, which becomes an
						// PelsaviaJSONException.
						contentValues.put(mapToPersistableField(field), jsonObject.getInt(field));
					}
				}
			}

			for (String field : doubleFields) {
				if (jsonObject.has(field)) {
					if (jsonObject.getString(field) != null && !jsonObject.getString(field).equals("null")) {
						contentValues.put(mapToPersistableField(field), jsonObject.getDouble(field));
					}
				}
			}

			for (String field : boolFields) {
				if (jsonObject.has(field)) {
					if (jsonObject.getString(field) != null && !jsonObject.getString(field).equals("null")) {
						contentValues.put(mapToPersistableField(field), jsonObject.getBoolean(field));
					}
				}
			}

			for (String field : dateTimeFields) {
				if (jsonObject.has(field)) {
					if (jsonObject.getString(field) != null && !jsonObject.getString(field).equals("null")) {
						// The stored value is the getTime() of the parsed date, not the original
						// text.
						contentValues.put(mapToPersistableField(field), DateUtil.dateFromJSONDate(jsonObject.getString(field)).getTime());
					}
				}
			}
			
			for (String field : customFields) {
				if (jsonObject.has(field)) {
					customParse(field, jsonObject);
				}
			}

			// A nested object writes into the same contentValues and can overwrite resultCode or
			// errorMessage; its own prepare runs before this one's.
			for (String field : recursiveFields) {
				if (jsonObject.has(field)) {
					parseJSON(jsonObject.optJSONObject(field));
				}
			}

			prepare();

		} catch (JSONException e) {
			throw new PelsaviaJSONException(e);
		}
	}

	/**
	 * Parses a JSON string, same as {@link #parse(String)}.
	 * 
	 * @param jsonString
	 * @throws PelsaviaException
	 */
	@Deprecated
	public void parseJSON(String jsonString) throws PelsaviaException {
		parse(jsonString);
	}

	@Override
	public void parse(String jsonString) throws PelsaviaException {

		try {
			if (jsonString == null || jsonString.length() == 0) {
				return;
			}
			
			// Only JSONException is caught here, so a PelsaviaJSONException from parseJSON passes
			// through unchanged.
			parseJSON(new JSONObject(jsonString));
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PelsaviaJSONException(e);
		}
	}
	
	public void customParse(String field, JSONObject jsonObject) throws PelsaviaException {};

	/**
	 * A parse leaves a value in place when its key is absent, so it keeps the last one seen.
	 */
	public int getResultCode() {
		return resultCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
