package com.pelsavia.commons.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelsavia.commons.sqlite.PelsaviaSQLiteHelper;

/**
 * A provider over one SQLite database with a table per entity; the table is the URI's last path
 * segment.
 */
public abstract class PelsaviaContentProvider extends ContentProvider {

	private PelsaviaSQLiteHelper helper;

	public abstract Class[] getEntities();

	public abstract String getDatabaseName();

	public abstract int getDatabaseVersion();

	public abstract String getBasePackage();

	@Override
	public boolean onCreate() {
		helper = new PelsaviaSQLiteHelper(getContext(), getEntities(), getDatabaseName(), getDatabaseVersion());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
		notifyChange(uri);
		// SQLiteDatabase.insert returns -1 on failure, and the caller then gets null; otherwise
		// the row id is appended, e.g. .../person/7 for row 7.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase database = helper.getWritableDatabase();
		int inserted = 0;
		// One transaction covers all rows. A row that returns -1 is skipped and not counted, while
		// an exception leaves setTransactionSuccessful uncalled, so endTransaction rolls back
		// every row.
		database.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (database.insert(uri.getLastPathSegment(), null, value) != -1) {
					inserted++;
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		// Observers are notified once, after the transaction, even when no row went in.
		notifyChange(uri);
		return inserted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int updated = helper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
		notifyChange(uri);
		return updated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleted = helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
		notifyChange(uri);
		return deleted;
	}

	@Override
	public String getType(Uri uri) {
		// A directory MIME type built from the base package, e.g.
		// vnd.android.cursor.dir/vnd.com.pelsavia.test.person for the test's person URI.
		return "vnd.android.cursor.dir/vnd." + getBasePackage() + "." + uri.getLastPathSegment();
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
