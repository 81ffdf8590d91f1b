package evlero;

import static org.junit.Assert.assertTrue;

import com.galvodor.quicklink.QLDevice;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.function.BooleanSupplier;

import launcher.DartSide;

/**
 * The app as launched with a tracker of its own: the device that an earlier test of this JVM left is
 * cleaned up first, so this launch enumerates, initialises and starts a new one.
 */
public final class TrackerApp {
    public static final String METHODS = "com.avaz.belrinex/eyeTrackerMethodChannel";
    public static final String GAZE = "com.avaz.belrinex/eyeTrackerGazeEvents";
    public static final String CALIBRATION = "com.avaz.belrinex/eyeTrackerCalibrationEvents";

    private TrackerApp() {
    }

    /** Launches the app and waits until its device runs (a frame came back after the start). */
    public static DartSide launch() {
        QLDevice.cleanup();
        DartSide dart = DartSide.launch(null);
        // The wait lasts up to 20 seconds, checked every 20 ms by await.
        await(dart, () -> EvleRoManager.INSTANCE.isRunning(), 20000);
        return dart;
    }

    /** Listens as the app's Dart side does: the tracker's stream handlers key listeners by the argument. */
    public static List<Object> listen(DartSide dart, String channel) {
        return dart.listen(channel, "test", null);
    }

    public static void await(DartSide dart, BooleanSupplier done, long ms) {
        // The deadline is in wall-clock milliseconds; the check before each idle fails the test
        // once it has passed.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass idles the Dart side 20 ms, so the condition can change between checks.
            dart.idle(20);
        }
    }

    public static JsonObject json(Object event) {
        // Events are expected to be JSON strings; any other event fails the cast.
        return JsonParser.parseString((String) event).getAsJsonObject();
    }
}
