package com.galvodor.quicklink;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class alnerenAPITest {

    @Test
    public void startAfterStopStartsTheServiceAgain() throws Exception {
        QLDevice.cleanup(); // the service's command object is shared: no other device may use it meanwhile
        Context context = RuntimeEnvironment.getApplication();
        alnerenAPI api = new alnerenAPI(null, null, null, null);
        api.initialize(context);
        // The service handler is private, so it is reached by reflection to inspect its queue.
        Field field = alnerenAPI.class.getDeclaredField("mServiceHandler");
        field.setAccessible(true);
        Handler service = (Handler) field.get(api);
        // Holds the service thread once it has handled the initialization, so what stop and start
        // queue stays in the queue.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        service.post(() -> {
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
            }
        });
        // Until the blocking runnable runs, stop and start could be handled as soon as they are
        // queued, and hasMessages would find nothing.
        assertTrue(held.await(5, TimeUnit.SECONDS));
        api.stop();
        api.start(context);
        // This is read while the service thread is still held, before the release lets it handle
        // START.
        boolean startQueued = service.hasMessages(alnerenMessages.START);
        release.countDown();
        // The assertion comes after the release and cleanup, so a failure still frees the held
        // thread.
        api.cleanup();
        assertTrue(startQueued);
    }
}
