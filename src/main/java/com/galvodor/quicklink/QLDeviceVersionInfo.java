/*
 * Package-private record of version data: three version strings and five char fields used as small
 * numeric components.
 */
package com.galvodor.quicklink;

class QLDeviceVersionInfo {
	String fsblVersionString;
	String bitFileVersionString;
	String ql2VersionString;
	char ql2MajorVer;
	char ql2MinorVer;
	char ql2ReleaseVer;
	char ql2BugFixVer;
	char hwBuildVer;
	
	/**
	 * Starts with empty strings and zero numeric parts, so no field is null.
	 */
	QLDeviceVersionInfo() {
		this.fsblVersionString = "";
		this.bitFileVersionString = "";
		this.ql2VersionString = "";
		this.ql2MajorVer = (char)0;
		this.ql2MinorVer = (char)0;
		this.ql2ReleaseVer = (char)0;
		this.ql2BugFixVer = (char)0;
		this.hwBuildVer = (char)0;
	}
	
	/**
	 * Field-by-field copy in which the string fields refer to the same immutable String objects; a
	 * null argument throws NullPointerException.
	 */
	QLDeviceVersionInfo(final QLDeviceVersionInfo versionInfo) {
		this.fsblVersionString = versionInfo.fsblVersionString;
		this.bitFileVersionString = versionInfo.bitFileVersionString;
		this.ql2VersionString = versionInfo.ql2VersionString;
		this.ql2MajorVer = versionInfo.ql2MajorVer;
		this.ql2MinorVer = versionInfo.ql2MinorVer;
		this.ql2ReleaseVer = versionInfo.ql2ReleaseVer;
		this.ql2BugFixVer = versionInfo.ql2BugFixVer;
		this.hwBuildVer = versionInfo.hwBuildVer;
	}
}
