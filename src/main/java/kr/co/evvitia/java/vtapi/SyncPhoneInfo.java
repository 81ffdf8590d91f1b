/*
 * Mutable record of one phone entry, with index and length as ints and three identifiers as
 * shorts; Jni.getPhoneInfo(handle, key, key2) declares it as its return type.
 */
package kr.co.evvitia.java.vtapi;

public class SyncPhoneInfo {
    /**
     * The ids are short, so a caller holding ints must cast, which keeps only the low 16 bits:
     * 40000 becomes -25536.
     */
    public SyncPhoneInfo(int index, int length, short id, short sampaId, short visemeId) {
        this.index = index;
        this.length = length;
        this.id = id;
        this.sampaId = sampaId;
        this.visemeId = visemeId;
    }

    public short getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public short getSampaId() {
        return sampaId;
    }

    public short getVisemeId() {
        return visemeId;
    }

    public void setId(short id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSampaId(short sampaId) {
        this.sampaId = sampaId;
    }

    public void setVisemeId(short visemeId) {
        this.visemeId = visemeId;
    }

    private int index;
    private int length;
    private short id;
    private short sampaId;
    private short visemeId;
}
