package com.pelsavia.commons.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsavia.commons.log.Log;
import com.pelsavia.commons.parser.Parser;

import java.util.Map;

public class PelsaviaSQLiteHelper extends SQLiteOpenHelper {

	private Class[] entities;

	
	/**
	 * Constructor for an open helper to create an SQLite database.
	 *
	 * @param context
	 * @param entities
	 * @param databaseName
	 * @param databaseVersion
	 */
	public PelsaviaSQLiteHelper(Context context, Class[] entities, String databaseName, int databaseVersion) {
		super(context, databaseName, null, databaseVersion);
		this.entities = entities;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			for(Class<?> cls : entities) {
				// Each entity must be a Parser subclass with a public no-argument constructor.
				Parser parser = (Parser) cls.newInstance();
				Log.v(getClass().getName(), parser.getCreateStatement());
				database.execSQL(parser.getCreateStatement());
				for (Map.Entry indexEntry : parser.getIndexes().entrySet()) {
					// Each index map entry gives the index name as key and the column list as
					// value.
					database.execSQL("create index " + indexEntry.getKey() + " on " + parser.getEntityName() + " (" + indexEntry.getValue() + ")");
				}
			}
		} catch(Exception e) {
			// Any failure stops the remaining entities and is thrown on, so the database is not
			// marked created with tables missing.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override	
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		try {
			// Every entity table is dropped and its data lost, whatever the old and new versions
			// are.
			for(Class<?> cls : entities) {
				Parser parser = (Parser) cls.newInstance();
				Log.v(getClass().getName(), "drop table if exists " + parser.getEntityName());
				database.execSQL("drop table if exists " + parser.getEntityName());
			}
			onCreate(database);
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
