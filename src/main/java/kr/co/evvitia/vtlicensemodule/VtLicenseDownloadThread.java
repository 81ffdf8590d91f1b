/*
 * Runs one license download on its own thread: it picks a device identifier, fetches a license
 * string for the key and that identifier, writes it to verification.txt under the given directory,
 * then reads the file back before reporting. The steps share state through fields, since
 * registerDevice sets wifiMacAddress and hostType, which saveCertificate and the success callback
 * then use, so they must run in that order. A VwCertificateException from either step goes to
 * onError; otherwise the read-back decides between onSuccess and onFailure, and the shared
 * VtLicenseSetting records the path, the licensed flag and the host type along the way.
 */
package kr.co.evvitia.vtlicensemodule;

import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.UUID;

public class VtLicenseDownloadThread extends Thread {

    private final static String TAG = "VtLicenseDownloadThread";
    private Context mContext = null;
    /**
     * Key sent together with the device identifier when fetching the license.
     */
    private String CDKEY = null;
    private String licensePath;
    /**
     * Receives the saved file path, the licensed flag and, on success, the host type.
     */
    private VtLicenseSetting licenseSetting = null;
    /**
     * Holds whichever identifier registerDevice chose, the encoded DRM device property or
     * ANDROID_ID.
     */
    private String wifiMacAddress;
    /**
     * Stays -1 until registerDevice picks SUCCESS_HOST_TYPE_FIRST or SUCCESS_HOST_TYPE_SECOND.
     */
    private int hostType = -1;
    /**
     * Set when a step fails, so the finally block in run skips the read-back and sends no further
     * callback after onError.
     */
    private boolean isError = false;

    private LicenseDownloadListener listener;

