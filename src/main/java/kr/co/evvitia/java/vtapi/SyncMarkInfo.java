/*
 * Mutable record of one mark, holding its index, posInText, offsetInStream and markName.
 * Jni.getMarkInfo(handle, key) declares it as its return type, next to Jni.getMarkCount(handle),
 * which returns an int. No field is validated, so negative or null values are stored as given.
 */
package kr.co.evvitia.java.vtapi;

public class SyncMarkInfo {
    public SyncMarkInfo(int index, int posInText, int offsetInStream, String markName) {
        this.index = index;
        this.posInText = posInText;
        this.offsetInStream = offsetInStream;
        this.markName = markName;
    }

    public int getIndex() {
        return index;
    }

    public String getMarkName() {
        return markName;
    }

    public int getOffsetInStream() {
        return offsetInStream;
    }

    public int getPosInText() {
        return posInText;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public void setOffsetInStream(int offsetInStream) {
        this.offsetInStream = offsetInStream;
    }

    public void setPosInText(int posInText) {
        this.posInText = posInText;
    }

    private int index;
    private int posInText;
    private int offsetInStream;
    private String markName;
}
