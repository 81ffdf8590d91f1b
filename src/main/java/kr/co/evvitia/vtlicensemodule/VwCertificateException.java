package kr.co.evvitia.vtlicensemodule;

/**
 * A failed step of the license download, with the module's error code and its message.
 */
public class VwCertificateException extends Exception {
    public int errorCode;
    public String errorMessage;

    public VwCertificateException(int errorCode, String errorMessage) {
        // Changing errorMessage later leaves getMessage() with the first text.
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
