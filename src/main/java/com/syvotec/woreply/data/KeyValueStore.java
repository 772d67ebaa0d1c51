/*
 * Keeps string settings in the_table, one row per key, and layers "maps" on top by storing a JSON
 * object string under a single key. getValue and putValue do the basic reads and writes. putValue
 * checks keyExists and then updates or inserts, and it falls back to an update if the insert hits
 * a constraint error. The map helpers and counters read the stored value, change one entry or
 * number, and write the whole value back through putValue. They are synchronized on the instance,
 * so these read-modify-write steps do not interleave with each other, though plain getValue and
 * putValue calls are not synchronized.
 */
package com.syvotec.woreply.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syvotec.woreply.util.JsonCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * a key/value store backed by the_table.
 *
 */
public class KeyValueStore {
	private static Context context;
	private static DatabaseManager manager;
	private static KeyValueStore instance;

	private KeyValueStore() {
		manager = DatabaseManager.getInstance(context);
	}

	/**
	 * A null context returns the current instance without changing it. Otherwise the context is
	 * stored before the instance is created on first use.
	 */
	public static KeyValueStore getInstance(Context context) {
		if (context != null) {
			KeyValueStore.context = context;
			if (instance == null)
				instance = new KeyValueStore();
		}
		return instance;
	}

	/**
	 * Returns false when no writable database is available or no row has that key. This method
	 * never creates a row.
	 */
	private boolean updateValue(String key, String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("the_key", key);
		contentValues.put("the_value", value);
		SQLiteDatabase db = null;
		try {
			db = manager.getWritableDatabase();
			if (db == null) {
				return false;
			}
			return db.update("the_table", contentValues, "the_key=?", new String[] { String.valueOf(key) }) > 0;
		} finally {
			contentValues.clear();
			manager.release();
		}
	}

	/**
	 * Returns true when at least one row matches the key.
	 */
	private boolean keyExists(String key) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = manager.getReadableDatabase();
			c = db.query(true, "the_table", new String[] { "the_value" }, "the_key=?",
					new String[] { String.valueOf(key) }, null, null, null, null);
			if (c == null)
				return false;
			return c.getCount() > 0;
		} finally {
			if (c != null)
				c.close();
			manager.release();
		}
	}

	/**
	 * Returns null when the map key is absent or empty, or when the entry is not in the map.
	 */
	public String getMapValue(String mapKey, String entryKey) {
		Map<String, String> map = getMap(mapKey);
		if (map == null) {
			return null;
		} else {
			return map.get(entryKey);
		}
	}

	public Map<String, String> getMap(String mapKey) {
		String json = getValue(mapKey);
		// An empty string, which clearValue writes, is treated as no map.
		if (json != null && json.length() != 0) {
			return JsonCodec.fromStringMapJson(json);
		}
		return null;
	}

	/**
	 * 每次调用此方法，keyName对应的Value都会加上addValue
	 */
	public synchronized void increment(String keyName, int addValue) {
		// A missing key starts from 0. For example, with the key absent and addValue 5, "5" is
		// stored; with "7" stored and addValue 5, "12" is stored. If the stored text is not a
		// number, parseLong throws, the exception is caught, and the value is left unchanged.
		String result = getValue(keyName);
		if (result == null) {
			result = "0";
		}
		long resultValue = 0;
		if (result != null) {
			try {

				resultValue = Long.parseLong(result);
				resultValue += addValue;
				putValue(keyName, String.valueOf(resultValue));
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 每次调用此方法，keyName的map中keyInMap对应的Value都会加上addValue
	 */
	public synchronized void incrementMapValue(String keyName, String keyInMap, int addValue) {
		// Applies the same counting rules as increment, but to one entry inside the JSON map
		// stored under keyName.
		String result = getMapValue(keyName, keyInMap);
		if (result == null) {
			result = "0";
		}
		long resultValue = 0;
		if (result != null) {
			try {

				resultValue = Long.parseLong(result);
				resultValue += addValue;
				putMapValue(keyName, keyInMap, String.valueOf(resultValue));
			} catch (Exception e) {
			}
		}

	}

	/**
	 * A missing or empty map starts as a new HashMap. The whole map is rewritten as JSON after the
	 * one entry is changed.
	 */
	public synchronized void putMapValue(String mapKey, String entryKey, String value) {
		Map<String, String> map = getMap(mapKey);
		if (map == null) {
			map = new HashMap<>();
		}
		map.put(entryKey, value);
		String json = JsonCodec.toStringMapJson(map);
		// Because the context is already set, this returns this same instance.
		KeyValueStore.getInstance(context).putValue(mapKey, json);
	}

	public boolean deleteKey(String key) {
		SQLiteDatabase db = manager.getWritableDatabase();
		try {
			return db.delete("the_table", "the_key=?", new String[] { String.valueOf(key) }) > 0;
		} finally {
			manager.release();
		}
	}

	/**
	 * If the key exists, the row is updated. Otherwise it is inserted. If the insert throws a
	 * constraint error, for example because another writer inserted the key after the existence
	 * check, the method falls back to an update. Any other exception returns false.
	 */
	public boolean putValue(String key, String value) {
		boolean flag = keyExists(key);
		if (flag) {
			return updateValue(key, value);
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put("the_key", key);
			contentValues.put("the_value", value);
			SQLiteDatabase db = manager.getWritableDatabase();
			try {
				return db.insertOrThrow("the_table", null, contentValues) > 0;
			} catch (SQLiteConstraintException e) {
				Log.e("WoReply2", "got SQLiteConstraintException for " + key);
				try {
					return updateValue(key, value);
				} catch (Exception e2) {
					e2.printStackTrace();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				contentValues.clear();
				manager.release();
			}
		}
	}

	/**
	 * Returns null when no row has the key. An empty stored value is returned as an empty string.
	 */
	public String getValue(String key) {
		SQLiteDatabase db = null;
		String result = null;
		Cursor c = null;
		try {
			db = manager.getReadableDatabase();
			c = db.query(true, "the_table", new String[] { "the_value" }, "the_key=?",
					new String[] { String.valueOf(key) }, null, null, null, null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				result = c.getString(0);
			}
			return result;
		} finally {
			if (c != null)
				c.close();
			manager.release();
		}
	}

	/**
	 * Removing an entry from a missing map still writes the JSON of an empty map under mapKey.
	 */
	public synchronized void removeMapValue(String mapKey, String entryKey) {
		Map<String, String> map = getMap(mapKey);
		if (map == null) {
			map = new HashMap<>();
		}
		map.remove(entryKey);
		String json = JsonCodec.toStringMapJson(map);
		KeyValueStore.getInstance(context).putValue(mapKey, json);
	}

	/**
	 * Keeps the row but sets its value to "". getMap treats that value as no map.
	 */
	public void clearValue(String key) {
		KeyValueStore.getInstance(context).putValue(key, "");
	}


}
