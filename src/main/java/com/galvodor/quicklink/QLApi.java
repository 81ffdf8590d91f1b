/*
 * Exposes the library version as a dotted string built once from Version's MAJOR, MINOR, RELEASE
 * and BUGFIX.
 */
package com.galvodor.quicklink;

public class QLApi {

	 private static final String m_versionStr = Integer.toString( Version.MAJOR ) + "." + Integer.toString( Version.MINOR ) + "." + Integer.toString( Version.RELEASE ) + "." + Integer.toString( Version.BUGFIX );

	public static String getVersion() {
		return m_versionStr;
	}

}
