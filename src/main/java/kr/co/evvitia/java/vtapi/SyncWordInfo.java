/*
 * Mutable record of one word entry returned by Jni.getWordInfo(handle, key). The constructor sets
 * four int positions, while the word string and the list of SyncPhoneInfo are filled only by their
 * setters.
 */
package kr.co.evvitia.java.vtapi;

import java.util.List;

public class SyncWordInfo {

    /**
     * word and phoneList are not parameters, so both stay null until setWord and setPhoneList are
     * called.
     */
    public SyncWordInfo(int index, int length, int startPosInText, int endPosInText) {
        this.index = index;
        this.length = length;
        this.startPosInText = startPosInText;
        this.endPosInText = endPosInText;
    }

    public int getEndPosInText() {
        return endPosInText;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries changes this
     * object's list; it returns null if the list was never set.
     */
    public List<SyncPhoneInfo> getPhoneList() {
        return phoneList;
    }

    public int getStartPosInText() {
        return startPosInText;
    }

    public String getWord() {
        return word;
    }

    public void setEndPosInText(int endPosInText) {
        this.endPosInText = endPosInText;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPhoneList(List<SyncPhoneInfo> phoneList) {
        this.phoneList = phoneList;
    }

    public void setStartPosInText(int startPosInText) {
        this.startPosInText = startPosInText;
    }

    public void setWord(String word) {
        this.word = word;
    }

    private int index;
    private int length;
    private List<SyncPhoneInfo> phoneList;
    private int startPosInText;
    private int endPosInText;
    private String word;
}
