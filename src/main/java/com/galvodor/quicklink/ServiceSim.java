/*
 * Runs a background thread with its own Looper that owns the USB link to the device matched by
 * vendor and product id, and starts the data and video pipe reader threads. A caller starts the
 * thread, calls WaitTilReady, then posts messages to getHandler. ThreadHandler acts on each
 * message by its what code. It stores callback handlers and initializes the device: it finds it,
 * gets permission, opens it, claims interface 0 and gives endpoints 1 and 2 to the readers. It
 * also sends start and stop frames, frames and writes commands, and releases everything on
 * cleanup. When alnerenMessages.EyeOnAir_Platform is set, the same messages go to the EyeOnAir
 * methods and an ETClient instead. Status text is kept in mErrStr and sent to the alert or result
 * handler.
 */
package com.galvodor.quicklink;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Extends Thread so that run can prepare and own a Looper; the callback handler fields are set
 * only while that Looper processes SET_*_HANDLER messages.
 */
class ServiceSim extends Thread {

    private      Context        mMainContext             = null;    // last Activity context received from the Activity

    /**
     * -1 means a permission answer is still pending, 0 denied, 1 granted; it is volatile because
     * the broadcast receiver writes it on the main thread while initUsbHardware polls it on the
     * looper thread.
     */
    private      volatile int   mUSBPermision           = -1;       // has user granted permission for program to access the USB hardware
    /**
     * Last status text; INITALIZE, CLEANUP and both send commands read it back as the obj of their
     * alert or result message.
     */
    private      String         mErrStr;                            // create a string for error reporting

    private      UsbManager               mManager;                  // USB Manager
    private      UsbDeviceConnection      mUsbDeviceConnection = null; // device connection
    private      UsbInterface             mInterface = null;           // interfaces
    /**
     * Endpoint 0 of the claimed interface, used for command frames; endpoints 1 and 2 go to the
     * pipe readers instead.
     */
    private      UsbEndpoint              mEP = null;                  // endpoints
    private      static PendingIntent     mPermissionIntent;     // Intent to get USB interface access

    /**
     * Static, so it is shared by every ServiceSim; the constructor resets it to null, so
     * getHandler returns null until run creates the new handler.
     */
    private      static Handler ThisThreadHandler = null; // handler of the message thread

    /**
     * Becomes non-null inside the monitor in run, which is the signal WaitTilReady waits for.
     */
    private      Looper         mLooper = null;          // Looper

    /**
     * Each pipe reader is created and started once per ServiceSim in run; initUsbHardware later
     * fills in its connection, interface and endpoint fields.
     */
    private      ReadPipeData   mPipeData   = null;
    private      ReadPipeVideo  mPipeVideo  = null;

    private      Handler        mResultHandler = null;   // always associated with the registered call back in the application layer
    private      Handler        mAlertHandler = null;    // always associated with the registered call back in the application layer

    private static final String   ACTION_USB_PERMISSION = "com.galvodor.quicklink.USB_PERMISSION";

    // if EyeOnAir_Platform true then are dealing with an EyeOnAir Board

    private      static EyeOnAirCommand        m_eyeonairCommand = null;
    /**
     * Shared with the pipe readers and the EyeOnAir command object, so all of them use the same
     * client when the EyeOnAir platform is on.
     */
    private      ETClient                      m_etclient = null;

    ServiceSim() {
        ThisThreadHandler = null;
        if (alnerenMessages.EyeOnAir_Platform){
            m_etclient = null;
            m_eyeonairCommand = null;
        }
    }

