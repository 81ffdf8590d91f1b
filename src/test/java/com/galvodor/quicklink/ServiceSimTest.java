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
        HandlerThread replies = new HandlerThread("replies");
        replies.start();
        BlockingQueue<Object> statuses = new LinkedBlockingQueue<>();
        Handler result = new Handler(replies.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 207) {
                    statuses.add(msg.obj);
                }
            }
        };
        ServiceSim service = new ServiceSim();
        service.start();
        service.WaitTilReady();
        Handler handler = service.getHandler();
        handler.sendMessage(handler.obtainMessage(3, null));
        handler.sendMessage(handler.obtainMessage(5, null));
        handler.sendMessage(handler.obtainMessage(4, result));
        handler.post(() -> {
            throw new IllegalStateException("handling failed");
        });
        handler.sendMessage(handler.obtainMessage(203, new EtMessage(23L, 0L).GetArray())); // version query
        Object status = statuses.poll(5, TimeUnit.SECONDS);
        handler.getLooper().quit();
        replies.quit();
        assertEquals("Send ok", status);
    }
}
