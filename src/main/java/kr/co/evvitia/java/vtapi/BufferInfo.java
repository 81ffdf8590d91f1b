/*
 * Mutable holder that pairs a byte array with an int size and a long synchandle; Jni.getBufferSync
 * declares it as its return type.
 */
package kr.co.evvitia.java.vtapi;

public class BufferInfo {
    public BufferInfo(byte[] buffer, int size, long synchandle) {
        this.buffer = buffer;
        this.size = size;
        this.synchandle = synchandle;
    }

    /**
     * Returns the stored array reference rather than a copy, so a caller's changes show through
     * this object; size is stored separately and nothing here ties it to buffer.length.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    public int getSize() {
        return size;
    }

    public long getSynchandle() {
        return synchandle;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSynchandle(long synchandle) {
        this.synchandle = synchandle;
    }

    private byte[] buffer;
    private int size;
    private long synchandle;
}
