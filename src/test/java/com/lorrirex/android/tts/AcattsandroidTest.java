/*
 * Exercises the speech wrapper against the engine and the sample voice folders in the test
 * resources. The tests cover voice discovery and info reading, licence checks, loading and
 * speaking when no voice loads, custom audio tracks, the text queue, settings and shutdown. The
 * wrapper reports results through return codes and getLastError, and events collects each event
 * type the callback receives. Several checks show which state belongs to one wrapper and which to
 * the engine that all wrappers share.
 */
package com.lorrirex.android.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AcattsandroidTest {
    // error codes of the engine stand-in
    private static final int NO_LICENSE = -10, VOICE_NOT_FOUND = -11, NO_VOICE_LOADED = -12, UNKNOWN_SETTING = -13;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Long> events = new ArrayList<>();
    /**
     * The callback records only the event type, so the tests can tell which events fired but not
     * their positions or lengths.
     */
    private final acattsandroid tts = new acattsandroid(app, (type, pos, len, sampval, code) -> events.add(type), null);

    private String[] voices() throws Exception {
        // The resource folder is turned into a filesystem path because getVoicesList takes
        // directory paths; going through toURI also decodes escaped characters in the location.
        return new String[] {new File(getClass().getResource("/voices").toURI()).getPath()};
    }

    @Test
    public void findsTheSampleVoicesAndReadsTheirInfo() throws Exception {
        String[] found = tts.getVoicesList(voices());
        // Sorting makes the check independent of the order in which getVoicesList returns names.
        Arrays.sort(found);
        assertArrayEquals(new String[] {"Ada", "Bruno"}, found);

        Map<String, String> ada = tts.getVoiceInfo("Ada");
        // Joining the ten values lets one assertion check every field and print all of them
        // together on a mismatch.
        assertEquals("Ada|Ada 22k|English|22050|female|adult|en-US|UTF8|1.2.0|hqm-ref",
                String.join("|", ada.get("speaker"), ada.get("name"), ada.get("language"), ada.get("frequency"),
                        ada.get("gender"), ada.get("age"), ada.get("locale"), ada.get("encoding"),
                        ada.get("version"), ada.get("quality")));
        // The ï shows the text file is decoded as UTF-8, which matches the voice's encoding entry.
        assertEquals("A calm English voice, naïve test data.", ada.get("text"));

        // a codepage that is not utf gets a CP prefix; no .txt file beside the ini leaves out "text"
        Map<String, String> bruno = tts.getVoiceInfo("Bruno");
        assertEquals("CP1252 colibri 16000 fr-FR", bruno.get("encoding") + " " + bruno.get("quality") + " "
                + bruno.get("frequency") + " " + bruno.get("locale"));
        assertFalse(bruno.containsKey("text"));
        // An unknown name gives null rather than an empty map.
        assertNull(tts.getVoiceInfo("Nobody"));
    }

    @Test
    public void noVoiceFoundAnswersOneEmptyName() throws Exception {
        // Every way of finding nothing gives a one-element array holding the empty string, not an
        // empty array: a null list, no folders, an empty folder and a missing folder.
        String[] none = {""};
        assertArrayEquals(none, tts.getVoicesList(null));
        assertArrayEquals(none, tts.getVoicesList(new String[0]));
        assertArrayEquals(none, tts.getVoicesList(new String[] {tmp.getRoot().getPath()}));
        assertArrayEquals(none, tts.getVoicesList(new String[] {tmp.getRoot().getPath() + "/missing"}));
        assertNull(tts.getVoiceInfo("Ada"));

        // the lists are shared, but the count of found voices belongs to each wrapper
        tts.getVoicesList(voices());
        // The voices were just found through tts, yet a fresh wrapper has found none, so its
        // lookup returns null.
        assertNull(new acattsandroid(app, null, null).getVoiceInfo("Ada"));
    }

    @Test
    public void licenceIsRefused() {
        // With a non-zero user and serial the engine answers itself and refuses the key; the same
        // code becomes the last error.
        assertEquals(NO_LICENSE, tts.setLicense(1234, 5678, "/sdcard/voices/key.lic"));
        assertEquals(NO_LICENSE, tts.getLastError());

        // user 0 and serial 0: the key's name must hold a device account's name, else -1
        assertEquals(-1, tts.setLicense(0, 0, "/keys/someone@example.org.lic")); // no GET_ACCOUNTS
        // Once the permission is granted and an account added, only a key named after that account
        // passes the account check, and the engine then still refuses it.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("someone@example.org", "org.example"));
        assertEquals(-1, tts.setLicense(0, 0, "/keys/other@example.org.lic"));
        assertEquals(NO_LICENSE, tts.setLicense(0, 0, "/keys/someone@example.org.lic"));
    }

    @Test
    public void noVoiceLoadsSoNothingIsSpoken() throws Exception {
        // Before any voice list has been read, load returns -2, a code outside the engine's set
        // above.
        assertEquals(-2, tts.load("Ada", null));
        tts.getVoicesList(voices());
        assertEquals(NO_LICENSE, tts.load("Ada", null));
        // Whether the second argument is null or empty does not change the outcome; only "Nobody"
        // gets the voice-not-found code.
        assertEquals(NO_LICENSE, tts.load("french", ""));
        assertEquals(VOICE_NOT_FOUND, tts.load("Nobody", ""));
        assertEquals(VOICE_NOT_FOUND, tts.getLastError());

        File out = new File(tmp.getRoot(), "out.wav");
        // With no voice loaded, speaking and synthesis return -1 and create no file, and the text
        // queries below answer with empty strings.
        assertEquals(-1, tts.speak("Hello"));
        assertEquals(-1, tts.synthesizeToFile("Hello", out.getPath()));
        assertFalse(out.exists());
        assertFalse(tts.isSpeaking());
        assertEquals("", tts.getLanguage());
        assertEquals("", tts.getPhonetic("Hello", "sampa"));
        assertEquals(NO_VOICE_LOADED, tts.getLastError());
    }

    @Test
    public void aCustomAudioTrackDoesNotLoadAVoice() {
        // A null track is refused with -1. A real stream track is accepted with 0, but speaking
        // still fails because setting a track loads no voice.
        assertEquals(-1, tts.setAudioTrack(null));
        // The size comes from getMinBufferSize, so the AudioTrack constructor gets a valid buffer
        // size for 22050 Hz mono 16-bit output.
        int size = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        assertEquals(0, tts.setAudioTrack(new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM)));
        assertEquals(-1, tts.speak("Hello"));
    }

    @Test
    public void queuedTextsGetIndexesThatTheEngineCannotSpeak() throws Exception {
        tts.getTTSSettings("never set"); // another last error first, so the queued text's shows
        // Indexes count from 0 in queue order.
        assertEquals(0, tts.queueText("one"));
        assertEquals(1, tts.queueText("two"));
        assertTrue(tts.isSpeaking()); // nothing ends a text the engine never synthesizes
        // The error is set some time after queueing, so the test polls for it up to 100 times at
        // 10 ms, about one second.
        for (int i = 0; i < 100 && tts.getLastError() != NO_VOICE_LOADED; i++) Thread.sleep(10);
        assertEquals(NO_VOICE_LOADED, tts.getLastError());

        // stop fires no audio end for texts whose audio never started, and indexes start again
        assertEquals(0, tts.stop());
        assertFalse(tts.isSpeaking());
        assertTrue(events.isEmpty());
        assertEquals(0, tts.queueText("three"));
    }

    @Test
    public void settingsAreKeptByTheWrapperOrTheEngine() {
        // Setting names match regardless of case, and the audio track coefficient starts at 1.
        assertEquals(1, tts.getTTSSettings("AUDIOTRACKCOEFFICIENT"));
        assertEquals(0, tts.setTTSSettings("AudioTrackCoefficient", 3));
        assertEquals(3, tts.getTTSSettings("audiotrackcoefficient"));
        assertEquals(0, tts.setTTSSettings("Volume", 80));
        // The second wrapper below reads 120.7 back as 120, so the rate is kept as a whole number.
        assertEquals(0, tts.setSpeechRate(120.7f));
        assertEquals(0, tts.setPitch(90f));
        assertEquals(0, tts.setAudioBoost(5));

        // a second wrapper over the same engine sees the engine's values, not the first one's coefficient
        acattsandroid other = new acattsandroid(app, null, null);
        assertEquals(1, other.getTTSSettings("AUDIOTRACKCOEFFICIENT"));
        assertEquals(80, other.getTTSSettings("VOLUME"));
        assertEquals(120, other.getSpeechRate());
        assertEquals(90, other.getPitch());
        assertEquals(5, other.getAudioBoost());
        assertEquals("stand-in 1.0", other.getVersion());

        assertEquals(UNKNOWN_SETTING, tts.getTTSSettings("never set"));
        assertEquals(UNKNOWN_SETTING, tts.getLastError());
    }

    @Test
    public void shutdownEndsTheWrapperThreads() throws Exception {
        // The threads alive before queueing are remembered, so only threads started afterwards are
        // checked.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        tts.queueText("one");
        tts.queueText("two");
        assertEquals(0, tts.shutdown());
        assertFalse(tts.isSpeaking());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default Thread- names are checked, which leaves out other
            // threads that happened to start meanwhile.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(1000);
                assertFalse(t.getName(), t.isAlive());
            }
        }
        // Queueing works again after shutdown and restarts the index at 0.
        assertEquals(0, tts.queueText("again"));
    }
}
