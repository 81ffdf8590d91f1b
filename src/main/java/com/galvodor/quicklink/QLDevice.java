package com.galvodor.quicklink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * A QuickLink 2 hardware device.
 *
 */
public class QLDevice {

    /**
     * Device list, created once by enumerate and cleared by cleanup. Static fields below are
     * shared by all devices.
     */
    private static volatile QLDevice[]   m_deviceList       = null;
    /**
     * Cached result of getInfo, shared by all devices.
     */
    private static QLDeviceInfo m_deviceInfo                = null;                            //  Device information.
    private static QLError      m_lastError                 = null;                            //  Last error code.
    private static     Object              m_deviceListSyncObject      = new Object ();    //  Synchronization object for device list.
    private static     Object              m_nullPixelBufferSyncObject = new Object ();    //  Synchronization object for null pixel buffer.
    private static SoftReference<ByteBuffer> m_softNullPixelBuffer     = null;             //  Soft reference to 0-filled pixel buffer for quick use.
    private static Context m_appContext = null;                                            //  Application context data member. Holds app context.
    private static Handler m_externalStatusHandler = null;                                    //  Handler data member. Used to send messages to app-land.
    private static RunnableThread m_runnableThread = new RunnableThread();

    private QLCalibration       m_linkedCalibration         = null;             //  Linked calibration object.
    private boolean             m_usbReady                  = false;            //  USB connected and ready.
    private boolean             m_eyeonairReady             = false;            //  EyeOnAir connected and ready.

    private volatile QLBufferObj m_eyeonairResult           = null;             //EyeOnAir Device buffer result - temporary data holding. Used by EyeOnAir Send
    private volatile String     m_lastEyeOnAirError         = null;		        //  EyeOnAir last error data member, allows detection of EyeOnAir errors.
    private volatile QLBufferObj m_usbResult                = null;             //USB Device buffer result - temporary data holding. Used by USB Send
    /**
     * Holds at most the newest data frame, read by getFrame.
     */
    private BlockingDeque<QLFrameData> m_dataPipeBuffer     = null;             //  Data buffer (holds meta data and image).
    /**
     * Holds at most the newest video frame, with its image.
     */
    private Deque<QLFrameData>  m_videoPipeBuffer           = null;             //  Video buffer (holds latest video-only frame).
    private volatile String     m_lastUSBError              = null;		        //  USB last error data member, allows detection of USB errors.

    //  Handler thread and handlers.
    //
    private     alnerenAPI         m_alnerenDeviceInterface    = null;
    private DeviceHandlerThread m_handlerThread             = null;             //  Handler thread to process device information messages for this device.
    private QLDeviceStatus m_deviceStatus                   = null;             //  Device status.

    private static class USBSend extends Thread {

        private QLDevice m_device;
        Handler m_handler;
        private QLBufferObj m_bufObj;
        private QLError m_sendResult;
        private volatile int m_usbSent;
        private volatile Looper m_looper;

        public  USBSend(QLDevice device)
        {
            this.m_device = device;
            if(this.m_device != null)
            {
                QLDevice.setUsbResult(this.m_device, null);     //  Initialize with null.
            }
            this.m_sendResult = new QLError();
            this.m_usbSent = 0;
        }

        /**
         * Sends one command and waits for its reply, using one budget of about maxTime
         * milliseconds counted in 1 ms sleeps. The budget is shared by both waits: first until
         * run() has handed the command to the interface, then until the reply arrives. Sleep time
         * is counted, not wall time, so the real wait can be longer. Returns 4 for no device and 3
         * for timeout or any status other than "Send ok". On 0 the reply is left in the device's
         * USB result.
         */
        public QLError SendToDevice(byte [] buffer, int bufferLength, int maxTime)
        {
            if(this.m_device == null)
            {
                return (new QLError(QLError.INTERNAL));
            }
            this.m_bufObj = new QLBufferObj();      //  Create new send buffer.
            this.m_bufObj.Buffer = buffer;      //  Latch buffer.
            this.m_bufObj.BufferLength = bufferLength;       //  Latch buffer length.
            this.m_bufObj.TimeoutVal = maxTime;              //  Latch timeout value.
            this.m_sendResult.set(0);       //  Initialize result.

            // The result is cleared before the thread starts, so a buffer left by an earlier send
            // is never taken as this reply.
            QLDevice.setUsbResult(this.m_device, null);     //  Initialize with null.
            this.m_looper = null;                             //  Initialize Looper to null.
            this.m_usbSent = 0;
            start ();       //  Start thread.

            //  Wait for Looper to send.
            //
            int waitVal = 0;
            while (waitVal < this.m_bufObj.TimeoutVal && this.m_usbSent == 0) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
                waitVal += 1;
            }
            // The thread never reached the send within the budget. Its looper is quit once it has
            // been created, so the thread is not left running.
            if (waitVal >= this.m_bufObj.TimeoutVal) {     //  Send Timeout?
                synchronized (this) {
                    while (this.m_looper == null) {
                        try {
                            wait();
                        } catch (Exception e) {
                        }
                    }
                }
                this.m_looper.quit();      //  Quit threaded looper.
                return (new QLError(QLError.DEVICE_IO_TIMEOUT));     //  Yes, return timeout.
            }

