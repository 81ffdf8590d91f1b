package kr.co.evvitia.java.vtapi;

/**
 * Callback listener interface class
 * 
 *
 */
public interface VoiceTextBufferListener{
	/**
	 * Called once per audio chunk. A null buffer with size -1 marks the end of synthesis.
	 */
	public void onReadBuffer(byte[] buffer, int size);
	
	public void onError(String errMsg);
}
