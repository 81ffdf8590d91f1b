/*
 * Keeps license state (licensed flag, host type, file path) in static fields mirrored in a private
 * SharedPreferences file, and starts a download thread when no license is recorded. The Context
 * constructor loads the saved values, and each setter updates its field and then commits. Because
 * the fields are static, all instances in the process share them, and the setters and downloads
 * need the Context constructor.
 */
package kr.co.evvitia.vtlicensemodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class VtLicenseSetting {

    private static final String TAG = "VtLicenseSetting";
    public static final int SUCCESS_HOST_TYPE_FIRST = 0;
    public static final int SUCCESS_HOST_TYPE_SECOND = 1;

    private Context mContext = null;
    private String CDKEY = null;

    private final static String VT_PREFERENCE = "vt_license_ini";
    private final static String VT_PREF_LICENSE = "verification";
    private final static String VT_PREF_HOST_TYPE = "host_type";
    private final static String VT_PREF_PATH = "licensepath";

    /**
     * Static, so a value loaded or set through one instance is seen by all of them.
     */
    private static boolean islicense = false;
    private static int hostType = -1;
    private static String licensepath = "";

    public VtLicenseSetting() {
        this.mContext = null;
    }

    public VtLicenseSetting(Context context) {
        this.mContext = context;
        loadVwConfig();
    }

    /**
     * Falls back to false, -1 and an empty path when a key has never been written.
     */
    void loadVwConfig() {
        SharedPreferences runtimeConfig = mContext.getSharedPreferences(VT_PREFERENCE, Context.MODE_PRIVATE);
        islicense = runtimeConfig.getBoolean(VT_PREF_LICENSE, false);
        hostType = runtimeConfig.getInt(VT_PREF_HOST_TYPE, -1);
        licensepath = runtimeConfig.getString(VT_PREF_PATH, "");
    }

    void setLicensed(boolean registered) {
        this.islicense = registered;

        SharedPreferences runtime = mContext.getSharedPreferences(VT_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = runtime.edit();
        editor.putBoolean(VT_PREF_LICENSE, islicense);
        // commit writes synchronously, so the value is on disk before the download thread
        // continues.
        editor.commit();
    }

    void setHostType(int registered) {
        this.hostType = registered;

        SharedPreferences runtime = mContext.getSharedPreferences(VT_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = runtime.edit();
        editor.putInt(VT_PREF_HOST_TYPE, hostType);
        editor.commit();
    }

    void setLicensePath(String path) {
        this.licensepath = path;

        SharedPreferences runtime = mContext.getSharedPreferences(VT_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = runtime.edit();
        editor.putString(VT_PREF_PATH, licensepath);
        editor.commit();
    }

    /**
     * Clears only the flag, so the next vtLicenseDownload fetches again; the stored path and host
     * type stay as they were.
     */
    public void resetLicenseFileDownload() {
        setLicensed(false);
    }

    public boolean getLicensed() {
        return islicense;
    }

    public int getHostType() {
        return hostType;
    }

    /**
     * The path is only passed on to the thread, which saves the full file path itself. When a
     * license is already recorded nothing starts, and the listener gets no callback.
     */
    public void vtLicenseDownload(String cdKey, String path, LicenseDownloadListener listener) {
        this.CDKEY = cdKey;

        if(!islicense) {
            Log.d(TAG, "vtLicenseDownload() : License Downloading....");
            VtLicenseDownloadThread thread = new VtLicenseDownloadThread(this.mContext, this, this.CDKEY, path, listener);
            thread.start();
        } else {
            Log.d(TAG, "vtLicenseDownload() : License already.");
        }
    }
}
