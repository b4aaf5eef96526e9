/*
 * Keeps small string values across runs. Each call opens the key's record store, works on record 1
 * and closes the store in finally, so no store stays open between calls. A missing store, a failed
 * read and a store with no records all come back as "".
 */
package com.dortavex.RacingInSea;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saved values, one RMS record store a key, its value in record 1.
 */
public final class Settings {

	private Settings() {
	}

	/** Gives the stored value, or "" when nothing is stored. */
	public static String read(String key) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(key, false);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			if (data != null) {
				return new String(data);
			}
		} catch (RecordStoreException e) {
		} finally {
			close(store);
		}
		return "";
	}

	public static void write(String key, String value) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(key, true);
			byte[] data = value.getBytes();
			if (store.getNumRecords() > 0) {
				// Overwriting record 1 means a second write replaces the first, so read gives the
				// last value written.
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}
}
