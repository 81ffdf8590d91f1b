/*
 * Tests how a received byte stream is split into frames. The helper methods build frames with the
 * frame builder and concatenate the parts into one buffer. Each test then checks, in order, what
 * IsFrameReady and GetFrameData return. One case puts a lone signature byte ahead of a frame; the
 * other puts two frames in one buffer.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class alnerenFrameTest {

    private static final byte[] FIRST = {1, 2, 3, 4};
    private static final byte[] SECOND = {5, 6, 7};

    private static alnerenFrame received(byte[]... parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part, 0, part.length);
        }
        alnerenFrame frame = new alnerenFrame();
        frame.AddBuffer(bytes.toByteArray(), bytes.size());
        return frame;
    }

    private static byte[] framed(byte[] data) {
        // Each frame is built by the same class that parses it, so the tests check that parsing
        // undoes building.
        return new alnerenFrame().NewFrame(data, data.length, 2, 0);
    }

    @Test
    public void aStraySignatureByteBeforeAFrameIsSkipped() {
        alnerenFrame frame = received(new byte[] {alnerenMessages.SIGID1}, framed(FIRST));
        assertEquals(1, frame.IsFrameReady());
        assertArrayEquals(FIRST, frame.GetFrameData());
    }

    @Test
    public void readingAFrameKeepsTheNextOneReceivedWithIt() {
        alnerenFrame frame = received(framed(FIRST), framed(SECOND));
        assertEquals(1, frame.IsFrameReady());
        assertArrayEquals(FIRST, frame.GetFrameData());
        assertEquals(1, frame.IsFrameReady());
        assertArrayEquals(SECOND, frame.GetFrameData());
    }
}
