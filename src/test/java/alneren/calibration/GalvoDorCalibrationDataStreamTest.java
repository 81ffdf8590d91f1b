/*
 * Robolectric tests that drive the calibration calls through the tracker's method channel as Dart
 * would and check the JSON events on the calibration channel. They cover target order for 5 and 9
 * targets, that the loop leaves the main thread free, the legacy loop, recalibration by update,
 * saving and reloading the calibration file, cancelling, and listening without an argument. Each
 * test starts a fresh app and calibration listener. Several steps clear the event list first, so
 * that earlier events cannot satisfy a later wait.
 */
package alneren.calibration;

import static evlero.TrackerApp.CALIBRATION;
import static evlero.TrackerApp.METHODS;
import static evlero.TrackerApp.await;
import static evlero.TrackerApp.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.evlero.CalibrationResult;

import com.galvodor.quicklink.QLCalibrationTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import evlero.EvleRoManager;
import evlero.TrackerApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import launcher.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tracking.CalibrationStatus;

@RunWith(RobolectricTestRunner.class)
public class GalvoDorCalibrationDataStreamTest {
    private DartSide dart;
    /**
     * Raw calibration events collected since the listener was attached. Only calibrate and the
     * update test clear it.
     */
    private List<Object> events;

    @Before
    public void launch() {
        dart = TrackerApp.launch();
        events = TrackerApp.listen(dart, CALIBRATION);
    }

    private List<JsonObject> received() {
        // Converted afresh on each call, so a waiting condition sees the events that arrived since
        // its previous check.
        return events.stream().map(TrackerApp::json).collect(Collectors.toList());
    }

    private static String state(JsonObject event) {
        return event.get("evleRoCalibrationState").getAsString();
    }

    /** Waits for an event of that state and gives the events up to it. */
    private List<JsonObject> until(String state, long ms) {
        // The wait ends only once such an event exists, so the indexOf below never returns -1
        // unless the wait timed out.
        await(dart, () -> received().stream().anyMatch(event -> state.equals(state(event))), ms);
        List<JsonObject> got = received();
        // indexOf finds the first event with the state and drops later ones. For states
        // CALIBRATING, CALIBRATING, GET_RESULTS, CANCELLED it returns 2, and the sublist holds the
        // first three.
        int end = got.stream().map(GalvoDorCalibrationDataStreamTest::state).collect(Collectors.toList()).indexOf(state);
        return got.subList(0, end + 1);
    }

    /** The focus ids of the CALIBRATING events whose target had just been calibrated, in order. */
    private static List<Integer> calibrated(List<JsonObject> got) {
        // Only CALIBRATING events flagged isCurrentTargetCalibrated count, and their focusId
        // values give the order in which targets finished.
        return got.stream().filter(event -> state(event).equals("CALIBRATING")
                        && event.get("isCurrentTargetCalibrated").getAsBoolean())
                .map(event -> event.get("focusId").getAsInt()).collect(Collectors.toList());
    }

    private static List<Integer> ids(JsonArray targets) {
        List<Integer> ids = new ArrayList<>();
        targets.forEach(target -> ids.add(target.getAsJsonObject().get("id").getAsInt()));
        return ids;
    }

    /**
     * upTo(5) gives [0, 1, 2, 3, 4]; a count of zero or less gives an empty list.
     */
    private static List<Integer> upTo(int count) {
        List<Integer> ids = new ArrayList<>();
        for (int id = 0; id < count; id++) {
            ids.add(id);
        }
        return ids;
    }

    private List<JsonObject> calibrate(String start, int count, String loop, long ms) {
        // Clearing first stops a GET_RESULTS from an earlier round from ending the wait at once,
        // such as the 5-target pass before the 9-target one.
        events.clear();
        // Only the start call must be answered. The loop call's answer is not checked, because its
        // outcome arrives as events.
        assertTrue(dart.call(METHODS, start, count).answered);
        dart.call(METHODS, loop, null);
        return until("GET_RESULTS", ms);
    }

    @Test
    public void focusLoopCalibratesFiveAndNineTargets() {
        for (int count : new int[] {5, 9}) {
            List<JsonObject> got = calibrate("startCalibration", count, "startCalibratingEvleRo", 20000);
            // Targets must finish in id order, 0 to count minus 1, none skipped or repeated, and
            // the final GET_RESULTS event must list every target.
            assertEquals(upTo(count), calibrated(got));
            assertEquals(upTo(count), ids(got.get(got.size() - 1).getAsJsonArray("calibrationTargets")));
        }
    }

    @Test
    public void loopLeavesTheMainThreadFree() {
        dart.call(METHODS, "startCalibration", 5);
        dart.call(METHODS, "startCalibratingEvleRo", null);
        // Answered while the first target still takes its 500 ms.
        assertTrue(calibrated(received()).isEmpty());
        // Lets the loop run on to GET_RESULTS before the test ends.
        until("GET_RESULTS", 20000);
    }

