package com.galvodor.quicklink;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * Reader thread with two modes: with an ETClient it polls ReceiveFrame about every 23 ms; without
 * one it bulk-reads the USB endpoint once interface, connection and endpoint are all set.
 */
abstract class ReadPipe extends Thread
{
    private String m_threadName;
    private Object m_killSync;
    private alnerenFrame m_frame = null;
    private volatile boolean m_canceled = false;

    UsbInterface m_usbDeviceInterface = null;
    UsbEndpoint m_usbEndpoint = null;
    
    UsbDeviceConnection m_usbDeviceConnection = null;

    protected ETClient m_etclient;
    ReadPipe(String threadName) {
         m_threadName = threadName;
         m_killSync = new Object();       
         m_etclient = null;
    }
    ReadPipe(String threadName,ETClient ob) {
    	 m_threadName = threadName;
    	 m_killSync = new Object();
    	 m_etclient=ob;
    }
    
    
    protected abstract void FilterFrame(alnerenFrame frame);
    protected abstract void ExceptionHandler(Exception ex);
    protected abstract void ReceiveFrame();

   

    /**
     * Asks the loop to stop and waits up to 5 s for run() to signal exit, then clears USB state.
     * If the thread never started or is stuck in a read, the wait times out and cleanup proceeds
     * anyway; a thread still running keeps the cancel flag, so it stops once it sees it.
     */
    void cleanup() {
        synchronized (m_killSync) {
            m_canceled = true;
            try {
                m_killSync.wait(5000);
            } catch (InterruptedException ex) {
            }
        }
        m_frame = null;
        m_canceled = isAlive();
        m_usbDeviceInterface = null;
        m_usbEndpoint = null;
        
        m_usbDeviceConnection = null;
    }
    
    
    @Override
    public void run() {
        super.run();
        int readCount = 0;
        
        try {    	
        	Thread.currentThread().setName(m_threadName);
        	
            m_frame = new alnerenFrame();
            byte[] receiveBuffer = new byte[alnerenMessages.MAX_EP_READ_SIZE];
            
            while (!m_canceled) {
            	if(m_etclient != null)
            	{
            		Thread.sleep(23);
            		ReceiveFrame();
            	}
            	else if ((m_usbDeviceInterface != null) &&
                (m_usbDeviceConnection != null) &&
                (m_usbEndpoint != null)) {
                // The 2000 ms timeout bounds how long a cancel can go unnoticed while no data
                // arrives. A count of zero or below is ignored.
                readCount = m_usbDeviceConnection.bulkTransfer(m_usbEndpoint,
                    receiveBuffer, receiveBuffer.length, 2000);
        		
                if (readCount > 0) {
                    // The frame accumulates bytes across reads, so one frame may span several
                    // transfers, and one transfer may hold several frames.
                    m_frame.AddBuffer(receiveBuffer, readCount);
                    while (m_frame.IsFrameReady() == 1) {
                       FilterFrame(m_frame);
                    }
                } 
            } else {
                // Idles until all three USB fields are assigned instead of spinning.
                Thread.sleep(100);
            }
            }
            
            
        } catch (Exception ex) {
            // Any exception, including an interrupted sleep, ends the loop for good.
            ExceptionHandler(ex);
            
        }

        // Wakes cleanup's wait. This also runs after an exception, so cleanup is not left waiting
        // the full 5 s.
        synchronized(m_killSync) {
            m_killSync.notifyAll();
        }        
    }
   
}
