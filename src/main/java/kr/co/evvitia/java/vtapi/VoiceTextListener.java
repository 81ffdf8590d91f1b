package kr.co.evvitia.java.vtapi;

/**
 * Callback listener interface class
 * 
 *
 */
public interface VoiceTextListener extends VoiceTextExtendListener, VoiceTextBufferListener{
	
}
