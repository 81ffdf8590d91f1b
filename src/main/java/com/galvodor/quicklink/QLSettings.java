/*
 * Keeps named settings as a map from whitespace-stripped names to text, with typed setValue and
 * getValue overloads that convert through each type's toString and parse methods. Every typed
 * accessor funnels into setValue(String, String) or getValue(String, QLString), which apply the
 * name formatting. save() and load() move the whole map through a FileChannel as NUL-terminated
 * name/value pairs, written by exportNamesAndValuesForIo() and read back by
 * importNamesAndValuesFromIo(), using the platform default charset on both sides.
 */
package com.galvodor.quicklink;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class QLSettings {
	public static final String DEVICE_CALIBRATE_ENABLED = "DeviceCalibrateEnabled";
	public static final String DEVICE_DISTANCE = "DeviceDistance";
	public static final String DEVICE_DOWNSAMPLE_SCALE_FACTOR = "DeviceDownsampleScaleFactor";
	public static final String DEVICE_GAIN_MODE = "DeviceGainMode";
	public static final String DEVICE_GAIN_VALUE = "DeviceGainValue";
	public static final String DEVICE_GAZE_POINT_FILTER_MODE = "DeviceGazePointFilterMode";
	public static final String DEVICE_GAZE_POINT_FILTER_VALUE = "DeviceGazePointFilterValue";
	public static final String DEVICE_IMAGE_PROCESSING_ENABLED = "DeviceImageProcessingEnabled";
	public static final String DEVICE_IMAGE_PROCESSING_EYES_TO_FIND = "DeviceImageProcessingEyesToUse";
	public static final String DEVICE_IMAGE_PROCESSING_EYE_RADIUS_LEFT = "DeviceImageProcessingEyeRadiusLeft";
	public static final String DEVICE_IMAGE_PROCESSING_EYE_RADIUS_RIGHT = "DeviceImageProcessingEyeRadiusRight";
	public static final String DEVICE_INTERPOLATE_ENABLED = "DeviceInterpolateEnabled";
	public static final String DEVICE_LENS_FOCAL_LENGTH = "DeviceLensFocalLength";
	
	/**
	 * Values are stored as text keyed by formatted name; because this is a HashMap, iteration and
	 * export order are unspecified.
	 */
	private Map<String, String> m_settingsData;
	
	public QLSettings() {
		m_settingsData = new HashMap<String, String>();
	}
	
	public QLSettings(final QLSettings other) {
		// Copies the entries into a new map, so later changes to either object do not affect the
		// other.
		m_settingsData = new HashMap<String, String>(other.m_settingsData);
	}
	
	/**
	 * Strips all whitespace, so Device Gain Mode and DeviceGainMode address the same entry; null
	 * yields an empty name.
	 */
	private String formatSettingName(final String settingName) {
		if (settingName == null) {
			return new String();
		}
		
		return new String(settingName).replaceAll("\\s*", "");
	}
	
	/**
	 * Creates the entry with an empty value only when it is missing and leaves an existing value
	 * untouched, returning true either way; a null name throws NullPointerException.
	 */
	public boolean add(final String settingName) {
		final QLString value = new QLString();
		
		if (getValue(settingName, value)) {
			return true;
		}
		
		return setValue(settingName, "");
	}
	
	public void clear() {
		m_settingsData.clear();
	}
	
	/**
	 * Serializes each entry as name, NUL, value, NUL; for A=1 and B=2 the result is A\01\0B\02\0,
	 * in map iteration order.
	 */
	String exportNamesAndValuesForIo() {
		final StringBuilder namesAndValues = new StringBuilder();
		
		for (final Map.Entry<String, String> entry : m_settingsData.entrySet()) {
			namesAndValues.append(entry.getKey());
			namesAndValues.append('\0');
			namesAndValues.append(entry.getValue());
			namesAndValues.append('\0');
		}
		
		return namesAndValues.toString();
	}
	
	String exportNamesForIo() {
		final StringBuilder names = new StringBuilder();
		
		for (final Map.Entry<String, String> entry : m_settingsData.entrySet()) {
			names.append(entry.getKey());
			names.append('\0');
		}
		
		return names.toString();
	}
	
	/**
	 * A missing name returns false and leaves value unchanged; any stored text other than a
	 * case-insensitive true, including the empty value from add(), reads as false.
	 */
	public boolean getValue(final String settingName, final QLBoolean value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		final QLString strValue = new QLString();
		
		if (!getValue(settingName, strValue)) {
			return false;
		}
		
		value.set(Boolean.parseBoolean(strValue.get()));
		
		return true;
	}
	
	/**
	 * Parses with Double.parseDouble, so non-numeric text, such as the empty value from add(),
	 * throws NumberFormatException and leaves value unchanged.
	 */
	public boolean getValue(final String settingName, final QLDouble value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		final QLString strValue = new QLString();
		
		if (!getValue(settingName, strValue)) {
			return false;
		}
		
		value.set(Double.parseDouble(strValue.get()));
		
		return true;
	}
	
	public boolean getValue(final String settingName, final QLFloat value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		final QLString strValue = new QLString();
		
		if (!getValue(settingName, strValue)) {
			return false;
		}
		
		value.set(Float.parseFloat(strValue.get()));
		
		return true;	
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for text such as 3.5 or 3000000000.
	 */
	public boolean getValue(final String settingName, final QLInt value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		final QLString strValue = new QLString();
		
		if (!getValue(settingName, strValue)) {
			return false;
		}
		
		value.set(Integer.parseInt(strValue.get()));
		
		return true;
	}
	
	public boolean getValue(final String settingName, final QLLong value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		final QLString strValue = new QLString();
		
		if (!getValue(settingName, strValue)) {
			return false;
		}
		
		value.set(Long.parseLong(strValue.get()));
		
		return true;
	}
	
	/**
	 * Clears value first, so after a false return it holds an empty string; a null name or holder
	 * throws NullPointerException before the lookup.
	 */
	public boolean getValue(final String settingName, final QLString value) {
		if ((settingName == null) || (value == null)) {
			throw new NullPointerException();
		}
		
		value.set("");
		
		final String formattedSettingName = formatSettingName(settingName);
		
		if (!m_settingsData.containsKey(formattedSettingName)) {
			return false;
		}
		
		value.set(m_settingsData.get(formattedSettingName));
		
		return true;
	}
	
	/**
	 * Walks NUL-terminated pairs: namePos steps past the previous terminator, valuePos finds the
	 * end of the name, and the next search finds the end of the value. For A\01\0B\02\0 it reads
	 * A=1, then B=2, and stops when the search from index 8 finds no NUL. A trailing name or value
	 * without its terminator is dropped. Entries merge into the existing map, overwriting
	 * duplicates, and names are stored without whitespace stripping.
	 */
	void importNamesAndValuesFromIo(final String namesAndValues) {
		int namePos = -1;
		
		do {
			// Extract the next setting name.
			++namePos;
			
			final int valuePos = namesAndValues.indexOf('\0', namePos);
			
			if (valuePos < 0) {
				break;
			}
			
			final String name = namesAndValues.substring(namePos, valuePos);
			
			// Extract the next setting value.
			namePos = valuePos + 1;
			
			namePos = namesAndValues.indexOf('\0', namePos);
			
			if (namePos < 0) {
				break;
			}
			
			final String value = namesAndValues.substring(valuePos + 1, namePos);
			
			// Add the setting name and value to the map.
			m_settingsData.put(name, value);
		} while (namePos >= 0);
	}
	
	/**
	 * Reads from the channel's current position in one read() into a buffer sized to the whole
	 * file, then decodes the entire backing array, not just the bytes read; the count returned is
	 * the one read() reported.
	 */
	public int load(final FileChannel fileChannel) throws IOException {
		if (fileChannel == null) {
			throw new NullPointerException();
		}
		
		final ByteBuffer buffer = ByteBuffer.allocate((int)fileChannel.size());
		
		final int numBytesRead = fileChannel.read(buffer);
		
		((Buffer)buffer).rewind();
		
		importNamesAndValuesFromIo(new String(buffer.array(), Charset.defaultCharset()));
		
		return numBytesRead;
	}
	
	/**
	 * Returns true whether or not the name was present.
	 */
	public boolean remove(final String settingName) {
		if (settingName == null) {
			throw new NullPointerException();
		}
		
		final String formattedSettingName = formatSettingName(settingName);
		
		m_settingsData.remove(formattedSettingName);
		
		return true;
	}
	
	/**
	 * Encodes the exported pairs with the default charset and issues one write(), returning the
	 * byte count that call wrote; load() needs the same charset to read them back.
	 */
	public int save(final FileChannel fileChannel) throws IOException {
		if (fileChannel == null) {
			throw new NullPointerException();
		}
		
		return fileChannel.write(ByteBuffer.wrap(exportNamesAndValuesForIo().getBytes(Charset.defaultCharset())));
	}
	
	public boolean setValue(final String settingName, final double value) {
		return setValue(settingName, Double.toString(value));
	}
	
	public boolean setValue(final String settingName, final float value) {
		return setValue(settingName, Float.toString(value));
	}
	
	public boolean setValue(final String settingName, final int value) {
		return setValue(settingName, Integer.toString(value));
	}
	
	public boolean setValue(final String settingName, final long value) {
		return setValue(settingName, Long.toString(value));
	}
	
	public boolean setValue(final String settingName, final QLBoolean value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		return setValue(settingName, Boolean.toString(value.get()));
	}
	
	public boolean setValue(final String settingName, final QLDouble value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		return setValue(settingName, Double.toString(value.get()));
	}
	
	public boolean setValue(final String settingName, final QLFloat value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		return setValue(settingName, Float.toString(value.get()));
	}
	
	public boolean setValue(final String settingName, final QLInt value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		return setValue(settingName, Integer.toString(value.get()));
	}
	
	public boolean setValue(final String settingName, final QLLong value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		return setValue(settingName, Long.toString(value.get()));
	}
	
	public boolean setValue(final String settingName, final QLString value) {
		if (value == null) {
			throw new NullPointerException();
		}
		
		return setValue(settingName, value.get());
	}
	
	/**
	 * Central setter: it rejects a null name or value, formats the name, overwrites any existing
	 * entry, and always returns true.
	 */
	public boolean setValue(final String settingName, final String value) {
		if ((settingName == null) || (value == null)) {
			throw new NullPointerException();
		}
		
		final String formattedSettingName = formatSettingName(settingName);
		
		m_settingsData.put(formattedSettingName, value);
		
		return true;
	}
	
	public boolean setValue(final String settingName, final boolean value) {
		return setValue(settingName, Boolean.toString(value));
	}
	
	public int size() {
		return m_settingsData.size();
	}
}
