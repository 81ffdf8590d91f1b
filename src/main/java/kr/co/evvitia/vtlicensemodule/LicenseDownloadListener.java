/*
 * Callbacks that report how a license download attempt ended.
 */
package kr.co.evvitia.vtlicensemodule;

public interface LicenseDownloadListener {
     void  onSuccess(int hostType);
     void  onFailure(String message);
     void  onError(String message);
}
