package kr.co.evvitia.java.vtapi;

/**
 * Callback listener interface class
 * 
 *
 */
public interface VoiceTextExtendListener {
}