    // indicate the permissions were successfully obtained for the USB device by setting a flag
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // A missing extra counts as denied, so the poll loop in initUsbHardware ends once
                // the permission broadcast arrives either way.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)){
                    mUSBPermision = 1;
                } else {
                    mUSBPermision = 0;
                }
            }
        }
    };

    // Message handler loop
    @Override
    public void run() {
        // The thread was built with no Runnable, so Thread.run does nothing here and the real work
        // follows.
        super.run();

        Thread.currentThread().setName("Message Handler");
        // Must come before the ThreadHandler is created, because a Handler built with no Looper
        // argument binds to the current thread's Looper.
        Looper.prepare();

        if (alnerenMessages.EyeOnAir_Platform) {
            m_etclient = new ETClient();
            m_eyeonairCommand = new EyeOnAirCommand(this, m_etclient);
        }
        // Once this is set, getHandler stops returning null, which is what alnerenAPI.initialize
        // spins on.
        ThisThreadHandler = new ThreadHandler(this);
        try {
            if (mPipeData == null) {
                if (alnerenMessages.EyeOnAir_Platform) {
                    mPipeData = new ReadPipeData(m_etclient);
                }
                else
                    mPipeData = new ReadPipeData();
                mPipeData.start();
            }
            if (mPipeVideo == null) {
                if (alnerenMessages.EyeOnAir_Platform) {
                    mPipeVideo = new ReadPipeVideo(m_etclient);
                }
                else {
                    mPipeVideo = new ReadPipeVideo();
                }
                mPipeVideo.start();
            }
            // mLooper is published and waiters woken only after the handler and both pipe readers
            // exist, so WaitTilReady returns only when messages can be handled.
            synchronized (this) {
                mLooper = Looper.myLooper();
                notifyAll();
            }
            // Blocks and dispatches messages until the Looper is quit; alnerenAPI.cleanup does
            // that after draining the queue, and the thread then ends.
            Looper.loop();
        }
        catch (Exception e) {}
    }

    /**
     * Blocks the caller until run has published its Looper; an interrupt is ignored and the wait
     * simply resumes.
     */
    void WaitTilReady() {
        synchronized (this) {
            while (mLooper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    Handler getHandler() {
        return ThisThreadHandler;
    }

    /**
     * Static nested class that reaches ServiceSim through an explicit reference and the static
     * accessors below.
     */
    private static class ThreadHandler extends Handler {
        private ServiceSim m_serviceSim;
        private ThreadHandler(ServiceSim ss) {
            m_serviceSim = ss;
        }
        // A message whose handling throws is dropped, so the loop goes on with the next one.
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (RuntimeException e) {
                Log.e("ServiceSim", "message handling failed: " + e);
            }
        }
        /**
         * Every what code is tested in turn by separate ifs, so a code no branch matches, such as
         * NO_OP, passes through with no effect.
         */
        public void handleMessage(Message msg) {

            if (m_serviceSim == null){
                return;
            }

            // cleanup sends these with a null obj, which detaches the data callback from the
            // reader.
            if (msg.what == alnerenMessages.SET_DATA_HANDLER) {     // data callback handler
                if (getPipeData(m_serviceSim) != null) {
                    getPipeData(m_serviceSim).DataCallBackHandler = (Handler) msg.obj;
                    if (alnerenMessages.EyeOnAir_Platform) {
                        getPipeData(m_serviceSim).DataCallBackClient = getEtClient(m_serviceSim);
                    }
                }
            }

            if (msg.what == alnerenMessages.SET_RESULT_HANDLER) {     // result callback handler
                // The same result handler is given to ServiceSim, the EyeOnAir command object and
                // the data reader, so all three report to one place.
                setResultHandler(m_serviceSim, (Handler) msg.obj);
                if (getEyeOnAirCommand() != null) {
                    if (alnerenMessages.EyeOnAir_Platform) {
                        getEyeOnAirCommand().SetResultHandler(getResultHandler(m_serviceSim));
                    }
                }
                if (getPipeData(m_serviceSim) != null) {
                    getPipeData(m_serviceSim).ResultCallBackHandler = (Handler) msg.obj;
                }
            }

            if (msg.what == alnerenMessages.SET_VIDEO_HANDLER) {     // video callback handler
                if (getPipeVideo(m_serviceSim) != null) {
                    getPipeVideo(m_serviceSim).VideoCallBackHandler = (Handler) msg.obj;
                    if (alnerenMessages.EyeOnAir_Platform) {
                        getPipeVideo(m_serviceSim).VideoCallBackClient = getEtClient(m_serviceSim);
                    }
                }
            }

            if (msg.what == alnerenMessages.SET_ALERT_HANDLER) {     // alert callback handler
                setAlertHandler(m_serviceSim, (Handler)msg.obj);
            }

            // Alert codes are 2 or 205 when ready and 10 or 204 on failure. initUsbHardware
            // returns 1 for ready and 0 for every error, so a ready device sends 2 with "USB
            // device Ready".
            if (msg.what == alnerenMessages.INITALIZE) {     // set context and initialize hardware
                Message alert = new Message();
                // The context is stored before initialization because initUsbHardware reads the
                // USB service from it.
                setMainContext(m_serviceSim, (Context) msg.obj);
                int rsp = 0;
                if (alnerenMessages.EyeOnAir_Platform) {
                    rsp = m_serviceSim.initEyeOnAirHardware();
                }
                else {
                    rsp = m_serviceSim.initUsbHardware();
                }
                if (rsp == 0) {
                    if (alnerenMessages.EyeOnAir_Platform) {
                        alert.what = alnerenMessages.EYEONAIR_INIT_ERROR;
                    }
                    else {
                        alert.what = alnerenMessages.USB_INIT_ERROR;
                    }
                }
                else {
                    if (alnerenMessages.EyeOnAir_Platform) {
                        alert.what = alnerenMessages.EYEONAIR_READY;
                    }
                    else {
                        alert.what = alnerenMessages.USB_READY;
                    }
                }
                // Sends the status text that the init method left behind; the EyeOnAir init method
                // never sets it, so on that path it carries whatever status was stored last.
                alert.obj = ServiceSim.getErrStr(m_serviceSim);
                if (getAlertHandler(m_serviceSim) != null) {
                    getAlertHandler(m_serviceSim).sendMessage(alert);
                }
            }

            if (msg.what == alnerenMessages.CLEANUP) {     // cleanup
                if (alnerenMessages.EyeOnAir_Platform) {
                    // Hardware is released first, so the alert below carries the status cleanup
                    // sets ("USB device not found" on the USB path).
                    m_serviceSim.cleanupEyeOnAirHardware();
                }
                else {
                    m_serviceSim.cleanupUsbHardware();
                }
                if (getAlertHandler(m_serviceSim) != null) {
                    Message alert = getAlertHandler(m_serviceSim).obtainMessage();
                    alert.obj = ServiceSim.getErrStr(m_serviceSim);
                    if (alnerenMessages.EyeOnAir_Platform) {
                        alert.what = alnerenMessages.EYEONAIR_UNINITIALIZED;
                    }
                    else {
                        alert.what = alnerenMessages.USB_UNINITIALIZED;
                    }
                    getAlertHandler(m_serviceSim).sendMessage(alert);
                }
                // The context is dropped, so the next INITALIZE must supply a new one.
                setMainContext(m_serviceSim, null);
            }

            if (msg.what == alnerenMessages.USB_PERMISSION_YES) {    // USB permission granted
                // Marks permission as granted, so a later initUsbHardware skips the permission
                // request.
                setUsbPermission(m_serviceSim, 1);
            }

            if (msg.what == alnerenMessages.STOP) {     // stop hardware
                if (alnerenMessages.EyeOnAir_Platform) {
                    m_serviceSim.StopEyeOnAirHardware();
                }
                else {
                    m_serviceSim.StopUSBHardware();
                }
            }

            if (msg.what == alnerenMessages.START) {    // start hardware
                if (alnerenMessages.EyeOnAir_Platform) {
                    m_serviceSim.StartEyeOnAirHardware();
                }
                else {
                    m_serviceSim.StartUSBHardware();
                }
            }

            if (msg.what == alnerenMessages.EYEONAIR_SEND_COMMAND) {   // send EyeOnAir command
                byte[] cmdMessage = (byte[]) msg.obj;
                EtMessage newMsg = new EtMessage(ByteBuffer.wrap(cmdMessage));
                // The string returned by Send becomes the status; no result message is sent for
                // this path, because the result block below only handles USB commands.
                setErrStr(m_serviceSim, getEyeOnAirCommand().Send(newMsg));
            }

            if (msg.what == alnerenMessages.USB_SEND_COMMAND) {    // send USB command

                byte[] cmdmessage = (byte[])msg.obj;
                // The length comes from the array itself; the arg1 length that
                // alnerenAPI.sendCommand sets is not read here.
                int cmdmsglen = cmdmessage.length;
                EtMessage newMsg = new EtMessage(ByteBuffer.wrap(cmdmessage));

                newMsg.GetId();

                String errStr = "Send ok";

                // make sure the comms configuration has been made

                if (getUsbDeviceConnection(m_serviceSim) == null ||
                    getInterface(m_serviceSim) == null ||
                    getEndpoint(m_serviceSim) == null) {
                    setErrStr(m_serviceSim, "Connection Not Configured.");
                } else {

                    try {
                        // Staging buffer, so each bulk transfer writes at most 16384 bytes.
                        byte []sendbuf = new byte[16384];
                        byte[] txFrame = new alnerenFrame().NewFrame(cmdmessage, cmdmsglen, alnerenMessages.ALNEREN_USB_FRAME_NORMAL, 0);
                        // The length now counts the whole frame, the header and tail that NewFrame
                        // adds included.
                        cmdmsglen += (alnerenMessages.TRANSPORT_FRAME_HEADER_SIZE + alnerenMessages.TRANSPORT_FRAME_TAIL_SIZE);  // add frame overhead to command length
                        int sendOffset = 0;
                        setErrStr(m_serviceSim, errStr);
                        // The frame goes out in chunks; a 40000-byte frame whose chunks are each
                        // fully accepted goes out as 16384, 16384 and 7232 bytes.
                        while (cmdmsglen > 0) {     // loop thru frame data
                            int sendLen;
                            if (cmdmsglen < 16384) {
                                sendLen = cmdmsglen;
                            } else {
                                sendLen = 16384;
                            }
                            System.arraycopy(txFrame, sendOffset, sendbuf, 0, sendLen);
                            // Writes on endpoint 0 with a 2000 ms timeout; bulkTransfer returns
                            // the byte count written or a negative value on failure.
                            int response = getUsbDeviceConnection(m_serviceSim).bulkTransfer(getEndpoint(m_serviceSim), sendbuf, sendLen, 2000);      // transmit bytes
                            if (response < 0) {
                                errStr = "Bulk Transfer failed.";
                                setErrStr(m_serviceSim, errStr);
                                break;
                            } else if (response == 0){
                                errStr = "Send ok";
                                setErrStr(m_serviceSim, errStr);
                                break;
                            } else { // loop to send the rest
                                // A short write advances only by what was accepted: if 10000 of a
                                // 16384-byte chunk go out, the next chunk is copied from offset
                                // 10000.
                                sendOffset += response; // bump offset into buffer by sent count
                                cmdmsglen -= response;  // decrement number of bytes left by sent count
                            }
                        }
                    } catch (Exception e) {
                        errStr = "Send Command Failed.";
                        setErrStr(m_serviceSim, errStr);
                    }
                }
                // The final status text, success or the first error, is reported to the result
                // handler only on the non-EyeOnAir platform.
                if ((getResultHandler(m_serviceSim) != null) && !alnerenMessages.EyeOnAir_Platform) {
                    Message result = new Message();
                    result.what = alnerenMessages.USB_SEND_RESULT_STAT;
                    result.obj = getErrStr(m_serviceSim);
                    getResultHandler(m_serviceSim).sendMessage(result);
                }
            }
        }
    }

    // send an internal command to the device
    void SendInternalCmd(int cmd)
    {
        // The command code goes into byte 0 and NewFrame is told the payload is 1 byte long with
        // the internal frame type; then 19 bytes of the frame are written with a 500 ms timeout.
        byte[] cmdmessage= new byte[4];

        // With no configured connection, interface and endpoint, nothing is sent and no status is
        // recorded.
        if((mUsbDeviceConnection == null) || (mInterface == null) || (mEP == null)){

        }else {

            cmdmessage[0] = (byte) cmd;

            byte[] txFrame = new alnerenFrame().NewFrame(cmdmessage, 1, alnerenMessages.ALNEREN_USB_FRAME_INTERNAL, 0);
            mUsbDeviceConnection.bulkTransfer(mEP, txFrame, 19, 500);
        }
    }

    int StartUSBHardware() {
        // Returns 1 whatever the transfer result was, since SendInternalCmd reports nothing back.
        SendInternalCmd(alnerenMessages.ALNEREN_USB_INTERNAL_CMD_START);
        return 1;
    }

    /**
     * Detaches the pipe readers from the device and closes the connection but keeps mEP and the
     * permission flag, so init can reopen without a new permission request.
     */
    int StopUSBHardware() {
        // The stop frame goes out first, because SendInternalCmd needs the connection and
        // interface that this method closes just below.
        SendInternalCmd(alnerenMessages.ALNEREN_USB_INTERNAL_CMD_STOP);
        if ((mUsbDeviceConnection != null) && (mInterface != null)) {
            // The readers' references are cleared before the connection is released and closed.
            mPipeData.m_usbDeviceInterface = null;
            mPipeVideo.m_usbDeviceInterface = null;
            mPipeData.m_usbDeviceConnection = null;
            mPipeVideo.m_usbDeviceConnection = null;
            mPipeData.m_usbEndpoint = null;
            mPipeVideo.m_usbEndpoint = null;
            mUsbDeviceConnection.releaseInterface(mInterface);
            mUsbDeviceConnection.close();
            mInterface = null;
            mUsbDeviceConnection = null;
        }
        return 1;
    }
    /**
     * Resets everything, the permission flag and manager included, so the next initUsbHardware
     * must find the device and ask for permission again.
     */
    int cleanupUsbHardware() {
        mErrStr = "USB device not found";
        if (mPipeVideo != null) {
            mPipeVideo.cleanup();
        }
        if (mPipeData != null) {
            mPipeData.cleanup();
        }
        mEP = null;
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.close();
            mUsbDeviceConnection = null;
        }
        mInterface = null;
        mUSBPermision = 0;
        mPermissionIntent=null;
        mManager=null;
        return 1;
    }


    // initialize the USB hardware communications
    int initUsbHardware() {
        // Needs mMainContext, which INITALIZE stores just before calling this method.
        mManager = (UsbManager) mMainContext.getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();

        UsbDevice device = null;

        // If several attached devices match, the last one the map returns is used.
        for (UsbDevice d : deviceList.values()) {
            if ((d.getVendorId() == alnerenMessages.ALNEREN_USB_VENDORID) && (d.getProductId() == alnerenMessages.ALNEREN_USB_PRODUCTID)) {
                device = d;
            }
        }

        if (device == null) {
            mErrStr = "USB device not found";
            return 0;
        }

        // The request is skipped when permission is already 1, from an earlier grant or a
        // USB_PERMISSION_YES message.
        if (mUSBPermision <= 0) {
            try {
                mPermissionIntent = PendingIntent.getBroadcast(mMainContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                mMainContext.registerReceiver(mUsbReceiver, filter);

                // Reset to -1 before the request, so the loop below waits for this request's
                // answer and not a stale one.
                mUSBPermision = -1;     // not set yet

                mManager.requestPermission(device, mPermissionIntent);

                // Polls every 100 ms on the looper thread until the receiver writes 0 or 1; other
                // queued messages wait meanwhile.
                while (mUSBPermision < 0) {
                    Thread.sleep(100L);
                }
                mMainContext.unregisterReceiver(mUsbReceiver);
            }
            catch (Exception e) {
            }
            // A refusal stops initialization with this status; a grant falls through to opening
            // the device.
            if (mUSBPermision == 0) {
                mErrStr = "access permissions denied to device";
                return 0;
            }
        }

        // An open connection is reused; after STOP it is null, so the device is reopened here.
        if (mUsbDeviceConnection == null) {
            mUsbDeviceConnection = mManager.openDevice(device);
        }

        if (mUsbDeviceConnection == null) {
            mErrStr = "Unable to open device connection";
            return 0;
        }

        if (mInterface == null) {
            mInterface = device.getInterface(0);
        }

        // Claims interface 0 with force set, which lets Android detach a kernel driver bound to
        // it; only on success are endpoints taken: 0 for commands, 1 for the data reader, 2 for
        // the video reader.
        if (mUsbDeviceConnection.claimInterface(mInterface, true)) {
            mEP = mInterface.getEndpoint(0);

            if (mPipeData != null) {
                mPipeData.m_usbDeviceInterface = mInterface;
                mPipeData.m_usbDeviceConnection = mUsbDeviceConnection;
                mPipeData.m_usbEndpoint = mPipeData.m_usbDeviceInterface.getEndpoint(1);
            }

            if (mPipeVideo != null) {
                mPipeVideo.m_usbDeviceInterface = mInterface;
                mPipeVideo.m_usbDeviceConnection = mUsbDeviceConnection;
                mPipeVideo.m_usbEndpoint = mPipeVideo.m_usbDeviceInterface.getEndpoint(2);
            }
        } else {
            mErrStr = "Claim interface failed";
            return 0;
        }
        mErrStr = "USB device Ready";
        return 1;
    }

    /**
     * Each EyeOnAir hardware method returns 1, so on that platform INITALIZE reports ready and
     * START, STOP and CLEANUP do nothing further.
     */
    int StartEyeOnAirHardware() {
        return 1;
    }

    int StopEyeOnAirHardware() {
        return 1;
    }

    int initEyeOnAirHardware() {
        return 1;
    }

    int cleanupEyeOnAirHardware() {
        return 1;
    }

    static EyeOnAirCommand getEyeOnAirCommand(){
        return m_eyeonairCommand;
    }

    /**
     * These static accessors let the static ThreadHandler read and write the instance fields of
     * the ServiceSim it was given.
     */
    static void setAlertHandler(ServiceSim ss, Handler h) {
        ss.mAlertHandler = h;
    }

    static void setResultHandler(ServiceSim ss, Handler h) {
        ss.mResultHandler = h;
    }

    static Handler getResultHandler(ServiceSim ss) {
        return ss.mResultHandler;
    }


    static void setMainContext(ServiceSim ss, Context ctx) {
        ss.mMainContext = ctx;
    }

    static Handler getAlertHandler(ServiceSim ss) {
        return ss.mAlertHandler;
    }

    static void setUsbPermission(ServiceSim ss, int ret) {
        ss.mUSBPermision = ret;
    }

    static String getErrStr(ServiceSim ss) {
        return ss.mErrStr;
    }

    static void setErrStr(ServiceSim ss, String err) { ss.mErrStr = err; }

    static ReadPipeData getPipeData(ServiceSim ss) {
        return ss.mPipeData;
    }

    static ReadPipeVideo getPipeVideo(ServiceSim ss) {
        return ss.mPipeVideo;
    }

    static ETClient getEtClient(ServiceSim ss) {return ss.m_etclient; }

    static UsbDeviceConnection getUsbDeviceConnection(ServiceSim ss) {
        return ss.mUsbDeviceConnection;
    }

    static UsbInterface getInterface(ServiceSim ss) {
        return ss.mInterface;
    }

    static UsbEndpoint getEndpoint(ServiceSim ss) {
        return ss.mEP;
    }

}
