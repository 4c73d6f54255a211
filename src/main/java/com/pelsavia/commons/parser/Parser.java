/*
 * Base for entity parsers. Subclasses list their field names by type through the get...Fields
 * hooks, and parse fills contentValues from them. The constructor reads these lists once into the
 * protected arrays, so an override must not rely on subclass fields, which are only set after the
 * super constructor returns. getCreateStatement turns the same lists into a SQLite table named
 * after the entity, with an _id key, one typed column per stored field and an optional unique
 * constraint. mapNonPersistableFieldToColumn can redirect a field to another column, and both the
 * schema and XMLParser's reading go through mapToPersistableField.
 */
package com.pelsavia.commons.parser;

import android.content.ContentValues;
import android.net.Uri;

import com.pelsavia.commons.exception.PelsaviaException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one entity into contentValues and describes the table that keeps it: one column per
 * persistable field, besides the _id key that cursor adapters need.
 */
public abstract class Parser {

	public ContentValues contentValues = new ContentValues();

	/** Index name to its comma-separated column list. */
	protected Map<String, String> indexes = new HashMap<String, String>();

	protected int resultCode;
	protected String errorMessage;

	protected String[] stringFields;
	protected String[] intFields;
	protected String[] doubleFields;
	protected String[] boolFields;
	protected String[] dateTimeFields;
	protected String[] customFields;
	protected String[] recursiveFields;

	private String entityName;
	private Map<String, String> fieldColumns = new HashMap<String, String>();

	public Parser(Uri uri, String entityName) {
		this.entityName = entityName;
		stringFields = getStringFields();
		intFields = getIntFields();
		doubleFields = getDoubleFields();
		boolFields = getBoolFields();
		dateTimeFields = getDateTimeFields();
		customFields = getFieldsWithCustomParser();
		recursiveFields = getRecursiveFields();
	}

	public String[] getStringFields() {
		return new String[0];
	}

	public String[] getIntFields() {
		return new String[0];
	}

	public String[] getDoubleFields() {
		return new String[0];
	}

	public String[] getBoolFields() {
		return new String[0];
	}

	public String[] getDateTimeFields() {
		return new String[0];
	}

	public String[] getFieldsWithCustomParser() {
		return new String[0];
	}

	public String[] getRecursiveFields() {
		return new String[0];
	}

	public String[] getMandatoryFields() {
		return new String[0];
	}

	public String[] getNonPersistableFields() {
		return new String[0];
	}

	/** Fields whose values are unique together in the table. */
	public String[] getIdFields() {
		return new String[0];
	}

	/** Stores a non-persistable field's value under an existing column. */
	public void mapNonPersistableFieldToColumn(String field, String column) {
		fieldColumns.put(field, column);
	}

	/**
	 * Returns the mapped column, or else the field name itself, so an unmapped field is stored
	 * under its own name.
	 */
	public String mapToPersistableField(String field) {
		String column = fieldColumns.get(field);
		return column != null ? column : field;
	}

	/** Called once the entity has been read, before its values are used. */
	public void prepare() {
	}

	public abstract void parse(String content) throws PelsaviaException;

	/**
	 * A LinkedHashMap keeps the columns in the order string, int, double, bool, date-time, and
	 * bool and date-time both become integer columns. For the test's Person this gives: create
	 * table person (_id integer primary key autoincrement, Name text, City text, Tags text, Age
	 * integer, Height real, Insured integer, Born integer). Custom and recursive fields get no
	 * column of their own; Tags gets one only because it is also a string field.
	 */
	public String getCreateStatement() {
		Map<String, String> columns = new LinkedHashMap<String, String>();
		addColumns(columns, stringFields, "text");
		addColumns(columns, intFields, "integer");
		addColumns(columns, doubleFields, "real");
		addColumns(columns, boolFields, "integer");
		addColumns(columns, dateTimeFields, "integer");

		StringBuilder sql = new StringBuilder("create table " + entityName + " (_id integer primary key autoincrement");
		for (Map.Entry<String, String> column : columns.entrySet()) {
			sql.append(", ").append(column.getKey()).append(' ').append(column.getValue());
		}
		// With id fields present, an insert that repeats their values replaces the older row
		// rather than failing.
		String[] idFields = getIdFields();
		if (idFields.length > 0) {
			sql.append(", unique (");
			for (int i = 0; i < idFields.length; i++) {
				sql.append(i > 0 ? ", " : "").append(mapToPersistableField(idFields[i]));
			}
			sql.append(") on conflict replace");
		}
		return sql.append(')').toString();
	}

	/**
	 * Non-persistable fields are skipped unless they have been mapped to a column. The first type
	 * given to a column wins, so a field mapped onto a column that already exists adds nothing.
	 */
	private void addColumns(Map<String, String> columns, String[] fields, String type) {
		List<String> nonPersistable = Arrays.asList(getNonPersistableFields());
		for (String field : fields) {
			if (!nonPersistable.contains(field) || fieldColumns.containsKey(field)) {
				String column = mapToPersistableField(field);
				if (!columns.containsKey(column)) {
					columns.put(column, type);
				}
			}
		}
	}

	public Map<String, String> getIndexes() {
		return indexes;
	}

	public String getEntityName() {
		return entityName;
	}
}
