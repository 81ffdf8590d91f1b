/*
 * Flattens a map into parallel key and value arrays, and reads boxed values back as primitives.
 * iterate replaces both arrays, so index i of getKeys matches index i of getValues for the last
 * map passed.
 */
package com.galvodor.etclientapi;

import java.util.HashMap;
import java.util.Map;

public class HashMapHelper {
	
	private String[] keys = {};
	private Object[] values = {};
	
	/**
	 * Each getter converts only an exact boxed match; anything else, including null, gives false
	 * or zero. For example, getDouble on an Integer 3 returns 0.0.
	 */
	public boolean getBoolean(Object value) {
		return (value instanceof Boolean) ? (Boolean)value : false;
	}
	
	public byte getByte(Object value) {
		return (value instanceof Byte) ? (Byte)value : 0x00;
	}
	
	public double getDouble(Object value) {
		return (value instanceof Double) ? (Double)value : 0.0d;
	}
	
	public float getFloat(Object value) {
		return (value instanceof Float) ? (Float)value : 0.0f;
	}
	
	public int getInteger(Object value) {
		return (value instanceof Integer) ? (Integer)value : 0;
	}
	
	public String[] getKeys() {
		return keys;
	}
	
	public long getLong(Object value) {
		return (value instanceof Long) ? (Long)value : 0l;
	}

	public short getShort(Object value) {
		return (value instanceof Short) ? (Short)value : 0;
	}
	
	public Object[] getValues() {
		return values;
	}
	
	public void iterate(HashMap<String, Object> params) {
		keys = new String[params.size()];
		values = new Object[params.size()];
		int idx = 0;
		// Order follows HashMap iteration, which is unspecified; an empty map leaves both arrays
		// empty.
		for(Map.Entry<String, Object> param : params.entrySet()) {
			keys[idx] = param.getKey();
			values[idx] = param.getValue();
			idx++;
		}
	}
}
