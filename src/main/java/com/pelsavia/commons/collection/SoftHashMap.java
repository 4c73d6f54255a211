/*
 * Keeps values through soft references, so the garbage collector may drop them under memory
 * pressure, and the map then forgets their keys. Each SoftValue remembers its key. processQueue
 * runs at the start of clear, put, remove and size and removes the entries whose values were
 * cleared. get also removes a key whose value is already gone. entrySet is unsupported, so
 * AbstractMap methods built on iteration throw.
 */
package com.pelsavia.commons.collection;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SoftHashMap extends AbstractMap {
	private static class SoftValue extends SoftReference {
		private final Object key;

		/**
		 * k is the value being referenced. key is kept so that processQueue can find the map entry
		 * after the value has been cleared.
		 */
		private SoftValue(final Object k, final Object key, final ReferenceQueue q) {
			super(k, q);
			this.key = key;
		}
	}

	private Map hash = new HashMap();

	private final ReferenceQueue queue = new ReferenceQueue();

	@Override
	public void clear() {
		processQueue();
		hash.clear();
	}

	@Override
	public Set entrySet() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object get(final Object key) {
		Object result = null;

		final SoftReference softRef = (SoftReference) hash.get(key);
		if (softRef != null) {
			result = softRef.get();
			if (result == null) {
				hash.remove(key);
			}
		}
		return result;
	}

	private void processQueue() {
		SoftValue sv;
		while ((sv = (SoftValue) queue.poll()) != null) {
			hash.remove(sv.key);
		}
	}

	@Override
	public Object put(final Object key, final Object value) {
		processQueue();
		return hash.put(key, new SoftValue(value, key, queue));
	}

	@Override
	public Object remove(final Object key) {
		processQueue();
		return hash.remove(key);
	}

	@Override
	public int size() {
		processQueue();
		return hash.size();
	}
}
