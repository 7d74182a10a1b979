/*
 * Copies a map of column names to values into an Android ContentValues, choosing the typed put for
 * each value's runtime class, so DBAdapter can insert or update rows from generic maps.
 */
package net.quadavo.db;

import android.content.ContentValues;

import java.util.Map;

/**
 * Utility class to convert Map<String, Object> to ContentValues.
 * 
 */
public class ContentValuesForDB {
	public static ContentValues createContentValues(Map<String, Object> data) {
	    ContentValues values = new ContentValues();
	    // A null value, or one of a type not listed (a Character, say), matches no branch, so its
	    // column is left out instead of being written as NULL.
	    for (String field : data.keySet()) {
			Object value = data.get(field);
			if(value instanceof String) {	
				if(value == null)
					values.put(field, "");
				else
				values.put(field, (String) value);
			}
			else if(value instanceof Integer) {
				values.put(field, (Integer) value);
			}
			else if(value instanceof Byte) {
				values.put(field, (Byte) value);
			}
			else if(value instanceof Double) {
				values.put(field, (Double) value);
			}
			else if(value instanceof Long) {
				values.put(field, (Long) value);
			}
			else if(value instanceof Float) {
				values.put(field, (Float) value);
			}
			else if(value instanceof Short) {
				values.put(field, (Short) value);
			}
			else if(value instanceof Boolean) {
				values.put(field, (Boolean) value);
			}
			else if(value instanceof byte[]) {
				values.put(field, (byte[]) value);
			}
		}
	    return values;
	  }
}
