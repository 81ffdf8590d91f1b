package com.galvodor.quicklink;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ReadPipeTest {

    @Test
    public void cleanupStopsAReaderThatHasNotSeenTheCancelWhenTheWaitEnds() throws InterruptedException {
        // The overrides do nothing, so the thread's only work is checking its stop flag, and
        // cleanup alone has to end it.
        ReadPipe pipe = new ReadPipe("reader") {
            @Override
            protected void FilterFrame(alnerenFrame frame) {
            }

            @Override
            protected void ExceptionHandler(Exception ex) {
            }

            @Override
            protected void ReceiveFrame() {
            }
        };
        pipe.start();
        // An interrupted cleanup ends its wait at once, as a timed-out one does, while the reader
        // is still idling between its checks of the flag.
        Thread.currentThread().interrupt();
        pipe.cleanup();
        // The two-second bound makes a reader that never stops fail the assertion instead of
        // hanging the run.
        pipe.join(2000);
        assertFalse(pipe.isAlive());
    }
}