    @Test
    public void fixedOrderLoopReachesTheSameEnd() {
        // The legacy start and fixed-order loop get a 40 s limit, twice the focus loop's, and must
        // reach the same calibrated order and target list.
        List<JsonObject> got = calibrate("startLegacyCalibration", 5, "startCalibratingEvleRoOld", 40000);
        assertEquals(upTo(5), calibrated(got));
        assertEquals(upTo(5), ids(got.get(got.size() - 1).getAsJsonArray("calibrationTargets")));
    }

    @Test
    public void updateRecalibratesTheBestTarget() {
        calibrate("startCalibration", 5, "startCalibratingEvleRo", 20000);
        // Scores grow towards the corners: the first corner, target 1, scores best.
        for (String update : new String[] {"updateCalibration", "updateCalibrationOld"}) {
            // Cleared so the previous GET_RESULTS cannot end the wait for this update.
            events.clear();
            dart.call(METHODS, update, null);
            List<JsonObject> got = until("GET_RESULTS", 10000);
            // Target 1 was calibrated before, so it reports as calibrated at each pass.
            assertEquals(Set.of(1), new HashSet<>(calibrated(got)));
            // After an update, all five targets are still listed, not just the recalibrated one.
            assertEquals(upTo(5), ids(got.get(got.size() - 1).getAsJsonArray("calibrationTargets")));
        }
    }

    @Test
    public void saveWritesTheFileThatTheNextStartLoads() {
        calibrate("startCalibration", 5, "startCalibratingEvleRo", 20000);
        dart.call(METHODS, "saveCalibration", null);
        until("CALIBRATED", 10000);
        // The length, then the calibration's bytes: a header and 8 bytes for each of the 5 targets.
        File file = new File(dart.activity().getFilesDir(), "QLCalibration_Avaz_User4.cal");
        assertEquals(8 + 8 + 5 * 8, file.length());

        // Restarting the device must load the saved file. The QL2 log entry shows the load, and
        // the manager must report running afterwards.
        dart.call(METHODS, "stopDevice", null);
        dart.call(METHODS, "startDevice", null);
        await(dart, () -> ShadowLog.getLogsForTag("QL2").stream()
                .anyMatch(log -> log.msg.equals("Loaded Calibration")), 10000);
        await(dart, () -> EvleRoManager.INSTANCE.isRunning(), 10000);
    }

    @Test
    public void cancelSendsCancelledAndNothingFollows() {
        dart.call(METHODS, "startCalibration", 9);
        dart.call(METHODS, "startCalibratingEvleRo", null);
        // Cancels part way, once at least two of the nine targets are done, so the loop is still
        // running.
        await(dart, () -> calibrated(received()).size() >= 2, 10000);
        dart.call(METHODS, "cancelCalibration", null);
        // The idle time lets any event the loop would still send arrive before the states are
        // read.
        dart.idle(1500);
        List<String> states = received().stream().map(GalvoDorCalibrationDataStreamTest::state)
                .collect(Collectors.toList());
        assertEquals("CANCELLED", states.get(states.size() - 1));
        // The first CANCELLED being the last event means it came once, with nothing after it. For
        // states ..., CANCELLED, CALIBRATING, indexOf would be size minus 2 and the assertion
        // would fail.
        assertEquals(states.size() - 1, states.indexOf("CANCELLED"));
    }

    @Test
    public void streamWithoutArgumentListensAndCancels() {
        // Cancels the stream with the argument test, then listens again with no argument.
        dart.cancel(CALIBRATION, "test");
        List<Object> unnamed = dart.listen(CALIBRATION);
        dart.call(METHODS, "cancelCalibration", null);
        await(dart, () -> !unnamed.isEmpty(), 2000);
        dart.cancel(CALIBRATION);
        // The unnamed listener has gone: the next event reaches the new listener alone.
        List<Object> again = TrackerApp.listen(dart, CALIBRATION);
        dart.call(METHODS, "cancelCalibration", null);
        dart.idle(200);
        // A single cancelCalibration must produce one event in the new list after 200 ms, so a
        // size of 1 shows it was delivered there once.
        assertEquals(1, again.size());
    }

    @Test
    public void snapshotsWithTheSameTargetsAreEqual() {
        QLCalibrationTarget target = new QLCalibrationTarget();
        CalibrationResult one = new CalibrationResult(CalibrationStatus.CALIBRATING,
                new QLCalibrationTarget[] {target}, true, 0, 0, new QLCalibrationTarget[] {target});
        CalibrationResult two = new CalibrationResult(CalibrationStatus.CALIBRATING,
                new QLCalibrationTarget[] {target}, true, 0, 0, new QLCalibrationTarget[] {target});
        // The arrays are distinct instances holding the same target, so this passes only if
        // equality goes by array contents, not by array identity.
        assertEquals(one, two);
    }
}
