/*
 * Drives the engine plugin through method calls on its channel, as the app's Dart side would. It
 * checks both the answers and the lines the plugin logs under its tag. The cases cover a root
 * folder with no installed engine, speaking before any voice is loaded, and a licence already
 * recorded in the app's shared preferences before launch.
 */
package evbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;

import launcher.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvbeLioEngineTest {
    static final String VOICE = "avaz_rs_voice";

    static boolean logged(String text) {
        // ShadowLog keeps the log lines captured under Robolectric, so any line of this tag that
        // contains the text counts.
        return ShadowLog.getLogsForTag("EvbeLioEngine").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void folderWithoutVoicesListsNone() throws Exception {
        DartSide dart = DartSide.launch(null);
        // The app's own files folder exists but holds no engine, so initialisation succeeds while
        // finding nothing.
        String root = RuntimeEnvironment.getApplication().getFilesDir().getPath();

        assertEquals(true, dart.call(VOICE, "initEngine", Map.of("rootPath", root, "rsVersion", "none")).value);
        assertTrue(logged("No installed VT Engine"));
        assertEquals(-115, dart.call(VOICE, "loadVoice", "Anna").value);
    }

    @Test
    public void speakWithoutVoiceSynthesisesNothing() {
        DartSide dart = DartSide.launch(null);
        assertEquals("", dart.call(VOICE, "speak", "Hello").value);
        // Idling lets queued work run, so the log checks see what speak set off after it had
        // already answered.
        dart.idle(50);
        assertTrue(logged("speak() : no voice loaded"));
        // No buffer was opened, which shows synthesis never began.
        assertFalse(logged("bufferOpen"));
    }

    @Test
    public void licenseAlreadyKeptIsAnsweredAtOnce() {
        // The licence module's own record of an earlier download; it is read when the engine starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("vt_license_ini", Context.MODE_PRIVATE)
                .edit().putBoolean("verification", true).commit();
        DartSide dart = DartSide.launch(null);

        assertEquals(true, dart.call(VOICE, "hasLicensed", null).value);
        assertEquals(true, dart.call(VOICE, "downloadLicense", null).value);
    }
}
