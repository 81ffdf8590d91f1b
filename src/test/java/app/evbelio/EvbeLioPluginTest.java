/*
 * Tests the voice plugin's method channel through the DartSide harness. launchWithVoices starts
 * the app and initialises the engine over the sample voice folder from test resources. The tests
 * then call channel methods and read each reply's value or error code. Work that answers later is
 * waited for by idling the harness or polling the error log that logged reads from Robolectric's
 * ShadowLog. Private plugin state is read by reflection through plugin and field.
 */
package app.evbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import kr.co.evvitia.java.vtapi.Options;

import launcher.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvbeLioPluginTest {
    /**
     * Channel name that every call in these tests uses.
     */
    static final String VOICE = "avaz_rs_voice";

    /** The app as launched, its engine initialised over the sample voices (Anna and Paul). */
    static DartSide launchWithVoices() throws Exception {
        DartSide dart = DartSide.launch(null);
        // The resource folder is turned into a file system path because initEngine takes rootPath
        // as a string.
        String root = new File(EvbeLioPluginTest.class.getResource("/evbelio/voices").toURI()).getPath();
        assertEquals(true, dart.call(VOICE, "initEngine", Map.of("rootPath", root, "rsVersion", "1.0")).value);
        return dart;
    }

    /**
     * Only error-level entries under the engine's tag count, and a substring match is enough.
     */
    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("EvbeLioEngine").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.contains(text));
    }

    @Test
    public void platformVersion() {
        // Robolectric's build release is expected after the "Android " prefix.
        assertEquals("Android " + Build.VERSION.RELEASE,
                DartSide.launch(null).call(VOICE, "getPlatformVersion", null).value);
    }

    @Test
    public void initEngineListsTheInstalledVoices() throws Exception {
        DartSide dart = launchWithVoices();
        // Both voices are known to the engine: loading them reaches its licence check.
        assertEquals(-26, dart.call(VOICE, "loadVoice", "Anna").value);
        // The name is given in lower case here and still reaches the licence check.
        assertEquals(-26, dart.call(VOICE, "loadVoice", "paul").value);

        DartSide bare = DartSide.launch(null);
        DartSide.Reply reply = bare.call(VOICE, "initEngine", Map.of("rsVersion", "1.0"));
        assertEquals("error", reply.errorCode);
        // Without rootPath the call answers with the "error" code, and its message names the
        // NullPointerException.
        assertTrue(reply.errorMessage, reply.errorMessage.contains("NullPointerException"));
        // The engine never listed anything: no voice is known to it.
        assertEquals(-115, bare.call(VOICE, "loadVoice", "Anna").value);
    }

    @Test
    public void licenseDownloadIsRefused() throws Exception {
        DartSide dart = launchWithVoices();
        assertEquals(false, dart.call(VOICE, "hasLicensed", null).value);

        DartSide.Reply reply = dart.call(VOICE, "downloadLicense", null);
        // The reply arrives later, so the harness idles for up to 100 rounds until it is answered.
        for (int i = 0; i < 100 && !reply.answered; i++) {
            dart.idle(20);
        }
        // No CD key exists, so the download stops before any request is sent.
        assertEquals("LICENSE_ERROR", reply.errorCode);
        assertEquals("Parameter is NULL.", reply.errorMessage);
        // The failed download leaves the licence state unchanged.
        assertEquals(false, dart.call(VOICE, "hasLicensed", null).value);
    }

    @Test
    public void voiceIsRefusedWithoutLicense() throws Exception {
        DartSide dart = launchWithVoices();
        assertEquals(-26, dart.call(VOICE, "loadVoice", "Anna").value);
        assertTrue(logged("no valid license for voice Anna"));
        // Unloading a voice that never loaded still answers with an empty string.
        assertEquals("", dart.call(VOICE, "unloadVoice", "Anna").value);

        // speak answers at once and reports its failure only in the log, so the loop below polls
        // the log.
        assertEquals("", dart.call(VOICE, "speak", "Hello").value);
        for (int i = 0; i < 100 && !logged("bufferOpen failure"); i++) {
            dart.idle(20);
        }
        assertTrue(logged("speak() : bufferOpen failure - engine not loaded: no valid license for voice Anna"));
        // stop answers normally even though nothing was spoken.
        assertEquals("", dart.call(VOICE, "stop", null).value);
    }

    @Test
    public void speedAndPitchAreKeptForTheNextSpeech() throws Exception {
        DartSide dart = launchWithVoices();
        assertEquals(true, dart.call(VOICE, "setSpeed", 120).value);
        assertEquals(true, dart.call(VOICE, "setPitch", 90).value);
        // Out of the range Options checks: answered, refused by Options, the speed in use kept.
        assertEquals(true, dart.call(VOICE, "setSpeed", 1000).value);
        assertTrue(logged("Out of range. speed 50~400"));

        // Reflection reads the plugin's evbeLio field, then that object's options, to see the
        // values actually kept.
        Options options = (Options) field(field(plugin(dart), "evbeLio"), "options");
        assertEquals(120, options.getSpeed());
        assertEquals(90, options.getPitch());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(DartSide.launch(null).call(VOICE, "sing", null).notImplemented);
    }

    /** The plugin that GeneratedPluginRegistrant added to the app's engine. */
    static EvbeLioPlugin plugin(DartSide dart) throws Exception {
        // The engine's plugin registry keeps its list in a private field named attached, which is
        // read by reflection.
        List<?> plugins = (List<?>) field(dart.activity().getFlutterEngine().getPlugins(), "attached");
        // get() throws if no EvbeLioPlugin is registered.
        return (EvbeLioPlugin) plugins.stream().filter(p -> p instanceof EvbeLioPlugin).findFirst().get();
    }

    static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the runtime class itself are found; an inherited field makes
        // this throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
