/*
 * Tests QLDevice on a launched tracker app. It reads the device from EvleRoManager and holds the
 * device's lock while querying, so the gaze stream cannot change its last error. The first test
 * covers info, settings, indicator and eye-radius calls. The second pushes frames into the
 * device's video handler and checks that a frame already returned keeps its image data.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import evlero.EvleRoManager;
import evlero.TrackerApp;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QLDeviceTest {

    @Test
    public void deviceAnswersItsCallersQueries() {
        TrackerApp.launch();
        QLDevice device = EvleRoManager.INSTANCE.getDevice();
        // The gaze stream polls the same device; holding it keeps the last error ours.
        synchronized (device) {
            QLDeviceInfo info = device.getInfo();
            // The device sends "EyeOn-12WC" and "MTK0002111251802540".
            assertEquals("EyeOn-12WC", info.modelName);
            assertEquals("MTK0002111251802540", info.serialNumber);

            QLSettings settings = new QLSettings();
            // The key is set with a space but queried as "DeviceDistance" below, and both
            // spellings find it.
            settings.setValue("Device Distance", 55.5);
            assertTrue(device.importSettings(settings));
            QLSettings query = new QLSettings();
            query.add("DeviceDistance");
            query.add("DeviceGainMode");
            query.add("NeverSet");
            // Export fills each queried key, including ones never set.
            assertTrue(device.exportSettings(query));
            QLDouble value = new QLDouble();
            assertTrue(query.getValue("Device Distance", value));
            assertEquals(55.5, value.get(), 0);
            assertTrue(query.getValue("DeviceGainMode", value));
            // The same QLDouble is reused; an unset gain mode reads 0.0.
            assertEquals(0.0, value.get(), 0);
            QLString never = new QLString();
            assertTrue(query.getValue("NeverSet", never));
            // A key unknown to the device still exports, as an empty string.
            assertEquals("", never.get());

            QLIndicatorMode mode = new QLIndicatorMode();
            QLColor color = new QLColor();
            assertTrue(device.setIndicator(new QLIndicatorType(), mode, color));
            // Setting and reading the indicator both succeed with default mode and color.
            assertTrue(device.getIndicator(new QLIndicatorType(), mode, color));

            QLFloat horizontal = new QLFloat();
            QLFloat vertical = new QLFloat();
            assertFalse(device.calibrateEyeRadius(0.0, horizontal, vertical));
            // A radius of 0.0 is refused and recorded as INPUT_INVALID.
            assertEquals(QLError.INPUT_INVALID, device.getLastError().get());
            assertTrue(device.calibrateEyeRadius(5.0, horizontal, vertical));
            // A radius of 5.0 yields 4.0 horizontal and 3.5 vertical.
            assertEquals(4.0f, horizontal.get(), 0);
            assertEquals(3.5f, vertical.get(), 0);
        }
    }

    /** Hands a ready-made frame (what 201) to the handler and waits until it is handled. */
    private static void deliver(Handler handler, QLFrameData frame) throws InterruptedException {
        handler.obtainMessage(alnerenMessages.EYEONAIR_FRAME_DATA, frame).sendToTarget();
        CountDownLatch handled = new CountDownLatch(1);
        // Posted after the frame, the countdown runs only once the frame message has been handled,
        // because a handler runs its queue in order.
        handler.post(handled::countDown);
        // The test fails if the frame is not handled within two seconds.
        assertTrue(handled.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void aFrameFromGetFrameKeepsItsImageDataWhenNewerReadyFramesArrive() throws Exception {
        TrackerApp.launch();
        QLDevice device = EvleRoManager.INSTANCE.getDevice();
        // The video handler is private to the device interface and is read by reflection.
        Field video = alnerenAPI.class.getDeclaredField("mVideoHandler");
        video.setAccessible(true);
        Handler handler = (Handler) video.get(QLDevice.getAlnerenDeviceInterface(device));
        synchronized (device) {
            // Stopped, the device streams no frames of its own.
            assertTrue(device.stop());
            QLFrameData sent = new QLFrameData();
            sent.imageData.frameNumber = 7;
            deliver(handler, sent);
            QLFrameData frame = device.getFrame(1000);
            // getFrame returns the delivered frame object itself.
            assertSame(sent, frame);
            deliver(handler, new QLFrameData());
            assertNotNull(frame.imageData);
            // A newer frame does not clear or change the image data of the frame already returned.
            assertEquals(7, frame.imageData.frameNumber);
        }
    }
}
