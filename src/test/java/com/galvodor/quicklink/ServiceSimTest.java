/*
 * Checks that the simulated service keeps handling messages after one of its queued tasks throws.
 * The test sets the service's handler routes, posts a task that throws, and then sends a command.
 * The send status is expected on a separate reply thread. Statuses move between threads through a
 * blocking queue, and the test waits at most five seconds for one.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceSimTest {

    @Test
    public void messagesAfterOneThatThrowsAreStillHandled() throws Exception {
        QLDevice.cleanup(); // the service's command object is shared: no other device may use it meanwhile
        // The result handler runs on its own looper thread, so a status reaches the test through
        // the queue rather than on the service thread.
        HandlerThread replies = new HandlerThread("replies");
        replies.start();
        BlockingQueue<Object> statuses = new LinkedBlockingQueue<>();
        Handler result = new Handler(replies.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == alnerenMessages.EYEONAIR_SEND_RESULT_STAT) {
                    statuses.add(msg.obj);
                }
            }
        };
        ServiceSim service = new ServiceSim();
        service.start();
        service.WaitTilReady();
        Handler handler = service.getHandler();
        // Only the result route gets a real handler, because only the send status is checked.
        handler.sendMessage(handler.obtainMessage(alnerenMessages.SET_DATA_HANDLER, null));
        handler.sendMessage(handler.obtainMessage(alnerenMessages.SET_VIDEO_HANDLER, null));
        handler.sendMessage(handler.obtainMessage(alnerenMessages.SET_RESULT_HANDLER, result));
        // This task is posted ahead of the command, so the command is handled only after it has
        // thrown on the service thread. If that thread died, the poll would return null after five
        // seconds and the equality check would fail.
        handler.post(() -> {
            throw new IllegalStateException("handling failed");
        });
        handler.sendMessage(handler.obtainMessage(alnerenMessages.EYEONAIR_SEND_COMMAND, new EtMessage(EtMessage.QL_MESSAGE_ID_GET_APPLICATION_INFO, 0L).GetArray())); // version query
        Object status = statuses.poll(5, TimeUnit.SECONDS);
        // Both loopers are quit before the assertion, so their threads end even when it fails.
        handler.getLooper().quit();
        replies.quit();
        assertEquals("Send ok", status);
    }
}
