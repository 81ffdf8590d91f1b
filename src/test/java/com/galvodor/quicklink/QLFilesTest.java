/*
 * Tests saving and loading QLSettings and QLCalibration over file channels. Settings keep each
 * value's type and match keys regardless of spaces. A calibration file is an 8-byte length
 * followed by that many bytes. A bad length loads nothing, sets FILE_IO and leaves the channel
 * where it was.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QLFilesTest {
    /**
     * TemporaryFolder gives each test fresh files and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileChannel open(File file) throws IOException {
        // Read-write channel starting at position 0.
        return new RandomAccessFile(file, "rw").getChannel();
    }

    private File write(long length, byte... data) throws IOException {
        File file = folder.newFile();
        // ByteBuffer writes the length as a big-endian long. The length may disagree with the
        // data, so malformed files can be built.
        Files.write(file.toPath(), ByteBuffer.allocate(8 + data.length).putLong(length).put(data).array());
        return file;
    }

    @Test
    public void settingsKeepTypedValuesAndComeBackFromAFile() throws IOException {
        QLSettings settings = new QLSettings();
        settings.setValue("Device Gain Value", 2.5);
        // The key has leading and trailing spaces, and it is later read as "Device Calibrate
        // Enabled".
        settings.setValue(" DeviceCalibrateEnabled ", true);
        settings.setValue("DeviceDistance", 60);
        File file = folder.newFile();
        try (FileChannel out = open(file)) {
            // save returns how many bytes it wrote.
            assertTrue(settings.save(out) > 0);
        }

        QLSettings loaded = new QLSettings();
        try (FileChannel in = open(file)) {
            // load returns the bytes it read, here the whole file.
            assertEquals(file.length(), loaded.load(in));
        }
        assertEquals(3, loaded.size());
        QLDouble gain = new QLDouble();
        // Written as "Device Gain Value", the key is found without spaces.
        assertTrue(loaded.getValue("DeviceGainValue", gain));
        assertEquals(2.5, gain.get(), 0);
        QLBoolean enabled = new QLBoolean();
        assertTrue(loaded.getValue("Device Calibrate Enabled", enabled));
        assertTrue(enabled.get());
        QLInt distance = new QLInt();
        assertTrue(loaded.getValue("DeviceDistance", distance));
        assertEquals(60, distance.get());
        // A missing key gives false.
        assertFalse(loaded.getValue("DeviceLensFocalLength", new QLString()));
    }

    @Test
    public void calibrationSavesItsLengthThenItsBytesAndLoadsThemBack() throws IOException {
        byte[] data = {1, 2, 3, 4, 5};
        File file = write(data.length, data);
        QLCalibration calibration = new QLCalibration();
        try (FileChannel in = open(file)) {
            // 8 length bytes + 5 data bytes = 13.
            assertEquals(13, calibration.load(in));
        }
        assertArrayEquals(data, calibration.getCalibrationData());

        File saved = folder.newFile();
        try (FileChannel out = open(saved)) {
            assertEquals(13, calibration.save(out));
        }
        // Saving writes back the same bytes that were loaded.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void calibrationRefusesAShortOrNegativeLength() throws IOException {
        // A length of 6 with only 2 bytes; a negative length; and an empty file with no length at
        // all.
        File[] bad = {write(6, (byte) 1, (byte) 2), write(-1, (byte) 1), folder.newFile()};
        for (File file : bad) {
            QLCalibration calibration = new QLCalibration();
            try (FileChannel in = open(file)) {
                assertEquals(0, calibration.load(in));
                assertEquals(QLError.FILE_IO, calibration.getLastError().get());
                // The channel is left where it was, ready to be read again.
                assertEquals(0, in.position());
            }
            // A failed load leaves no calibration data.
            assertEquals(null, calibration.getCalibrationData());
        }
    }
}