            //  Wait for Return Buffer.
            //
            while (waitVal < this.m_bufObj.TimeoutVal) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
                waitVal += 1;
                // Nothing is read until a status text has arrived. run() clears it to "" before
                // sending, so only status from this send counts.
                if (QLDevice.getLastUSBError(this.m_device).isEmpty() == false) {        // check if any Callback from USB
                    if (QLDevice.getLastUSBError(this.m_device).equals ("Send ok") == true) {
                        // After "Send ok" the reply buffer may still follow in a separate message,
                        // so the wait continues within whatever is left of the budget.
                        while (waitVal < this.m_bufObj.TimeoutVal) {
                            if (QLDevice.getUsbResult(this.m_device) != null) {
                                this.m_sendResult.set(0);
                                this.m_looper.quit();      //  Quit threaded looper.
                                return (this.m_sendResult);
                            }
                            try {
                                Thread.sleep(1);
                            } catch (Exception e) {
                            }
                            waitVal += 1;
                        }
                    }
                    // Any status other than "Send ok", or no buffer within the budget, is reported
                    // as timeout code 3.
                    this.m_sendResult.set(QLError.DEVICE_IO_TIMEOUT);
                    this.m_looper.quit();      //  Quit threaded looper.
                    return (this.m_sendResult);
                }
            }
                this.m_sendResult.set(QLError.DEVICE_IO_TIMEOUT);
                if(this.m_looper != null) {
                    this.m_looper.quit();      //  Quit threaded looper.
                }
                return (this.m_sendResult);
            }

        @Override
        @SuppressLint("HandlerLeak")
        public void run() {
            super.run();

            //  Create looper.
            //
            Looper.prepare();
            if (this.m_device != null)
            {
                this.m_handler = new QLDevice.USBSend.ThreadHandler(this.m_device);

                //  Handlers setup.
                //
                synchronized (this) {
                    // The looper is published under the lock so that SendToDevice can quit it.
                    // SendToDevice waits on this notify when its budget ran out first.
                    this.m_looper = Looper.myLooper();
                    notifyAll();
                }

                /* Send message to the device */
                QLDevice.getAlnerenDeviceInterface(this.m_device).setHandler (alnerenMessages.SET_RESULT_HANDLER, this.m_handler);
                // The status is cleared before sending, never after, or a quick "Send ok" could be
                // wiped out and the wait would time out.
                QLDevice.setLastUSBError(this.m_device, "");
                QLDevice.getAlnerenDeviceInterface(this.m_device).sendCommand(this.m_bufObj.Buffer, this.m_bufObj.BufferLength);

                // Set only after sendCommand returns. This releases the first wait loop in
                // SendToDevice.
                this.m_usbSent = 1;
            }

            //  Start looping.
            //

            Looper.loop();
        }

        private static class ThreadHandler extends Handler {

            private QLDevice m_device;

            private ThreadHandler (QLDevice device) {
                this.m_device = device;
            }

            /**
             * What 17 carries the send status text, and what 18 carries the reply bytes with their
             * length in arg1. What 0 is the empty message used to drain the queue.
             */
            @Override
            public void handleMessage(Message msg) {
                if (this.m_device == null) {
                    return;
                }

                switch (msg.what) {
                    case alnerenMessages.NO_OP:
                        break;

                    case alnerenMessages.USB_SEND_RESULT_STAT:        // send status text
                        QLDevice.setLastUSBError(this.m_device, ((String) msg.obj));
                        break;

                    case alnerenMessages.USB_SEND_RESULT_DATA:        // returned message buffer
                        QLBufferObj usbResult = new QLBufferObj();      // allocate new buffer object
                        usbResult.Buffer = (byte [])msg.obj;  // latch message buffer
                        usbResult.BufferLength = msg.arg1;
                        QLDevice.setUsbResult(this.m_device, usbResult);      // published filled, as SendToDevice takes it once non-null
                        break;
                }
            }
        }
    };

    private static class EyeOnAirSend extends Thread {

        private QLDevice m_device;
        Handler m_handler;
        private QLBufferObj m_bufObj;
        private QLError m_sendResult;
        private volatile int m_eyeonairSent;
        private volatile Looper m_looper;

        public  EyeOnAirSend(QLDevice device)
        {
            this.m_device = device;
            if(this.m_device != null)
            {
                QLDevice.setEyeOnAirResult(this.m_device, null);     //  Initialize with null.
            }
            this.m_sendResult = new QLError();
            this.m_eyeonairSent = 0;
        }

        /**
         * Same protocol as the USB send, but status and reply use what 207 and 208, and the result
         * is kept in the EyeOnAir fields.
         */
        public QLError SendToDevice(byte [] buffer, int bufferLength, int maxTime)
        {
            if(this.m_device == null)
            {
                return (new QLError(QLError.INTERNAL));
            }
            this.m_bufObj = new QLBufferObj();      //  Create new send buffer.
            this.m_bufObj.Buffer = buffer;      //  Latch buffer.
            this.m_bufObj.BufferLength = bufferLength;       //  Latch buffer length.
            this.m_bufObj.TimeoutVal = maxTime;              //  Latch timeout value.
            this.m_sendResult.set(0);       //  Initialize result.

            // The USB result is cleared here, while the reply is read from the EyeOnAir result.
            // That result is cleared only in the constructor.
            QLDevice.setUsbResult(this.m_device, null);     //  Initialize with null.
            this.m_looper = null;                             //  Initialize Looper to null.
            this.m_eyeonairSent = 0;
            start ();       //  Start thread.

            //  Wait for Looper to send.
            //
            int waitVal = 0;
            while (waitVal < this.m_bufObj.TimeoutVal && this.m_eyeonairSent == 0) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
                waitVal += 1;
            }
            if (waitVal >= this.m_bufObj.TimeoutVal) {     //  Send Timeout?
                synchronized (this) {
                    while (this.m_looper == null) {
                        try {
                            wait();
                        } catch (Exception e) {
                        }
                    }
                }
                this.m_looper.quit();      //  Quit threaded looper.
                return (new QLError(QLError.DEVICE_IO_TIMEOUT));     //  Yes, return timeout.
            }

            //  Wait for Return Buffer.
            //
            while (waitVal < this.m_bufObj.TimeoutVal) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
                waitVal += 1;
                if (QLDevice.getLastEyeOnAirError(this.m_device).isEmpty() == false) {
                    if (QLDevice.getLastEyeOnAirError(this.m_device).equals ("Send ok") == true) {
                        while (waitVal < this.m_bufObj.TimeoutVal) {
                            if (QLDevice.getEyeOnAirResult(this.m_device) != null) {
                                this.m_sendResult.set(0);
                                this.m_looper.quit();      //  Quit threaded looper.
                                return (this.m_sendResult);
                            }
                            try {
                                Thread.sleep(1);
                            } catch (Exception e) {
                            }
                            waitVal += 1;
                        }
                    }
                    this.m_sendResult.set(QLError.DEVICE_IO_TIMEOUT);
                    this.m_looper.quit();      //  Quit threaded looper.
                    return (this.m_sendResult);
                }
            }
            this.m_sendResult.set(QLError.DEVICE_IO_TIMEOUT);
            if(this.m_looper != null) {
                this.m_looper.quit();      //  Quit threaded looper.
            }
            return (this.m_sendResult);
        }

        @Override
        @SuppressLint("HandlerLeak")
        public void run() {
            super.run();

            //  Create looper.
            //
            Looper.prepare();
            if (this.m_device != null) {
                this.m_handler = new QLDevice.EyeOnAirSend.ThreadHandler(this.m_device);

                //  Handlers setup.
                //
                synchronized (this) {
                    this.m_looper = Looper.myLooper();
                    notifyAll();
                }

                /* Send message to the device */
                QLDevice.getAlnerenDeviceInterface(this.m_device).setHandler(alnerenMessages.SET_RESULT_HANDLER, this.m_handler);
                // The status is cleared before sending, so only status from this command is seen
                // by SendToDevice.
                QLDevice.setLastEyeOnAirError(this.m_device, "");
                QLDevice.getAlnerenDeviceInterface(this.m_device).sendCommand(this.m_bufObj.Buffer, this.m_bufObj.BufferLength);
                this.m_eyeonairSent = 1;
            }
                //  Start looping.
                //
                Looper.loop();
            }

            private static class ThreadHandler extends Handler {

                private QLDevice m_device;

                private ThreadHandler (QLDevice device) {
                    this.m_device = device;
                }

                @Override
                public void handleMessage(Message msg) {
                    if (this.m_device == null) {
                        return;
                    }

                    switch (msg.what) {
                        case alnerenMessages.NO_OP:
                            break;

                        case alnerenMessages.EYEONAIR_SEND_RESULT_STAT:       // send status text
                            QLDevice.setLastEyeOnAirError(this.m_device, ((String) msg.obj));
                            break;

                        case alnerenMessages.EYEONAIR_SEND_RESULT_DATA:       // returned message buffer
                            QLBufferObj eyeOnAirResult = new QLBufferObj();      // allocate new buffer object
                            eyeOnAirResult.Buffer = (byte [])msg.obj;  // latch message buffer
                            eyeOnAirResult.BufferLength = msg.arg1;           // latch bytes returned
                            QLDevice.setEyeOnAirResult(this.m_device, eyeOnAirResult);      // published filled, as SendToDevice takes it once non-null
                            break;

                    }
                }
            }
        }

        /**
         * Keeps the latest video frame. What 201 carries a finished QLFrameData. Other messages
         * are raw device messages, and only ID 131075 among them is parsed.
         */
        private static class VideoHandler extends Handler {
            private QLDevice m_device;

            private VideoHandler (QLDevice device) {
                this.m_device = device;
            }

            @Override
            public void handleMessage(Message message) {
                if (this.m_device == null) {
                    return;
                }

                switch (message.what) {
                    case alnerenMessages.NO_OP:
                        break;

                    case alnerenMessages.EYEONAIR_FRAME_DATA:       // ready-made frame object
                        try {
                            QLFrameData frameObj = (QLFrameData) message.obj;
                            int frameCounter = frameObj.imageData.frameNumber;
                            // The data pipe is created with capacity 2. Offering first and then
                            // dropping the oldest leaves only the newest frame, and the extra slot
                            // lets the offer succeed before the trim.
                            QLDevice.getDataPipeBuffer(this.m_device).offerLast(frameObj);
                            if (QLDevice.getDataPipeBuffer(this.m_device).size() > 1) {
                                QLDevice.getDataPipeBuffer(this.m_device).pollFirst(0, TimeUnit.NANOSECONDS);
                            }

                            //  Queue Video frame. The video pipe gets its own object sharing the image and
                            //  eyes, so discarding it below leaves the data frame (or a caller's copy) whole.
                            //
                            QLFrameData videoObj = new QLFrameData();
                            videoObj.imageData = frameObj.imageData;
                            videoObj.leftEye = frameObj.leftEye;
                            videoObj.rightEye = frameObj.rightEye;
                            synchronized (QLDevice.getVideoPipeBuffer(this.m_device)) {
                                QLDevice.getVideoPipeBuffer(this.m_device).addFirst(videoObj);     //  Keep only the last frame.
                                // Newest frames go to the head. The tail is removed and its image
                                // is released, so at most one frame keeps pixel data.
                                if (QLDevice.getVideoPipeBuffer(this.m_device).size() > 1) {
                                    ((QLFrameData) QLDevice.getVideoPipeBuffer(this.m_device).removeLast()).imageData = null;   // discard older frame's image data
                                }
                            }
                        } catch (Exception e) {
                            Log.i("QL2", "QLFrameData-Video" + e.toString());
                        }
                        break;

                    default:
                        EtMessage etMsg = new EtMessage (ByteBuffer.wrap((byte [])message.obj));
                        if (etMsg.GetId () == EtMessage.QL_MESSAGE_ID_DEVICE_FRAME_PIXEL_DATA) {     // extract video frame data from message

                            try {
                                QLFrameData frameObj = new QLFrameData();

                                //  Extract frame number, image size, actual byte count and video image.
                                //
                                frameObj.imageData.frameNumber = (int) etMsg.GetDataLong ();      // sequential frame number (0 to n)
                                frameObj.imageData.width = (int) etMsg.GetDataLong ();            // image width
                                frameObj.imageData.height = (int) etMsg.GetDataLong ();           // image height
                                frameObj.imageData.scaleFactor = etMsg.GetDataDouble ();

                                frameObj.leftEye.pupil.x = etMsg.GetDataDouble ();
                                frameObj.leftEye.pupil.y = etMsg.GetDataDouble ();
                                frameObj.leftEye.glint0.x = etMsg.GetDataDouble ();
                                frameObj.leftEye.glint0.y = etMsg.GetDataDouble ();
                                frameObj.leftEye.glint1.x = etMsg.GetDataDouble ();
                                frameObj.leftEye.glint1.y = etMsg.GetDataDouble ();

                                frameObj.rightEye.pupil.x  = etMsg.GetDataDouble ();
                                frameObj.rightEye.pupil.y  = etMsg.GetDataDouble ();
                                frameObj.rightEye.glint0.x = etMsg.GetDataDouble ();
                                frameObj.rightEye.glint0.y = etMsg.GetDataDouble ();
                                frameObj.rightEye.glint1.x = etMsg.GetDataDouble ();
                                frameObj.rightEye.glint1.y = etMsg.GetDataDouble ();

                                int videoPixelOffset = (int) etMsg.GetDataLong ();        // byte offset from start of message to image data
                                int videoPixelBytesPerFrame = (int) etMsg.GetDataLong ();       // byte count of image data
                                // The byte count is turned into message elements because the
                                // buffer is read in whole elements from the given byte offset.
                                int videoPixelLongsPerFrame = EtMessage.GetNumElements (videoPixelBytesPerFrame);  // element count of actual image data
                                frameObj.imageData.pixelData = etMsg.GetDataByteBuffer (videoPixelLongsPerFrame, videoPixelOffset);      // copy image data to byte buffer

                                // Queue video frame
                                //
                                 synchronized (QLDevice.getVideoPipeBuffer(this.m_device)) {
                                    QLDevice.getVideoPipeBuffer(this.m_device).addFirst(frameObj);     //  Keep only the last frame.
                                    if (QLDevice.getVideoPipeBuffer(this.m_device).size() > 1) {
                                        ((QLFrameData) QLDevice.getVideoPipeBuffer(this.m_device).removeLast()).imageData = null;   // discard older frame's image data
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                        break;

                }
            }
        }

        /**
         * Turns device replies into state: 131072 signals that a calibration target is done,
         * 131073 is a device error that is read and dropped, and 131074 is a data frame. Frames
         * keep only the newest entry in the data pipe.
         */
        private static class DataHandler extends Handler {

            private QLDevice m_device;

            private DataHandler (QLDevice device) {
                this.m_device = device;
            }

            @Override
            public void handleMessage (Message msg) {
                if (this.m_device == null) {
                    return;
                }
                switch (msg.what) {
                    case alnerenMessages.NO_OP:
                        break;

                    case alnerenMessages.EYEONAIR_FRAME_DATA:       // ready-made frame object
                        try {
                            QLFrameData frameObj = (QLFrameData) msg.obj;

                            QLDevice.getDataPipeBuffer(this.m_device).offerLast(frameObj);
                            if (QLDevice.getDataPipeBuffer(this.m_device).size() > 1) {
                                QLDevice.getDataPipeBuffer(this.m_device).pollFirst(0, TimeUnit.NANOSECONDS);
                            }
                        } catch (Exception e) {
                            return;
                        }
                        break;

                    default: // detect and process device return messages
                        EtMessage etMsg = new EtMessage (ByteBuffer.wrap((byte [])msg.obj));
                        long deviceMsgId = etMsg.GetId ();  // obtain message ID of device message
                        if (deviceMsgId == EtMessage.QL_MESSAGE_ID_CALIBRATION_CALIBRATE_DONE) {    // was this a Calibrate Target return message?
                            if (QLDevice.getLinkedCalibration(this.m_device) != null) {      // is there a linked QLCalibration object?
                                QLDevice.getLinkedCalibration(this.m_device).signalCalibrateTargetDone ();      // yes, signal Calibrate Target has completed
                            }
                        } else if (deviceMsgId == EtMessage.QL_MESSAGE_ID_LOG_ENTRY) {    // was this a device error return?
                            try {
                                etMsg.GetDataLong ();      // consume error number as it is not used at the moment
                                etMsg.GetDataString ();      // consume error string

                            } catch (Exception e) {

                            }
                        } else if (deviceMsgId == EtMessage.QL_MESSAGE_ID_DEVICE_FRAME) {   // was this a data frame return?
                            try {
                                // The field order must follow the device's data frame layout
                                // exactly. pixelData stays null here and is filled from the video
                                // pipe in getFrame.
                                QLFrameData frameObj = new QLFrameData();      // allocate new data QLFrameData object
                                frameObj.imageData.frameNumber = (int) etMsg.GetDataLong ();      // extract frame counter
                                frameObj.imageData.width = (int) etMsg.GetDataLong ();            // extract frame image width
                                frameObj.imageData.height = (int) etMsg.GetDataLong ();           // extract frame image height

                                frameObj.imageData.timestamp = etMsg.GetDataDouble ();        // extract frame timestamp
                                frameObj.imageData.gain = (int) etMsg.GetDataLong ();             // extract camera gain applied to frame
                                frameObj.imageData.pixelData = null;

                                frameObj.leftEye.calibrated = etMsg.GetDataLong () != 0;       // determine if pupil calibration applied
                                frameObj.leftEye.found = etMsg.GetDataLong () != 0;            // determine if left eye detected
                                frameObj.leftEye.pupilDiameter = etMsg.GetDataDouble ();    // extract uncalibrated pupil diameter
                                frameObj.leftEye.pupil.x = etMsg.GetDataDouble ();          // extract uncalibrated pupil location
                                frameObj.leftEye.pupil.y = etMsg.GetDataDouble ();      // " " " " " " " " "
                                frameObj.leftEye.glint0.x = etMsg.GetDataDouble ();     // extract uncalibrated glint 0 location
                                frameObj.leftEye.glint0.y = etMsg.GetDataDouble ();     // " " " " " " " " " "
                                frameObj.leftEye.glint1.x = etMsg.GetDataDouble ();     // extract uncalibrated glint 1 location
                                frameObj.leftEye.glint1.y = etMsg.GetDataDouble ();     // " " " " " " " " " "
                                frameObj.leftEye.gazePoint.x = etMsg.GetDataDouble ();      // extract left eye calibrated gaze point
                                frameObj.leftEye.gazePoint.y = etMsg.GetDataDouble ();      // " " " " " " " " " "
                                frameObj.rightEye.calibrated = etMsg.GetDataLong () != 0;      // determine if pupil calibration applied
                                frameObj.rightEye.found = etMsg.GetDataLong () != 0;           // determine if right eye detected
                                frameObj.rightEye.pupilDiameter = etMsg.GetDataDouble ();   // extract uncalibrated pupil diameter
                                frameObj.rightEye.pupil.x = etMsg.GetDataDouble ();            // extract uncalibrated pupil location
                                frameObj.rightEye.pupil.y = etMsg.GetDataDouble ();            // " " " " " " " " "
                                frameObj.rightEye.glint0.x = etMsg.GetDataDouble ();           // etc.
                                frameObj.rightEye.glint0.y = etMsg.GetDataDouble ();
                                frameObj.rightEye.glint1.x = etMsg.GetDataDouble ();
                                frameObj.rightEye.glint1.y = etMsg.GetDataDouble ();
                                frameObj.rightEye.gazePoint.x = etMsg.GetDataDouble ();
                                frameObj.rightEye.gazePoint.y = etMsg.GetDataDouble ();

                                frameObj.weightedGazePoint.valid = etMsg.GetDataLong () != 0;      // extract weighted gaze point valid flag
                                frameObj.weightedGazePoint.x = etMsg.GetDataDouble ();
                                frameObj.weightedGazePoint.y = etMsg.GetDataDouble ();
                                frameObj.weightedGazePoint.leftWeight = etMsg.GetDataDouble ();         // extract weight assigned to left eye in weighted gaze point calculation
                                frameObj.weightedGazePoint.rightWeight = etMsg.GetDataDouble ();        // etc. for right eye
                                frameObj.focus = etMsg.GetDataDouble ();        // etc.
                                frameObj.distance = etMsg.GetDataDouble ();
                                frameObj.imageData.scaleFactor = etMsg.GetDataDouble ();

                                QLDevice.getDataPipeBuffer(this.m_device).offerLast(frameObj);
                                if (QLDevice.getDataPipeBuffer(this.m_device).size() > 1) {
                                    QLDevice.getDataPipeBuffer(this.m_device).pollFirst(0, TimeUnit.NANOSECONDS);
                                }

                            } catch (Exception e) {

                            }
                        }
                        break;

                }
            }
        }

        private static class ResultHandler extends Handler {
            private QLDevice m_device;

            private ResultHandler (QLDevice device) {
                this.m_device = device;
            }

            @Override
            public void handleMessage (Message message) {
                if (this.m_device == null) {
                    return;
                }

                switch (message.what) {
                    case alnerenMessages.NO_OP:
                        break;

                }
            }
        }

        private static class AlertHandler extends Handler {

            private QLDevice m_device;

            private AlertHandler (QLDevice device) {
                this.m_device = device;
            }

            /**
             * What 2 and 205 mark USB and EyeOnAir as ready and set status 2. Any other nonzero
             * alert counts as a lost connection for the active platform and sets status 0.
             */
            @Override
            public void handleMessage (Message msg) {
                if (this.m_device == null) {
                    return;
                }

                switch (msg.what) {
                    case alnerenMessages.NO_OP:
                        break;

                    case alnerenMessages.USB_READY:       // USB ready
                    case alnerenMessages.EYEONAIR_READY:       // EyeOnAir ready
                        if (msg.what == alnerenMessages.USB_READY) {
                            QLDevice.setUsbReady(this.m_device, true);
                        }
                        if (msg.what == alnerenMessages.EYEONAIR_READY) {
                            QLDevice.setEyeOnAirReady(this.m_device, true);
                        }
                        QLDevice.getDeviceStatus(this.m_device).set(QLDeviceStatus.INITIALIZED);
                        // Ready is reported through the shared runnable thread, not from this
                        // looper. This is skipped if that thread has not yet created its handler.
                        if (QLDevice.getRunnableThread() != null && QLDevice.RunnableThread.handlerOf(QLDevice.getRunnableThread()) != null) {
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    if (QLDevice.getExternalStatusHandler() != null) {
                                        Message msg = QLDevice.getExternalStatusHandler().obtainMessage ();
                                        msg.obj = QLDevice.AlertHandler.deviceOf (QLDevice.AlertHandler.this);
                                        msg.what = QLDeviceMessage.STATUS;
                                        QLDevice.getExternalStatusHandler().sendMessage (msg);
                                    }
                                }
                            };

                            QLDevice.RunnableThread.handlerOf(QLDevice.getRunnableThread()).post (r);
                        }
                        break;

                    // Only the transport chosen by alnerenMessages.EyeOnAir_Platform is marked not
                    // ready. Listeners get what QLDeviceMessage.STATUS with the device as obj.
                    default:        // any other alert means the connection is lost
                        if (alnerenMessages.EyeOnAir_Platform) {
                            QLDevice.setEyeOnAirReady(m_device, false);
                        } else {
                            QLDevice.setUsbReady(m_device, false);
                        }
                        QLDevice.getDeviceStatus(this.m_device).set(QLDeviceStatus.UNAVAILABLE);
                        if (QLDevice.getExternalStatusHandler() != null) {
                            Message statusMsg = QLDevice.getExternalStatusHandler().obtainMessage ();
                            statusMsg.obj = this.m_device;
                            statusMsg.what = QLDeviceMessage.STATUS;
                            QLDevice.getExternalStatusHandler().sendMessage (statusMsg);     // message (sent if external listening object attached)
                        }
                        break;
                }
            }

            static QLDevice deviceOf (QLDevice.AlertHandler tHandler) {
                return tHandler.m_device;
            }
        }

        /**
         * Device handler thread object. This thread object allow the device information
         * to be formatted and the stored data made available through the device object.
         *
         */
        private static class DeviceHandlerThread extends Thread {

            private Handler m_alertHandler = null;
            private Handler m_resultHandler = null;
            private Handler m_dataHandler = null;
            private Handler m_videoHandler = null;

            private boolean m_threadReady = false;

            private QLDevice m_device;

            /**
             * Starts the looper thread and blocks until run() has created all four handlers.
             * tryReconnect reads them right after construction and would get nulls without this
             * wait.
             */
            DeviceHandlerThread (QLDevice device) {
                this.m_device = device;

                this.start ();      // start the thread

                //  Wait until the handlers are instantiated before sending messages to them.
                //
                try {
                    synchronized (this) {
                        while (m_threadReady == false) {
                            this.wait ();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            static Handler alertHandlerOf (DeviceHandlerThread handlerThread) {
                return handlerThread.getAlertHandler();
            }

            static Handler dataHandlerOf (DeviceHandlerThread handlerThread) {
                return  handlerThread.getDataHandler();
            }

            static Handler resultHandlerOf (DeviceHandlerThread handlerThread) {
                return handlerThread.getResultHandler();
            }

            static Handler videoHandlerOf (DeviceHandlerThread handlerThread) {
                return handlerThread.getVideoHandler();
            }

            private Handler getAlertHandler () { return this.m_alertHandler; }

            private Handler getDataHandler () { return this.m_dataHandler; }

            private Handler getResultHandler () { return this.m_resultHandler; }

            private Handler getVideoHandler() { return this.m_videoHandler; }

            @Override
            public void run () {
                //  Create looper.
                //
                Looper.prepare ();

                //  Handlers setup.
                //
                this.m_alertHandler = new QLDevice.AlertHandler (this.m_device);
                this.m_resultHandler = new QLDevice.ResultHandler (this.m_device);
                this.m_dataHandler = new QLDevice.DataHandler (this.m_device);
                this.m_videoHandler = new QLDevice.VideoHandler (this.m_device);

                //  Signal back to parent class. Ensure that the handlers are instantiated before sending messages to them.
                //
                synchronized (this) {
                    this.m_threadReady = true;
                    this.notifyAll ();
                }

                //  Start looping.
                //
                Looper.loop ();
            }

        }

        /**
         * A started looper thread shared by all devices, used to post status callbacks. Its
         * handler stays null until run() executes, so callers check it.
         */
        private static class RunnableThread extends Thread {

            private Handler m_handler = null;

            RunnableThread () {
                this.start ();      // start the thread

            }

            static Handler handlerOf (QLDevice.RunnableThread th) {
                return th.getHandler();
            }

            private Handler getHandler () { return this.m_handler; }

            @Override
            public void run () {
                //  Create looper.
                //
                Looper.prepare ();

                //  Handlers setup.
                //
                this.m_handler = new QLDevice.RunnableThread.MessageHandler ();

                //  Start looping.
                //
                Looper.loop ();
            }

            private static class MessageHandler extends Handler {
                @Override
                public void handleMessage (Message msg)       {}
            }
        }

        /**
         * Create a QLDevice object and connect to the device.
         */
        private QLDevice () {

            this.fxnLog();
            this.tryReconnect();
        }
    static int getLineNumber()
    {

        // Takes a fixed stack depth relative to this method. Calling it from another nesting level
        // reports a different frame.
        return Thread.currentThread().getStackTrace()[3].getLineNumber();
    }
        /**
         * Applies the calibration information to the device.
         *
         * Sets last error code when returning.
         * @param calibration
         * @return boolean of success in applying (true) or not (false) the calibration.
         */
        public boolean applyCalibration (QLCalibration calibration) {
            synchronized (this) {
                this.fxnLog();
                if (calibration == null) {
                    throw new NullPointerException ();
                }

                QLXYPairDouble leftBias = calibration.getLeftBias();
                QLXYPairDouble rightBias = calibration.getRightBias();

                byte[]calibrationData = calibration.getCalibrationData();  // extract calibration byte array
                int calibrationDataSizeInElements;		                  // size of calibration structure in number of elements
                // Missing data fails without contacting the device. Empty data is logged but still
                // sent.
                if (calibrationData == null) {
                    m_lastError.set(QLError.INPUT_INVALID);
                    Log.println(Log.ASSERT, "Apply Calibration: ", "calibrationData Null");
                    return (false);    // no, exit with return code
                }
                calibrationDataSizeInElements = EtMessage.GetNumElements (calibrationData.length);      // yes, note number of elements required
                if (calibrationDataSizeInElements == 0) {
                    m_lastError.set(QLError.INPUT_INVALID);
                    Log.println(Log.ASSERT, "Apply Calibration: ", "calibrationDataSizeInElements Null");

                }
                EtMessage inMsg = null;
                EtMessage returnMsg = null;
                // The payload is four bias doubles, one length long and the calibration bytes,
                // which gives 5 plus the byte data's element count.
                inMsg = new EtMessage (EtMessage.QL_MESSAGE_ID_DEVICE_APPLYCALIBRATION, 5 + calibrationDataSizeInElements);     // apply calibration

                //  Copy calibration data to message.
                //
                inMsg.SetDataDouble (leftBias.x);
                inMsg.SetDataDouble (leftBias.y);
                inMsg.SetDataDouble (rightBias.x);
                inMsg.SetDataDouble (rightBias.y);
                inMsg.SetDataLong (EtMessage.GetNumElementBytes (calibrationData.length));     // store byte size of calibration data
                inMsg.SetDataBytes (calibrationData);
                returnMsg = this.sendQLMessage (inMsg);
                if (returnMsg != null) {
                    int deviceError;

                    try {
                        deviceError = (int) returnMsg.GetDataLong ();
                    } catch (Exception e) {
                        deviceError = -1;
                    }
                    if (deviceError != 0) {
                        m_lastError.set(QLError.INTERNAL);
                        Log.println(Log.ASSERT, "Apply Calibration: ", "deviceError is non zero");
                        return (false);
                    }
                    m_lastError.set(0);
                    return (true);
                }
                Log.println(Log.ASSERT, "Apply Calibration: ", "returnMessage Null");
                return false;
            }
        }


        /**
         * Walks the current stack to the first frame of this class outside this method and
         * returns. It has no effect on state.
         */
        private static void fxnLog() {
            StackTraceElement[] stackTrace  = Thread.currentThread ().getStackTrace();
            for(StackTraceElement trace: stackTrace )
            {
                try {
                    if (trace.getClassName().contains(QLDevice.class.getName())
                            && !trace.getMethodName().contains("fxnLog")) {
                        return;     // first frame of the calling method in this class
                    }

                }
                catch (Exception e){break;}
            }
        }
        /**
         * Calibrates the eye radius.
         *
         * Sets last error code when returning.
         * @param inputEyeRadius
         * @param outputHMultiplier
         * @param outputVMultiplier
         * @return boolean of success in performing calibration (true) or not (false).
         */
        public boolean calibrateEyeRadius (double inputEyeRadius, QLFloat outputHMultiplier, QLFloat outputVMultiplier) {
            synchronized (this) {
                this.fxnLog();
                if (outputHMultiplier == null || outputVMultiplier == null) {
                    throw new NullPointerException ();
                }
                // A radius of zero or less is rejected locally with error 7, before any message is
                // sent.
                if (inputEyeRadius <= 0.0) {
                    m_lastError.set(QLError.INPUT_INVALID);
                    return (false);
                }

                EtMessage returnMsg = null;
                EtMessage inMsg = new EtMessage (EtMessage.QL_MESSAGE_ID_DEVICE_CALIBRATEEYERADIUS, 1);     // calibrate eye radius

                //  Copy calibration data to message.
                //
                inMsg.SetDataDouble (inputEyeRadius);
                returnMsg = this.sendQLMessage (inMsg);
                if (returnMsg != null) {
                    int deviceError;

                    try {
                        deviceError = (int) returnMsg.GetDataLong ();
                    } catch (Exception e) {
                        deviceError = -1;
                    }
                    if (deviceError != 0) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }

                    // Reply layout: error long, then the horizontal and vertical multipliers as
                    // doubles, narrowed to float.
                    try {
                        outputHMultiplier.set ((float) returnMsg.GetDataDouble ());
                        outputVMultiplier.set ((float) returnMsg.GetDataDouble ());
                        m_lastError.set(0);
                        return (true);
                    } catch (Exception e) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }
                }
                return (false);
            }
        }

        public boolean exportSettings (QLSettings settings) {
            synchronized (this) {
                this.fxnLog();
                if (settings == null) {
                    throw new NullPointerException ();
                }
                // An empty settings object succeeds at once without contacting the device.
                if (settings.size () <= 0) {
                    m_lastError.set(0);
                    return (true);        // success (nothing to export)
                }

                String text2;                    // string to hold line 2 text (item names only)

                text2 = settings.exportNamesForIo ();        // each setting item on separate line
                // Two longs, for the line count and the byte count, come before the string's
                // elements.
                int inMsgElements = 2 + EtMessage.GetStringLengthElements (text2);

                EtMessage returnMsg = null;
                EtMessage inMsg = new EtMessage (EtMessage.QL_MESSAGE_ID_DEVICE_EXPORTSETTINGS_INDIVIDUAL, inMsgElements);     // export settings names

                //  Copy message data to inMessage.
                //
                inMsg.SetDataLong (settings.size ());     // store number of lines in message
                inMsg.SetDataLong (EtMessage.GetStringLengthElementBytes (text2));
                inMsg.SetDataString (text2);

                returnMsg = this.sendQLMessage (inMsg);
                if (returnMsg != null) {
                    int deviceError;

                    try {
                        deviceError = (int) returnMsg.GetDataLong ();
                    } catch (Exception e) {
                        deviceError = -1;
                    }
                    if (deviceError != 0) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }

                    // The reply carries a line count, which is read and ignored, then a byte count
                    // and that many ASCII bytes holding the names with their values.
                    try {
                        returnMsg.GetDataLong ();          // number of lines to copy
                        byte [] outData;
                        int outDataLength = (int) returnMsg.GetDataLong (); // byte count of text to copy
                        outData = returnMsg.GetDataBytes (outDataLength);   // extract text from message

                        try {
                            String outString = new String (outData, "US-ASCII");    // simple ASCII
                            settings.importNamesAndValuesFromIo (outString);            // import item names and values into settings object
                        } catch (UnsupportedEncodingException e) {
                            m_lastError.set(QLError.INTERNAL);
                            return (false);
                        }
                        m_lastError.set(0);
                        return (true);
                    } catch (Exception e) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }
                }
                return (false);
            }
        }

        /**
         * Returns the device frame information together with the latest video
         * frame's image. Blocks for up to maxWaitTime for the information and
         * returns null if none arrives on time.
         *
         * Sets last error code when returning.
         * @param maxWaitTimeMS
         * @return
         */
        public QLFrameData getFrame (int maxWaitTimeMS) {
            // Waits up to maxWaitTimeMS for a data frame. Null means none arrived, with error 5.
            // The newest video frame then adds the image and eye positions.
            synchronized (this) {
                this.fxnLog();
                try {
                    QLFrameData frame = m_dataPipeBuffer.pollLast(maxWaitTimeMS, TimeUnit.MILLISECONDS);
                    if (frame == null) {
                        Log.i("QL2-QLFrameData", "NULL");
                        m_lastError.set(QLError.TIMEOUT);    // no, flag error
                        return (null);
                    }
                    //  Extract video frame and assign to frame data.
                    //
                    QLFrameData vidFrameData = null;
                    synchronized (m_videoPipeBuffer) {
                        if (m_videoPipeBuffer.isEmpty() == false) {      // video frame available?
                            vidFrameData = m_videoPipeBuffer.getFirst();
                            frame.imageData.pixelData = vidFrameData.imageData.pixelData;     // pixel data
                            frame.imageData.width = vidFrameData.imageData.width;           // image width
                            frame.imageData.height = vidFrameData.imageData.height;         // image height
                            frame.imageData.scaleFactor = vidFrameData.imageData.scaleFactor;
                            frame.  leftEye.pupil.x = vidFrameData.  leftEye.pupil.x;        // pupil location
                            frame.  leftEye.pupil.y = vidFrameData.  leftEye.pupil.y;
                            frame.  leftEye.glint0.x = vidFrameData.  leftEye.glint0.x;       // glint 0
                            frame.  leftEye.glint0.y = vidFrameData.  leftEye.glint0.y;
                            frame.  leftEye.glint1.x = vidFrameData.  leftEye.glint1.x;        // glint 1
                            frame.  leftEye.glint1.y = vidFrameData.  leftEye.glint1.y;
                            frame. rightEye.pupil.x = vidFrameData. rightEye.pupil.x;        // pupil location
                            frame. rightEye.pupil.y = vidFrameData. rightEye.pupil.y;
                            frame.rightEye.glint0.x = vidFrameData.rightEye.glint0.x;       // glint 0
                            frame.rightEye.glint0.y = vidFrameData.rightEye.glint0.y;
                            frame.rightEye.glint1.x = vidFrameData.rightEye.glint1.x;        // glint 1
                            frame.rightEye.glint1.y = vidFrameData.rightEye.glint1.y;
                        } else {
                            frame.imageData.pixelData = this.getNullPixelBuffer(frame.imageData.width * frame.imageData.height);
                        }
                    }
                    frame.device = this;    // associate frame with device
                    m_lastError.set(0);
                    return (frame);
                } catch (InterruptedException e) {
                    m_lastError.set(QLError.INTERNAL);
                    return (null);
                }
            }
        }

        public QLImageData getImage (int maxWaitTimeMS) {
            return (null);

        }

        /**
         * Gets the current color and mode of an indicator.
         *
         * Sets last error code when returning.
         * @param indicator
         * @param mode
         * @param color
         * @return boolean of success in performing get indicator (true) or not (false).
         */
        public boolean getIndicator (QLIndicatorType indicator, QLIndicatorMode mode, QLColor color) {
            synchronized (this) {
                this.fxnLog();
                if (indicator == null || mode == null || color == null) {
                    throw new NullPointerException ();
                }

                EtMessage returnMsg = null;
                EtMessage inMsg = new EtMessage (EtMessage.QL_MESSAGE_ID_DEVICE_GETINDICATOR, 1);     // get indicator

                inMsg.SetDataLong (indicator.get ());
                returnMsg = this.sendQLMessage (inMsg);
                if (returnMsg != null) {
                    int deviceError;

                    //  Extract error.
                    //
                    try {
                        deviceError = (int) returnMsg.GetDataLong ();
                    } catch (Exception e) {
                        deviceError = -1;
                    }
                    if (deviceError != 0) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }

                    //  Extract settings.
                    //
                    try {
                        mode.set ((int) returnMsg.GetDataLong ());
                        color.set (returnMsg.GetDataLong ());
                        m_lastError.set(0);
                        return (true);
                    } catch (Exception e) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }
                }
                return (false);
            }
        }

        /**
         * Get device information for the device.
         *
         * @return
         */
        public QLDeviceInfo getInfo() {
            QLDeviceVersionInfo deviceVerInfo;
            EtMessage returnMessage = null;
            EtMessage versionMessage = null;
            EtMessage etMsg = null;
            int deviceError = -1;

            synchronized (this) {
                this.fxnLog();
                // Device info is cached in a static field, so once filled it is returned for every
                // device until cleanup().
                if (this.m_deviceInfo != null) {            // already have device information?
                    return (this.m_deviceInfo);
                }

                etMsg = new EtMessage (EtMessage.QL_MESSAGE_ID_DEVICE_GETINFO, 0L);          // nope, allocate device info query command

                returnMessage = this.sendQLMessage(etMsg);       // send command to device
                if (returnMessage == null) {
                    return (null);
                }
                // Both the info and the revision queries must succeed. Either reply being missing
                // returns null without setting an error here.
                etMsg = new EtMessage(EtMessage.QL_MESSAGE_ID_GET_APPLICATION_INFO, 0L);                 // revision info query
                versionMessage = this.sendQLMessage(etMsg);       // send command to device
                if (versionMessage == null) {

                    return (null);
                }

                try {
                    deviceError = (int) returnMessage.GetDataLong ();
                    deviceVerInfo = this.GetVersionInfo(versionMessage);
                } catch (Exception e) {
                    deviceVerInfo = null;
                    deviceError = -1;
                }
                if (deviceError != 0 || deviceVerInfo == null)
                {
                    Log.i("QL2", "deviceError " + deviceError + deviceVerInfo );
                    m_lastError.set(QLError.INTERNAL);
                    return (null);
                }

                try {
                    QLDeviceInfo info = new QLDeviceInfo();

                    info.sensorWidth = (int) returnMessage.GetDataLong ();      // extract sensor width (pixels)
                    info.sensorHeight = (int) returnMessage.GetDataLong ();     // extract sensor height (pixels)

                    // Each string is led by a length long, which is read and skipped.
                    returnMessage.GetDataLong();
                    info.serialNumber = returnMessage.GetDataString();   //  Gets serial number string.
                    returnMessage.GetDataLong();
                    info.modelName = returnMessage.GetDataString();     //  Gets model name string.

                    String qlDeviceVer = String.format(Locale.US, "%d.%d.%d.%d", Integer.valueOf(deviceVerInfo.ql2MajorVer), Integer.valueOf(deviceVerInfo.ql2MinorVer), Integer.valueOf(deviceVerInfo.ql2ReleaseVer), Integer.valueOf(deviceVerInfo.ql2BugFixVer));
                    Log.i("QL2","qlDeviceVerInfo "+ qlDeviceVer);
                    info.firmwareVersion = qlDeviceVer;

                    m_lastError.set(0);          // no error
                    this.m_deviceInfo = info;
                    return (info);                        // return device information to caller
                } catch (Exception e) {

                    m_lastError.set(QLError.INTERNAL);
                }                                // some sort of device error (!)

                return null;
            }
        }

        /**
         * Returns the last error code.
         *
         * @return
         */
        public QLError getLastError () {
            synchronized (this) {
                this.fxnLog();
                return (this.m_lastError);
            }
        }

        /**
         * Returns the device status.
         *
         * Sets last error code when returning.
         * @return
         */
        public QLDeviceStatus getStatus () {
            synchronized (this) {
                this.fxnLog();
                if (this.m_deviceStatus != null) {
                    m_lastError.set(0);
                }
                else {
                    m_lastError.set(QLError.INTERNAL);
                }
                return (this.m_deviceStatus);
            }
        }

        /**
         * Imports device settings into the device.
         *
         * Sets last error code when returning.
         * @param settings
         * @return boolean of success in performing import settings (true) or not (false).
         */
        public boolean importSettings (QLSettings settings) {
            synchronized (this) {
                this.fxnLog();
                if (settings == null) {
                    throw new NullPointerException ();
                }

                String allText;
                int itemCount = settings.size ();

                allText = settings.exportNamesAndValuesForIo ();
                int inMsgElements = 2 + EtMessage.GetStringLengthElements (allText);

                EtMessage returnMsg = null;
                EtMessage inMsg = new EtMessage (EtMessage.QL_MESSAGE_ID_DEVICE_IMPORTSETTINGS, inMsgElements);     // import settings

                inMsg.SetDataLong (itemCount);      // number of settings
                inMsg.SetDataLong (EtMessage.GetStringLengthElementBytes (allText));     // byte count of setting to transfer
                inMsg.SetDataString (allText);

                returnMsg = this.sendQLMessage (inMsg);
                if (returnMsg != null) {
                    int deviceError;

                    try {
                        deviceError = (int) returnMsg.GetDataLong ();
                    } catch (Exception e) {
                        deviceError = -1;
                    }
                    if (deviceError != 0) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }
                    m_lastError.set(0);
                    return (true);
                }
                return (false);
            }
        }

        /**
         * Sends a message on the active transport and returns the reply, or null. Every path sets
         * the last error to the send result or to 1 when not ready. The EyeOnAir budget is 50000
         * and USB is 5000 one-millisecond steps.
         */
        EtMessage sendQLMessage(EtMessage alnerenMsg)
        {
            synchronized(this) {
                this.fxnLog();
                EtMessage returnMsg = null;
                if (alnerenMessages.EyeOnAir_Platform)
                {
                    //----------Connect via EyeOnAir----------//

                    if (this.m_eyeonairReady == false) {         //  Device not ready?
                        // The second set wins, so "not ready" is reported as code 1.
                        m_lastError.set(QLError.INTERNAL);      // yes, flag error!
                        m_lastError.set(QLError.DEVICE_IO);
                        return (null);
                    }

                    EyeOnAirSend eyeonairSend = new EyeOnAirSend(this);
                    byte[] eyeOnAirCmd = alnerenMsg.GetArray();
                    QLError eyeOnAirResult = eyeonairSend.SendToDevice(eyeOnAirCmd, eyeOnAirCmd.length, 50000);
                    m_lastError.set(eyeOnAirResult);
                    if (eyeOnAirResult.equals(0) == false) {
                        Log.println(Log.ASSERT, "QL2", eyeOnAirResult + " not OK: " + getLineNumber());
                        return (null);
                    }
                    // A send can succeed while no reply buffer is stored, so both the object and
                    // its bytes are checked.
                    if (this.m_eyeonairResult == null) {
                        Log.println(Log.ASSERT, "QL2", "eyeonairResult: " + getLineNumber());
                        return (null);
                    }
                    byte[] returnBytes = this.m_eyeonairResult.Buffer;
                    if (returnBytes == null) {
                        Log.println(Log.ASSERT, "QL2", "Return Buffer: " + getLineNumber());
                        return (null);
                    }
                    returnMsg = new EtMessage(ByteBuffer.wrap(returnBytes));

                } else {
                    //------------Connect via USB------------//

                    if (this.m_usbReady == false) {         //  Device not ready?
                        m_lastError.set(QLError.INTERNAL);      // yes, flag error!
                        m_lastError.set(QLError.DEVICE_IO);
                        return (null);
                    }

                    USBSend usbSend = new USBSend(this);
                    byte[] usbCmd = alnerenMsg.GetArray();
                    QLError usbSendResult = usbSend.SendToDevice(usbCmd, usbCmd.length, 5000);
                    m_lastError.set(usbSendResult);
                    if (usbSendResult.equals(0) == false) {
                        return (null);
                    }

                    if (this.m_usbResult == null) {
                        return (null);
                    }

                    byte[] returnBytes = this.m_usbResult.Buffer;
                    if (returnBytes == null) {
                        return (null);
                    }

                    //  Convert buffer to message.
                    //
                    returnMsg = new EtMessage(ByteBuffer.wrap(returnBytes));
                }
                return returnMsg;
            }
        }

        /**
         * Set the color and mode to an indicator.
         *
         * Sets last error code when returning.
         * @param indicator
         * @param mode
         * @param color
         * @return boolean of success in performing set indicator (true) or not (false).
         */
        public boolean setIndicator (QLIndicatorType indicator, QLIndicatorMode mode, QLColor color) {

            synchronized (this) {
                this.fxnLog();
                if (indicator == null || mode == null || color == null) {
                    throw new NullPointerException ();
                }

                EtMessage returnMsg = null;
                EtMessage inMsg = new EtMessage (EtMessage.QL_MESSAGE_ID_DEVICE_SETINDICATOR, 3);     // set indicator


                inMsg.SetDataLong (indicator.get ());
                inMsg.SetDataLong (mode.get ());
                inMsg.SetDataLong (color.get ());
                returnMsg = this.sendQLMessage (inMsg);
                if (returnMsg != null) {
                    int deviceError;

                    try {
                        deviceError = (int) returnMsg.GetDataLong ();
                    } catch (Exception e) {
                        deviceError = -1;
                    }
                    if (deviceError != 0) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }
                    m_lastError.set(0);
                    return (true);
                }
                return (false);
            }
        }

        /**
         * Sets the linked calibration object of this device.
         *
         * @param calibration
         */
        void setLinkedCalibration (QLCalibration calibration) {
            synchronized (this) {

                this.fxnLog ();
                if (this.m_linkedCalibration != null) {       // clear, if necessary, any prior QLCalibration/QLDevice link
                    this.m_linkedCalibration.setLinkedDevice (null);
                }

                this.m_linkedCalibration = calibration;       // latch new calibration object
            }
        }

        /**
         * Returns a zero-filled buffer of at least size bytes, shared by all devices. It is reused
         * while softly reachable and reallocated only when collected or too small, so it only
         * grows. It is rewound before it is returned.
         */
        private ByteBuffer getNullPixelBuffer (int size) {
            ByteBuffer buffer = null;

            synchronized(QLDevice.m_nullPixelBufferSyncObject) {
                boolean allocate = false;

                if (QLDevice.m_softNullPixelBuffer == null) {         //  Initial allocation?
                    allocate = true;
                } else {
                    buffer = QLDevice.m_softNullPixelBuffer.get ();
                    if (buffer == null) {   //  GC'ed?
                        allocate = true;
                    } else if (buffer.capacity () < size) {     //  Storage capacity too small?
                        allocate = true;
                    }
                }
                if (allocate == true) {     //  Allocate new pixel buffer?
                    if (QLDevice.m_softNullPixelBuffer != null) {
                        QLDevice.m_softNullPixelBuffer.enqueue ();
                    }
                    // The result is taken from the new reference while the buffer is still
                    // strongly held by the allocate call, so it cannot be null here.
                    QLDevice.m_softNullPixelBuffer = new SoftReference<ByteBuffer> (ByteBuffer.allocate (size));
                    buffer = QLDevice.m_softNullPixelBuffer.get ();
                }
                if (buffer != null) {
                    buffer.rewind ();
                }
            }

            return (buffer);
        }

        /**
         * Starts the device.
         *
         * Sets last error code when returning.
         * @return boolean of success in starting the device (true) or not (false).
         */
        public boolean start () {
            synchronized (this) {
                this.fxnLog();
                EtMessage returnMsg = null;
                EtMessage inMsg = new EtMessage (EtMessage.QL_MESSAGE_ID_DEVICE_START, 0L);     // start

                returnMsg = this.sendQLMessage (inMsg);
                if (returnMsg != null) {
                    int deviceError;

                    try {
                        deviceError = (int) returnMsg.GetDataLong ();
                    } catch (Exception e) {
                        deviceError = -1;
                    }
                    if (deviceError != 0) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }
                    m_lastError.set(0);
                    // Status 3 after a successful start and 1 after stop. Listeners get what 1
                    // with this device.
                    this.m_deviceStatus.set(QLDeviceStatus.STARTED);

                    if (QLDevice.m_externalStatusHandler != null) {
                        Message msg = QLDevice.m_externalStatusHandler.obtainMessage ();
                        msg.obj = this;
                        msg.what = QLDeviceMessage.STATUS;
                        QLDevice.m_externalStatusHandler.sendMessage (msg);     // message (sent if external listening object attached)
                    }

                    return (true);
                }
                return (false);

            }

        }

        /**
         * Stops the device.
         *
         * Sets last error code when returning.
         * @return boolean of success in performing stop (true) or not (false).
         */
        public boolean stop () {
            synchronized (this) {
                this.fxnLog();
                EtMessage returnMsg = null;
                EtMessage inMsg = new EtMessage (EtMessage.QL_MESSAGE_ID_DEVICE_STOP, 0L);     // stop

                returnMsg = this.sendQLMessage (inMsg);
                if (returnMsg != null) {
                    int deviceError;

                    try {
                        deviceError = (int) returnMsg.GetDataLong ();
                    } catch (Exception e) {
                        deviceError = -1;
                    }
                    if (deviceError != 0) {
                        m_lastError.set(QLError.INTERNAL);
                        return (false);
                    }
                    m_lastError.set(0);
                    this.m_deviceStatus.set(QLDeviceStatus.STOPPED);

                    if (this.m_externalStatusHandler != null) {
                        Message msg = this.m_externalStatusHandler.obtainMessage ();
                        msg.obj = this;
                        msg.what = QLDeviceMessage.STATUS;
                        this.m_externalStatusHandler.sendMessage (msg);     // message (sent if external listening object attached)
                    }
                    return (true);
                }
                return (false);
            }
        }

        @Override
        public String toString() {
            synchronized (this) {
                QLDeviceInfo info = this.getInfo();

                StringBuilder sb = new StringBuilder();
                sb.append("Model Name: ");
                if (info != null) {
                    sb.append(info.modelName);
                }
                sb.append(", Serial Number: ");
                if (info != null) {
                    sb.append(info.serialNumber);
                }
                return (sb.toString());
            }
        }

    /**
     * Resets this device object and starts connecting to the device.
     */
        public void tryReconnect () {
            //  Empty out data buffer.
            //
            this.clean();

            m_lastError = new QLError(0);
            // Capacity 2 lets the handlers offer a new frame before dropping the old one.
            this.m_dataPipeBuffer = new LinkedBlockingDeque<>(2);

            this.m_videoPipeBuffer = new LinkedList<>();

            this.m_deviceStatus = new QLDeviceStatus(QLDeviceStatus.INITIALIZED);

            if (QLDevice.m_externalStatusHandler != null) {
                Message msg = QLDevice.m_externalStatusHandler.obtainMessage();
                msg.obj = this;
                msg.what = QLDeviceMessage.STATUS;
                QLDevice.m_externalStatusHandler.sendMessage(msg);     // message (sent if external listening object attached)
            }

            //  Generate thread object to handle incoming messages.
            //
            this.m_handlerThread = new QLDevice.DeviceHandlerThread(this);
            // clean() always nulls the interface, so a new one is always built here, with the
            // handlers of the new thread.
            if (this.m_alnerenDeviceInterface == null) {
                this.m_alnerenDeviceInterface = new alnerenAPI (QLDevice.DeviceHandlerThread.dataHandlerOf (this.m_handlerThread), QLDevice.DeviceHandlerThread.videoHandlerOf (this.m_handlerThread), QLDevice.DeviceHandlerThread.resultHandlerOf (this.m_handlerThread), QLDevice.DeviceHandlerThread.alertHandlerOf (this.m_handlerThread));    // pass handlers to device interface object
                this.m_alnerenDeviceInterface.initialize (QLDevice.m_appContext);
            }

        }

        /**
         * Drains and stops the handler looper, unlinks any calibration, and leaves the device not
         * ready with status 0 and null pipes.
         */
        private void clean() {
            if (this.m_alnerenDeviceInterface != null) {
                this.m_alnerenDeviceInterface.cleanup ();
            }
            this.m_alnerenDeviceInterface = null;

            if (this.m_handlerThread != null) {
                Handler dataOfHandler = QLDevice.DeviceHandlerThread.dataHandlerOf (this.m_handlerThread);
                Handler videoOfHandler = QLDevice.DeviceHandlerThread.videoHandlerOf (this.m_handlerThread);
                Handler resultOfHandler = QLDevice.DeviceHandlerThread.resultHandlerOf (this.m_handlerThread);
                Handler alertOfHandler = QLDevice.DeviceHandlerThread.alertHandlerOf (this.m_handlerThread);

                // An empty what-0 message is queued on each handler, and the spin loops below wait
                // until each has been taken. The handlers share one looper, so pending messages
                // are handled before quit.
                if (dataOfHandler != null) {
                    Message msg = dataOfHandler.obtainMessage ();     // obtain message object
                    msg.what = alnerenMessages.NO_OP;              // empty message to flush the queue
                    dataOfHandler.sendMessage (msg);
                }
                if (videoOfHandler != null) {
                    Message msg = videoOfHandler.obtainMessage ();     // obtain message object
                    msg.what = alnerenMessages.NO_OP;              // empty message to flush the queue
                    videoOfHandler.sendMessage (msg);
                }
                if (resultOfHandler != null) {
                    Message msg = resultOfHandler.obtainMessage ();     // obtain message object
                    msg.what = alnerenMessages.NO_OP;              // empty message to flush the queue
                    resultOfHandler.sendMessage (msg);
                }
                if (alertOfHandler != null) {
                    Message msg = alertOfHandler.obtainMessage ();     // obtain message object
                    msg.what = alnerenMessages.NO_OP;              // empty message to flush the queue
                    alertOfHandler.sendMessage (msg);
                }

                if (dataOfHandler != null) {
                    while (dataOfHandler.hasMessages (alnerenMessages.NO_OP)) {
                    }          // wait for the message to be handled
                }
                if (videoOfHandler != null) {
                    while (videoOfHandler.hasMessages (alnerenMessages.NO_OP)) {
                    }          // wait for the message to be handled
                }
                if (resultOfHandler != null) {
                    while (resultOfHandler.hasMessages (alnerenMessages.NO_OP)) {
                    }          // wait for the message to be handled
                }
                if (alertOfHandler != null) {
                    while (alertOfHandler.hasMessages (alnerenMessages.NO_OP)) {
                    }          // wait for the message to be handled
                }

                // All four handlers run on the handler thread's single looper, so these calls quit
                // the same looper.
                if (dataOfHandler != null) {
                    dataOfHandler.getLooper ().quit ();                // terminate thread's Looper object
                }
                if (videoOfHandler != null) {
                    videoOfHandler.getLooper ().quit ();                // terminate thread's Looper object
                }
                if (resultOfHandler != null) {
                    resultOfHandler.getLooper ().quit ();               // terminate thread's Looper object
                }
                if (alertOfHandler != null) {
                    alertOfHandler.getLooper ().quit ();                // terminate thread's Looper object
                }
            }
            this.m_handlerThread = null;

            if (this.m_linkedCalibration != null) {       // clear, if necessary, any prior QLCalibration/QLDevice link
                this.m_linkedCalibration.setLinkedDevice (null);
            }
            this.m_linkedCalibration = null;

            this.m_usbReady = false;
            this.m_eyeonairReady = false;
            this.m_dataPipeBuffer = null;
            this.m_videoPipeBuffer = null;

            this.m_deviceStatus = new QLDeviceStatus(QLDeviceStatus.UNAVAILABLE);
        }

        /**
         * Stops every device first, while the transports still work, and then tears down devices
         * and shared static state.
         */
        public static void cleanup () {
            QLDevice.stopAll ();

            if (QLDevice.m_deviceList != null) {
                for (int i = 0; i < QLDevice.m_deviceList.length; ++i) {
                    if (QLDevice.m_deviceList[i] != null) {
                        QLDevice.m_deviceList[i].clean();
                    }
                    QLDevice.m_deviceList[i] = null;
                }
                QLDevice.m_deviceList = null;
            }
            QLDevice.m_deviceInfo = null;
            QLDevice.m_lastError = null;

            if (QLDevice.m_softNullPixelBuffer != null) {
                QLDevice.m_softNullPixelBuffer.enqueue ();
            }
            QLDevice.m_softNullPixelBuffer = null;
            QLDevice.m_appContext = null;
            QLDevice.m_externalStatusHandler = null;
        }

        /**
         * Enumerate connected supported devices.
         *
         * @param applicationContext
         * @return QLDevice List
         */
        public static QLDevice[] enumerate (Context applicationContext) {
            // getClass() on the context throws at once for a null context, before any state
            // changes.
            QLDevice.fxnLog();

            applicationContext.getClass();
            QLDevice.m_appContext = applicationContext;

            synchronized (QLDevice.m_deviceListSyncObject) {
                // Only one device is ever created, on the first call. Later calls return copies of
                // the same list.
                if (QLDevice.m_deviceList == null) {  // first call to device enumeration using this method?
                    QLDevice.m_deviceList = new QLDevice[1];

                    QLDevice.m_deviceList[0] = new QLDevice();
                }
            }
            return (Arrays.copyOf (QLDevice.m_deviceList, QLDevice.m_deviceList.length));
        }

        /**
         * Enumerate connected supported devices.
         *
         * @param applicationContext
         * @param externalStatusHandler
         * @param callStartOnHandler
         * @return QLDevice List
         */

        public static QLDevice[] enumerate(Context applicationContext, Handler externalStatusHandler, boolean callStartOnHandler) {

            // The listener is stored before enumeration, so a device built now reports its first
            // status to it.
            QLDevice.m_externalStatusHandler = externalStatusHandler;

            // When requested, devices that already exist resend their current status, because
            // their earlier notifications went before this handler was set.
            if (callStartOnHandler && (QLDevice.m_externalStatusHandler != null) && (QLDevice.m_deviceList != null)) {  // start device status is requested via handler AND there is at least one alloc'ed QLDevice?
                for (int i = 0; i < QLDevice.m_deviceList.length; ++i) {      // send current status of each device
                    if (QLDevice.m_deviceList[i] != null) {
                        Message msg = QLDevice.m_externalStatusHandler.obtainMessage ();
                        msg.obj = QLDevice.m_deviceList[i];
                        msg.what = QLDeviceMessage.STATUS;
                        QLDevice.m_externalStatusHandler.sendMessage (msg);     // message (sent if external listening object attached)
                    }
                }
            }

            return (enumerate (applicationContext));
        }

        static alnerenAPI getAlnerenDeviceInterface(QLDevice device) {
            return device.m_alnerenDeviceInterface;
        }

        static QLDeviceStatus getDeviceStatus(QLDevice device){
            return device.m_deviceStatus;
        }

        static QLCalibration getLinkedCalibration(QLDevice device) {
            return device.m_linkedCalibration;
        }

        static BlockingDeque getDataPipeBuffer(QLDevice device){
            return device.m_dataPipeBuffer;
        }

        static Deque getVideoPipeBuffer(QLDevice device) {
            return device.m_videoPipeBuffer;
        }

        static String getLastUSBError(QLDevice device) {
            return device.m_lastUSBError;
        }

        static String getLastEyeOnAirError(QLDevice device) {
            return device.m_lastEyeOnAirError;
        }

        static QLBufferObj getUsbResult(QLDevice device)
        {
            return device.m_usbResult;
        }

        static QLBufferObj getEyeOnAirResult(QLDevice device)
        {
            return device.m_eyeonairResult;
        }

        static void setEyeOnAirReady(QLDevice device,boolean eyeOnAirReady){device.m_eyeonairReady = eyeOnAirReady;}

        static void setEyeOnAirResult(QLDevice device,QLBufferObj eyeOnAirResult){ device.m_eyeonairResult = eyeOnAirResult;}

        static void setLastEyeOnAirError(QLDevice device,String eyeOnAirError){ device.m_lastEyeOnAirError = eyeOnAirError; }

        static void setLastUSBError(QLDevice device,String usbError){ device.m_lastUSBError = usbError; }

        static void setUsbReady(QLDevice device,boolean usbready)
        {
            device.m_usbReady = usbready;
        }

        static void setUsbResult(QLDevice d, QLBufferObj usbRes)
        {
            d.m_usbResult = usbRes;
        }

        static Handler getExternalStatusHandler() {
            return (QLDevice.m_externalStatusHandler);
        }

        static QLDevice.RunnableThread getRunnableThread(){
            return m_runnableThread;
        }

        /**
         * Stops all connected devices.
         *
         * Sets last error code when returning.
         */
        public static void stopAll () {
            QLDevice.fxnLog();

            if (QLDevice.m_deviceList == null) {
                return;
            }
            // Each device's stop() sets the last error itself. The final set leaves 0 after the
            // loop.
            for (int i = 0; i < QLDevice.m_deviceList.length; ++i) {
                QLDevice.m_deviceList[i].stop ();
            }
            m_lastError.set(0);
        }

    private QLDeviceVersionInfo GetVersionInfo(EtMessage etMsg) {
        try {
            QLDeviceVersionInfo verInfo = new QLDeviceVersionInfo();

            //  Extract message information.
            //
            etMsg.GetDataLong();
            etMsg.GetDataLong();
            etMsg.GetDataLong();
            long entryCount = etMsg.GetDataLong();      //  Get number of Entries.

            //  Process each entry.
            //
            for (int entryID = 0; entryID < entryCount; ++entryID) {
                int infoTypeID = etMsg.GetDataInt();      //  Get Infotype ID.
                int infoVersionID = etMsg.GetDataInt();      //  Get Infoversion ID.
                long infoLength = etMsg.GetDataLong();      //  Get Infolength.

                //  Process hardware build entry?
                //
                if (infoVersionID == 1) {
                    char[] hwBuildVersion = new char[3];

                    hwBuildVersion[0] = etMsg.GetDataChar();
                    hwBuildVersion[1] = etMsg.GetDataChar();
                    hwBuildVersion[2] = etMsg.GetDataChar();
                    etMsg.GetDataChar();

                    etMsg.GetDataLong();
                    etMsg.GetDataLong();
                    etMsg.GetDataLong();

                    verInfo.hwBuildVer = hwBuildVersion[2];
                }
                //  Process binary entry?
                //
                else if (infoVersionID == 0) {
                    char[] imageVersionFlash = new char[4];

                    imageVersionFlash[0] = etMsg.GetDataChar();   // version
                    imageVersionFlash[1] = etMsg.GetDataChar();    // version
                    imageVersionFlash[2] = etMsg.GetDataChar();    // version
                    imageVersionFlash[3] = etMsg.GetDataChar();    // version

                    etMsg.GetDataLong();
                    etMsg.GetDataInt();
                    etMsg.GetDataInt();
                    etMsg.GetDataInt();
                    etMsg.GetDataInt();

                    // The entry length covers the fixed fields just read, so only the length minus
                    // 32 remains as the version text of this entry.
                    String versionText = etMsg.GetDataStringSize((int) (infoLength - 32L));

                    if (infoTypeID == 0) {

                        verInfo.fsblVersionString=versionText;
                    } else if (infoTypeID == 1) {

                        verInfo.bitFileVersionString=versionText;
                    } else if (infoTypeID == 2) {

                        verInfo.ql2VersionString = versionText;
                        verInfo.ql2MajorVer = imageVersionFlash[3];
                        verInfo.ql2MinorVer = imageVersionFlash[2];
                        verInfo.ql2ReleaseVer = imageVersionFlash[1];
                        verInfo.ql2BugFixVer = imageVersionFlash[0];
                    }
                }
                //  Process unknown entry type.
                //
                else {
                    // Entries of an unknown version ID are skipped by reading their whole length,
                    // so that the entries after them stay aligned.
                    etMsg.GetDataString((int) infoLength);
                }
            }


            return (verInfo);
        } catch (Exception e) {
            Log.i("QL2","deviceVersionInfo exception occured " + e.toString());
            return null;
        }
    }

}
