/*
 * Tests EyeOnAirCommand's error answers. send builds a message, round-trips it through bytes as if
 * it came off the wire, and runs the command. It then reads the first long of the result data that
 * the command posts to a main-looper handler.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvodor.etclientapi.ETCalibrateApi;
import com.galvodor.etclientapi.ETCalibrationTarget;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeOnAirCommandTest {

    /** Sends the command and returns the error code that leads its response. */
    private static long send(EyeOnAirCommand command, long id, long... data) {
        // One-element array so the anonymous handler can hand the response bytes out.
        byte[][] response = new byte[1][];
        command.SetResultHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only result-data messages are kept; any other message is ignored.
                if (msg.what == alnerenMessages.EYEONAIR_SEND_RESULT_DATA) {
                    response[0] = (byte[]) msg.obj;
                }
            }
        });
        // Built with the id and the number of data longs, then filled in order.
        EtMessage msg = new EtMessage(id, data.length);
        for (long d : data) {
            msg.SetDataLong(d);
        }
        // Serialising the message and parsing it back gives the command a message built from
        // bytes.
        command.Send(new EtMessage(ByteBuffer.wrap(msg.GetArray())));
        // The result is posted to the main looper, so it must be idled before response[0] is set.
        shadowOf(Looper.getMainLooper()).idle();
        return new EtMessage(ByteBuffer.wrap(response[0])).GetDataLong();
    }

    @Test
    public void calibrationBeforeDeviceSetupAnswersAnError() {
        EyeOnAirCommand command = new EyeOnAirCommand(null, new ETClient());
        // Calibration is refused with -1 before any device start.
        assertEquals(-1, send(command, EtMessage.QL_MESSAGE_ID_CALIBRATION_INITIALIZE, 0)); // initialize a 5-point calibration
    }

    @Test
    public void targetQueryWithNoTargetsAnswersAnError() {
        // As the tracker's library answers before a calibration is initialized.
        ETCalibrateApi noTargets = new ETCalibrateApi() {
            @Override
            public ETCalibrationTarget[] getTargets() {
                return null;
            }
        };
        EyeOnAirCommand command = new EyeOnAirCommand(null, new ETClient() {
            // startTracker is overridden to do nothing.
            @Override
            public void startTracker() {
            }

            @Override
            public ETCalibrateApi getCalibrateApi() {
                return noTargets;
            }
        });
        // Device start answers 0, so the -1 below comes from the missing targets alone.
        assertEquals(0, send(command, EtMessage.QL_MESSAGE_ID_DEVICE_START)); // device setup
        assertEquals(-1, send(command, EtMessage.QL_MESSAGE_ID_CALIBRATION_GETTARGETS));
    }
}
