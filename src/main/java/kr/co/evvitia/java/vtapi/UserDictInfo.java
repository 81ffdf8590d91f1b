package kr.co.evvitia.java.vtapi;

/**
 * One user dictionary registered with VoiceText: its index and the file it is loaded from.
 */
public class UserDictInfo {
    /**
     * idx is fixed once the object is built, and only path can change, through setPath.
     */
    public UserDictInfo(int idx, String path) {
        this.idx = idx;
        this.path = path;
    }

    public int getIdx() {
        return idx;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private int idx;
    private String path;
}
