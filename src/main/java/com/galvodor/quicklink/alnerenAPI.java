/*
 * Gives the application a front end to ServiceSim. initialize creates and starts the service
 * thread and waits for its handler. It then posts the four callback handlers, INITALIZE and START,
 * in that order. sendCommand, start and stop only post messages, and the service thread handles
 * them in queue order. cleanup posts STOP, CLEANUP and null handlers, waits for the queue to drain
 * and quits the looper. setHandler and sendCommand use mServiceHandler directly, so they need a
 * prior initialize.
 */
package com.galvodor.quicklink;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class alnerenAPI {

    /**
     * Gates start and stop; it is set once initialize has posted its messages, not when the
     * hardware reports ready.
     */
    private      int                   mServiceReady;           // 1 initialized, 0 not initialized
    private      ServiceSim            mService;
    private      Handler               mServiceHandler;           // handler to communicate with sim thread
    private      Handler               mDataHandler;            // handler to pass data from sim thread to UI
    private      Handler               mVideoHandler;            // handler to pass data from sim thread to UI
    private      Handler               mResultHandler;          // UI handler to report send results from from sim thread
    private      Handler               mAlertHandler;           // handler to pass alerts from sim thread to UI

    alnerenAPI(Handler data, Handler video, Handler result, Handler alert) {
        mDataHandler = data;
        mVideoHandler = video;
        mResultHandler = result;
        mAlertHandler = alert;
        mServiceReady = 0;
        mService = null;
    }

    void setHandler(int type, Handler handler) {
        Message msg = mServiceHandler.obtainMessage();
        msg.what = type;
        msg.obj = handler;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * The length goes in arg1, but the service thread sends the whole array.
     */
    void sendCommand(byte[]command, int length) {
        Message msg = mServiceHandler.obtainMessage();

        if (alnerenMessages.EyeOnAir_Platform) {
            msg.what = alnerenMessages.EYEONAIR_SEND_COMMAND;
        }
        else {
            msg.what = alnerenMessages.USB_SEND_COMMAND;
        }
        msg.arg1 = length;
        msg.obj = command;
        mServiceHandler.sendMessage(msg);
    }

    void cleanup() {
        Message cleanup;
        Handler handler;

        // stop runs before mServiceReady is cleared, because it only posts STOP while the flag is
        // 1.
        stop();
        mServiceReady=0;

        if (mServiceHandler != null) {

            handler = mServiceHandler;

            cleanup = handler.obtainMessage();
            cleanup.what = alnerenMessages.CLEANUP;
            // CLEANUP is queued before the handlers are nulled, so its uninitialized alert still
            // reaches the alert handler.
            handler.sendMessage(cleanup);

            setHandler(alnerenMessages.SET_ALERT_HANDLER, null);
            setHandler(alnerenMessages.SET_RESULT_HANDLER, null);
            setHandler(alnerenMessages.SET_VIDEO_HANDLER, null);
            setHandler(alnerenMessages.SET_DATA_HANDLER, null);


            // send a message to the thread looper to cause the queue to drain
            // then wait for the handle to become empty
            cleanup = handler.obtainMessage();
            // No branch of the service handler acts on NO_OP; it only marks the end of the queue,
            // and it is dequeued after every earlier message.
            cleanup.what = alnerenMessages.NO_OP;
            cleanup.obj = null;
            handler.sendMessage(cleanup);

            // Spins until the looper has taken NO_OP, so every message queued before it has been
            // handled.
            while (handler.hasMessages(alnerenMessages.NO_OP)) {
                // wait while the looper handler drains any pending messages
            }
            // Quitting the looper ends Looper.loop, and with it the service thread.
            handler.getLooper().quit();
            mServiceHandler = null;
        }

        mService = null;
    }

    int initialize(Context cx) {
        // One service thread exists per API object until cleanup clears mService; a repeat
        // initialize reuses it.
        if (mService == null) {
            mService = new ServiceSim();
            mServiceHandler = null;
            mService.start();
            mService.WaitTilReady();
        }

        // WaitTilReady returns only after run has created the handler, so this loop normally ends
        // on its first read.
        while (mServiceHandler == null) {
            mServiceHandler = mService.getHandler();
        }

        try {
            // The handlers are posted before INITALIZE, so the ready or error alert it produces
            // reaches mAlertHandler.
            setHandler(alnerenMessages.SET_DATA_HANDLER, mDataHandler);
            setHandler(alnerenMessages.SET_VIDEO_HANDLER, mVideoHandler);
            setHandler(alnerenMessages.SET_RESULT_HANDLER, mResultHandler);
            setHandler(alnerenMessages.SET_ALERT_HANDLER, mAlertHandler);

            Message msg = mServiceHandler.obtainMessage();
            msg.what = alnerenMessages.INITALIZE;
            msg.obj = cx;
            mServiceHandler.sendMessage(msg);
        }

        catch (Exception e) {
            Log.e("alnerenAPI", "Message block exception - " + e);
            return 0;
        }
        mServiceReady = 1;
        // START is queued after INITALIZE, so the service thread handles it only after
        // initialization has finished.
        start(cx);

        return mServiceReady;
    }

    void start(Context cx) {
        if (mServiceReady==1) {
            Message compmsg = mServiceHandler.obtainMessage();
            compmsg.what = alnerenMessages.START;
            compmsg.obj = cx;
            mServiceHandler.sendMessage(compmsg);
        }
    }

    void stop() {
        if (mServiceReady==1) {
            Message compmsg = mServiceHandler.obtainMessage();
            compmsg.what = alnerenMessages.STOP;
            mServiceHandler.sendMessage(compmsg);
        }
    }
}
