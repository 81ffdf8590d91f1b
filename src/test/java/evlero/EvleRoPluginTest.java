/*
 * Tests the eye tracker plugin end to end through TrackerApp, which launches the app on a fresh
 * device and waits until it runs. The checks cover the order of the startup log lines, the
 * imported settings, and gaze frames arriving as JSON on the event channel. They also cover
 * stopping and restarting through method calls, listening without an argument, and the answer to
 * an unknown method. The device is reached through EvleRoManager.INSTANCE, and the gaze test
 * leaves it running when it ends.
 */
package evlero;

import static evlero.TrackerApp.GAZE;
import static evlero.TrackerApp.METHODS;
import static evlero.TrackerApp.await;
import static evlero.TrackerApp.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvodor.quicklink.QLDevice;
import com.galvodor.quicklink.QLDeviceStatus;
import com.galvodor.quicklink.QLDouble;
import com.galvodor.quicklink.QLSettings;
import com.google.gson.JsonObject;

import config.DeviceSettings;

import java.util.List;
import java.util.stream.Collectors;

import launcher.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvleRoPluginTest {

    /**
     * Collects the message text of every captured line with this tag, in logging order.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void deviceComesUpWithTheSettingsImported() {
        TrackerApp.launch();
        List<String> steps = logs("QL2 ");
        // lastIndexOf means even the latest Initialized line must come before Device Started, and
        // the whole list is printed on failure.
        assertTrue(steps.toString(), steps.contains("Initialized")
                && steps.lastIndexOf("Initialized") < steps.indexOf("Device Started"));
        QLDevice device = EvleRoManager.INSTANCE.getDevice();
        assertEquals(QLDeviceStatus.STARTED, device.getStatus().get());

        // exportSettings fills in values for the names already in the list, so the names are added
        // before the call.
        QLSettings imported = new QLSettings();
        String[] names = {"DeviceDownsampleScaleFactor", "DeviceGazePointFilterMode",
                "DeviceGazePointFilterValue", "DeviceGainMode", "DeviceGainValue"};
        for (String name : names) {
            imported.add(name);
        }
        assertTrue(device.exportSettings(imported));
        DeviceSettings settings = DeviceSettings.INSTANCE;
        // The expected values come from DeviceSettings, in the same order as names.
        double[] expected = {settings.getDownsampleScaleFactor(), settings.getGazePointFilterMode(),
                settings.getGazePointFilterValue(), settings.getGainMode(), settings.getGainValue()};
        for (int i = 0; i < names.length; i++) {
            QLDouble value = new QLDouble();
            assertTrue(names[i], imported.getValue(names[i], value));
            // A delta of 0 requires each value to match exactly.
            assertEquals(names[i], expected[i], value.get(), 0);
        }
        // No calibration was saved: the start looked for one and went on without it.
        assertTrue(logs("QL2").stream().anyMatch(log ->
                log.startsWith("Error loading calibration java.io.FileNotFoundException")));
    }

    @Test
    public void gazeFramesArriveAsJsonUntilTheDeviceStops() {
        DartSide dart = TrackerApp.launch();
        List<Object> frames = TrackerApp.listen(dart, GAZE);
        // The test waits for three frames so that the frame numbers of the first and last can be
        // compared.
        await(dart, () -> frames.size() >= 3, 10000);
        JsonObject first = json(frames.get(0));
        JsonObject last = json(frames.get(frames.size() - 1));
        assertTrue(last.get("frameNumber").getAsInt() > first.get("frameNumber").getAsInt());
        assertEquals("ACTIVE", first.get("evleRoState").getAsString());
        assertTrue(first.getAsJsonObject("leftEye").get("found").getAsBoolean());
        assertTrue(first.getAsJsonObject("rightEye").get("found").getAsBoolean());
        JsonObject gaze = first.getAsJsonObject("weightedGazePoint");
        assertTrue(gaze.get("valid").getAsBoolean());
        assertEquals(0.5, gaze.get("x").getAsDouble(), 0);
        assertEquals(640, first.get("imageWidth").getAsInt());
        assertEquals(480, first.get("imageHeight").getAsInt());
        assertEquals(60.0, first.get("distance").getAsDouble(), 0);

        // answered only shows that a reply came back; the frame counts below show that the stop
        // took effect.
        assertTrue(dart.call(METHODS, "stopDevice", null).answered);
        // The first idle lets frames already in flight arrive, and the count taken after it must
        // not change over the next 500 ms.
        dart.idle(300);
        int stopped = frames.size();
        dart.idle(500);
        assertEquals(stopped, frames.size());

        // Started again, the frames come back (and the device is left running for the next test).
        dart.call(METHODS, "startDevice", null);
        // isRunning is checked as well, so the device is known to be running when the test
        // returns.
        await(dart, () -> frames.size() > stopped && EvleRoManager.INSTANCE.isRunning(), 10000);
    }

    @Test
    public void gazeFramesArriveWithoutListenArgument() {
        DartSide dart = TrackerApp.launch();
        // Unlike TrackerApp.listen, this passes no argument, and frames must still arrive.
        List<Object> frames = dart.listen(GAZE);
        await(dart, () -> !frames.isEmpty(), 5000);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // There is no launch through TrackerApp, since answering an unknown method needs no
        // running device.
        assertTrue(DartSide.launch(null).call(METHODS, "calibrateEverything", null).notImplemented);
    }
}
