/*
 * Stores one object in an app-private file with Java serialization and reads it back; a failed
 * write returns false and a failed read returns null.
 */
package com.pelsavia.commons.persistence;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence<T> {
	public boolean witeObjectToFile(Context context, T object, String file) {
		boolean successful = false;
		ObjectOutputStream objectOut = null;
		try {
			// MODE_PRIVATE replaces any earlier contents of the file.
			FileOutputStream fileOut = context.openFileOutput(file, Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object); // write the object
			// Syncing asks the system to put the file on storage before success is reported.
			fileOut.getFD().sync();
			successful = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (objectOut != null) {
				try {
					// Closing the object stream also closes the file stream under it.
					objectOut.close();
				} catch (IOException ex) {
					// do nothing
				}
			}
		}
		return successful;
	}

	public T readObjectFromFile(Context context, String file) {
		T object = null;
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		try {
			fileIn = context.getApplicationContext().openFileInput(file);
			objectIn = new ObjectInputStream(fileIn);
			// A missing or unreadable file returns null silently; the cast is unchecked, so a
			// stored object of the wrong type fails only where the caller uses the result.
			object = (T) objectIn.readObject(); // read the object
		} catch (IOException e) {
			// Do nothing
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException ex) {
					// do nothing
				}
			} else if (fileIn != null) {
				// The header could not be read, so only the file stream is open.
				try {
					fileIn.close();
				} catch (IOException ex) {
					// do nothing
				}
			}
		}
		return object;
	}
}
