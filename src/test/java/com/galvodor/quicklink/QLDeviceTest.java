package com.galvodor.quicklink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evlero.EvleRoManager;
import evlero.TrackerApp;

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
            settings.setValue("Device Distance", 55.5);
            assertTrue(device.importSettings(settings));
            QLSettings query = new QLSettings();
            query.add("DeviceDistance");
            query.add("DeviceGainMode");
            query.add("NeverSet");
            assertTrue(device.exportSettings(query));
            QLDouble value = new QLDouble();
            assertTrue(query.getValue("Device Distance", value));
            assertEquals(55.5, value.get(), 0);
            assertTrue(query.getValue("DeviceGainMode", value));
            assertEquals(0.0, value.get(), 0);
            QLString never = new QLString();
            assertTrue(query.getValue("NeverSet", never));
            assertEquals("", never.get());

            QLIndicatorMode mode = new QLIndicatorMode();
            QLColor color = new QLColor();
            assertTrue(device.setIndicator(new QLIndicatorType(), mode, color));
            assertTrue(device.getIndicator(new QLIndicatorType(), mode, color));

            QLFloat horizontal = new QLFloat();
            QLFloat vertical = new QLFloat();
            assertFalse(device.calibrateEyeRadius(0.0, horizontal, vertical));
            assertEquals(QLError.INPUT_INVALID, device.getLastError().get());
            assertTrue(device.calibrateEyeRadius(5.0, horizontal, vertical));
            assertEquals(4.0f, horizontal.get(), 0);
            assertEquals(3.5f, vertical.get(), 0);
        }
    }
}
