/*
 * Turns downloaded text into the typed result that LoadAndParseFileAsyncTask delivers, where null
 * counts as failure.
 */
package com.pelsavia.commons.async;

public interface Parser<T> {
	public T parse(String s);
}