    /**
     * Scheme identifier used both for the support check and for opening the MediaDrm session.
     */
    public static final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);

    /**
     * Only stores the arguments; no file or network work happens until start() calls run on the
     * new thread.
     */
    public VtLicenseDownloadThread(Context c, VtLicenseSetting licenseSetting, String cdKey, String path, LicenseDownloadListener Listener) {
        this.listener = Listener;
        this.mContext = c;
        this.licenseSetting = licenseSetting;
        this.CDKEY = cdKey;
        this.licensePath = path;
        isError = false;
        hostType = -1;
    }

    /**
     * Reads the license file back using the same path rule as saveCertificate, so "/data/lic"
     * becomes "/data/lic/verification.txt". A missing file is reported as -103 and other failures
     * as -155.
     */
    private byte[] getCertificate() throws VwCertificateException {
        if (this.licensePath == null || this.licensePath.length() == 0) {
            throw new VwCertificateException(-156, "Parameter is NULL.");
        }

        try {
            String sFilename = this.licensePath;
            if (!sFilename.endsWith(File.separator)) {
                sFilename += File.separator;
            }
            sFilename += "verification.txt";
            Log.d(TAG, "getCertificate() : License Path : " + sFilename);

            File osCertificateFile = new File(sFilename);
            FileInputStream fileStream = new FileInputStream(osCertificateFile);

            // The buffer is sized from available() and filled with a single read.
            int iByteCount = fileStream.available();
            byte[] certificateBuffer = new byte[iByteCount];
            if (iByteCount == 0) throw new VwCertificateException(-104, "It has no Certificate's contents.");

            fileStream.read(certificateBuffer);
            fileStream.close();
            return certificateBuffer;
        } catch (FileNotFoundException e) {
            throw new VwCertificateException(-103, "It has no Certificate's file(" + e.getMessage() + ")");
        } catch (Exception e) {
            e.printStackTrace();
            throw new VwCertificateException(-155, "It occurres UNKNOWN EXCEPTION.(" + e.getMessage() + ")");
        }
    }

    private boolean isWidevineDRMAvailable() {
        return MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID);
    }

    /**
     * Decides which identifier is sent with the key and which host type is reported on success.
     */
    private void registerDevice() throws VwCertificateException {
        if (this.mContext == null) {
            throw new VwCertificateException(-156, "Parameter is NULL.");
        }

        final boolean isWidevine_DRMAvailable = isWidevineDRMAvailable();

        if (isWidevine_DRMAvailable) {
            String deviceUniqueId;
            {
                MediaDrm wvDrm;
                try {
                    wvDrm = new MediaDrm(WIDEVINE_UUID);
                } catch(UnsupportedSchemeException e) {
                    e.printStackTrace();
                    throw new VwCertificateException(-105, "WifiService: Current process has android.permission.ACCESS_WIFI_STATE. , android.permission.CHANGE_WIFI_STATE(" + e.getMessage() + ")");
                }
                // The raw property bytes are Base64 encoded so they can be sent as a string; the
                // session is closed once the value is read.
                byte[] DeviceUniqueID = wvDrm.getPropertyByteArray("deviceUniqueId");
                deviceUniqueId = Base64.getEncoder().encodeToString(DeviceUniqueID).trim();
                wvDrm.close();
            }
            this.wifiMacAddress = deviceUniqueId;
            this.hostType = VtLicenseSetting.SUCCESS_HOST_TYPE_FIRST;
        } else {
            Log.e("LICENSE", "Widevine is Not Support");
            // Fallback identifier read through the content resolver, which is why mContext must
            // not be null here.
            this.wifiMacAddress = Settings.Secure.getString(this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            this.hostType = VtLicenseSetting.SUCCESS_HOST_TYPE_SECOND;
        }
    }

    /**
     * Requires registerDevice to have run first, because wifiMacAddress is sent with the key.
     */
    private void saveCertificate() throws VwCertificateException {
        if (this.mContext == null || this.CDKEY == null || this.licensePath == null || this.licensePath.length() == 0) {
            throw new VwCertificateException(-156, "Parameter is NULL.");
        }

        try {
            String sLicense = VwCertificateBySoap.getLicense(CDKEY, wifiMacAddress);
            // Logs the byte length of the response, or 0 when it is null.
            Log.d(TAG, "saveCertificate() : Evvitia License Download : " + (sLicense == null ? 0 : sLicense.getBytes().length));

            if (sLicense == null || sLicense.length() == 0) {
                throw new VwCertificateException(-104, "It has no Certificate's contents.");
            }

            String sFilename = this.licensePath;
            if (!sFilename.endsWith(File.separator)) {
                sFilename += File.separator;
            }

            File fileDir = new File(sFilename);
            if (!fileDir.exists()) {
                Log.d(TAG, "saveCertificate() : No such file or directory!! created directory! : " + sFilename);
                fileDir.mkdirs();
            }

            sFilename += "verification.txt";
            Log.d(TAG, "saveCertificate() : License Path : " + sFilename);
            // The full file path is saved before the write, so it stays recorded even if the write
            // then fails.
            licenseSetting.setLicensePath(sFilename);

            File osCertificateFile = new File(sFilename);
            FileOutputStream fileStream = new FileOutputStream(osCertificateFile);
            fileStream.write(sLicense.getBytes());

            fileStream.close();

            Log.d(TAG, "saveCertificate() : License Download Success!!");
            // Set only after the write and close succeed; vtLicenseDownload checks this flag to
            // skip later downloads.
            licenseSetting.setLicensed(true);

        } catch (IOException e) {
            e.printStackTrace();
            throw new VwCertificateException(-108, "File: Current process has android.permission.WRITE_EXTERNAL_STORAGE.(" + e.getMessage() + ")");
        } catch (VwCertificateException e) {
            Log.e("saveCertificate", "ErrorCode : " + e.errorCode);
            Log.e("saveCertificate", "ErrorMessage : " + e.errorMessage);
            throw new VwCertificateException(e.errorCode, e.errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
            throw new VwCertificateException(-155, "It occurres UNKNOWN EXCEPTION.(" + e.getMessage() + ")");
        }
    }

    @Override
    public void run() {
        // registerDevice must come first, since saveCertificate sends the identifier it sets.
        try {
            registerDevice();
            saveCertificate();
        } catch (VwCertificateException e) {
            listener.onError(e.errorMessage);
            isError = true;
        } finally {
            // The finally block runs on both paths, so this flag limits the read-back to runs
            // where both steps finished.
            if(!isError) {
                try {
                    if (getCertificate() == null) {
                        listener.onFailure("License File is Empty!!");
                    } else {
                        // The host type is saved only after the file has been read back from disk.
                        licenseSetting.setHostType(hostType);
                        listener.onSuccess(hostType);
                    }
                } catch (VwCertificateException e) {
                    Log.d(TAG, "GetLicense Content Error - [" + e.errorCode + "] " + e.errorMessage);
                    listener.onFailure(e.errorMessage);
                }
            }
        }

    }
}
