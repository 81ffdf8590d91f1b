/*
 * Loads the native library vtjni when the class is initialized and declares native entry points as
 * protected methods, so only subclasses and classes in this package can call them. Most of them
 * take a long handle as their first argument and return an int status or a long. Structured
 * results come back as the other types in this package: EngineInfo, Options, BufferInfo, ErrorInfo
 * and the Sync*Info records.
 */
package kr.co.evvitia.java.vtapi;

import android.content.Context;

public class Jni {
    static {
        // Runs once per class loader when Jni is initialized; if the library cannot be found, this
        // throws UnsatisfiedLinkError, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("vtjni");
    }

    /**
     * None of these methods has a Java body: each call links into the loaded library by name and
     * parameter types, so renaming one, changing its signature or moving the class makes the call
     * throw UnsatisfiedLinkError.
     */
    protected native int nativeSetup(Context context, byte[] key);

    protected native long getEngineEx2(String key, String name);

    protected native int setNewLicense(Context context, String licenseFolder, String speaker, String key);

    protected native long getEngineEx(String licenseFolder, String key, String name, String speaker);

    protected native long createHandle();

    protected native void releaseHandle(long handle);

    protected native ErrorInfo getLastErrorInfo(long handle);

    protected native long getEngineHandle(long handle);

    protected native int setEngineHandle(long handle, long engineHandle);

    protected native String getEngineVersion(long handle);

    protected native String getEngineLicensePath(long handle);

    protected native long getFirstInstalledEngine();

    protected native long getNextInstalledEngine(long handle);

    protected native long getEngine(String key, String name);

    protected native int unloadEngine(long handle);

    protected native int loadEngine(long handle);

    protected native int updateInstalledEngine();

    /**
     * The text's length and its type (130 SSML, 2 plain text) are passed as int to match the
     * native signature.
     */
    protected native int bufferOpen(long handle, String text, int length, int textType, int frameSize);

    /**
     * Unlike bufferOpen, this variant takes no length and passes isSSML as its own int flag, along
     * with format and encoding.
     */
    protected native int bufferOpen2(long handle, String text, int isSSML, int format, int encoding);

    protected native int bufferClose(long handle);

    protected native BufferInfo getBufferSync(long handle);

    protected native byte[] getBuffer(long handle);

    protected native EngineInfo getEngineInfoField(long handle, String key);

    protected native String getVersion();

    protected native String getSSMLVersion();

    protected native int textToFile(long handle, String text, int length, int textType);

    protected native int textToFile2(long handle, String text, int isSSML, int isPad);

    protected native int loadLexiconFromFile(long handle, String fileName);

    protected native int unloadLexicon(long handle);

    protected native int getWordCount(long handle);

    protected native int setOutputAudio(long handle, int isMonoral, int retVal, int isCopy, int padding);

    protected native int setOutputFile(long handle, String fileName, int format);

    protected native int setOutputBuffer(long handle, int format);

    protected native int getPhoneCount(long handle, int key);

    protected native SyncWordInfo getWordInfo(long handle, int key);

    protected native SyncPhoneInfo getPhoneInfo(long handle, int key, int key2);

    protected native int getMarkCount(long handle);

    protected native SyncMarkInfo getMarkInfo(long handle, int key);

    protected native void setCallback4LogFilter(int flag);

    protected native Options getAttr(long handle);

    protected native int setAttr(long handle, Options options);

    protected native void setLicenseFolder(String key);

    protected native int checkLicense(long handle, String key);

    protected native int setLicense(long handle, int verbose, String folder, byte[] license);

    protected native void exit();

    protected native int init(String path);

    protected native int setCdkeyLicense(Context context, boolean verbose, int mask);

    protected native int unloadUserDict(long handle, int index);

    protected native int loadUserDict(long handle, int index, String file);

}
