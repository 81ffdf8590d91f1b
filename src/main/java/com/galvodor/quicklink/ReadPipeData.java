/*
 * Delivers eye-tracker data from a background reader thread to Android handlers, in one of two
 * modes chosen by the constructor. Built without a client, the inherited loop reads USB bulk
 * transfers and calls FilterFrame for each complete frame, which sends gaze frames and result
 * frames to separate handlers. Built with a client, the loop instead calls ReceiveFrame about
 * every 23 ms, which copies the client's next frame into a QLFrameData and posts it to the data
 * handler. A message meant for a null handler is dropped.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvodor.etclientapi.ETEyeData;
import com.galvodor.etclientapi.ETFrameData;
import com.galvodor.etclientapi.ETImageData;
import com.galvodor.etclientapi.ETWeightedGazePoint;
import com.galvodor.etclientapi.ETXYPairDouble;

class ReadPipeData extends ReadPipe
{
   
    /**
     * Receives normal USB frames from FilterFrame and converted client frames from ReceiveFrame;
     * sendMessage queues them, so consumers run on the handler's thread rather than this reader
     * thread.
     */
    Handler DataCallBackHandler = null;                                                                                                                     
    /**
     * Receives each USB frame whose type is not the normal type, tagged USB_SEND_RESULT_DATA;
     * nothing is sent here in client mode.
     */
    Handler ResultCallBackHandler = null;                                                                                                                    
  
    /**
     * USB mode: the base client stays null, so run() reads bulk transfers once the interface,
     * endpoint and connection fields are all set, and sleeps 100 ms while any of them is null.
     */
    ReadPipeData() {
        super("Read USB Pipe (Data)");      
    }

    /**
     * Source polled by ReceiveFrame; while it is null, each poll logs a line and returns without
     * posting anything.
     */
    ETClient DataCallBackClient;
    
    /**
     * Client mode: a non-null client makes run() call ReceiveFrame instead of reading USB, but the
     * polled source is the separate DataCallBackClient, which starts null here.
     */
    ReadPipeData(ETClient ob)
    {
    	super("Read Pipe for(EyeOnAir-Data)",ob);
    	DataCallBackClient=null;
    	
    }
   
    @Override
    protected void ExceptionHandler(Exception ex) {       
        // After this the base run() notifies the cleanup waiter and returns, so any exception ends
        // all further reads on this thread.
        Log.e("ReadPipe2", "Main loop exception - " + ex);     
    }
    @Override
    protected void ReceiveFrame()
   {
	   ETFrameData mFrameData ;
	   if(DataCallBackClient == null){
		   Log.println(Log.ASSERT, "QL2", "DataCallBackClient None");
		   return;
	   }
	   // When the result is null, nothing is posted this round; the base loop polls again after
	   // its next 23 ms sleep.
	   mFrameData = DataCallBackClient.getNextFrame();      
	   if(mFrameData == null)
	   {
	      return;
	   }
	   
	   // A new object for each frame, because the message is handled later on another thread while
	   // this thread goes on polling.
	   QLFrameData outValue = new QLFrameData();      
	   // Only image metadata is copied below, so consumers get no pixels from this path.
	   outValue.imageData.pixelData = null;// no image data
	   
	   // Each eye is copied field by field into the output's own sub-objects; a field added to the
	   // client's eye data is not passed on unless it is copied here for both eyes.
	   outValue.leftEye.calibrated = mFrameData.leftEye.calibrated;
	   outValue.leftEye.found = mFrameData.leftEye.found;
	   outValue.leftEye.pupilDiameter = mFrameData.leftEye.pupilDiameter;
	   outValue.leftEye.pupil.x = mFrameData.leftEye.pupil.x;
	   outValue.leftEye.pupil.y = mFrameData.leftEye.pupil.y;
	   outValue.leftEye.glint0.x = mFrameData.leftEye.glint0.x;
	   outValue.leftEye.glint0.y = mFrameData.leftEye.glint0.y;
	   outValue.leftEye.glint1.x = mFrameData.leftEye.glint1.x;
	   outValue.leftEye.glint1.y = mFrameData.leftEye.glint1.y;
	   outValue.leftEye.gazePoint.x  = mFrameData.leftEye.gazePoint.x;
	   outValue.leftEye.gazePoint.y  = mFrameData.leftEye.gazePoint.y;
	   
	   outValue.rightEye.calibrated = mFrameData.rightEye.calibrated;
	   outValue.rightEye.found = mFrameData.rightEye.found;
	   outValue.rightEye.pupilDiameter = mFrameData.rightEye.pupilDiameter;
	   outValue.rightEye.pupil.x = mFrameData.rightEye.pupil.x;
	   outValue.rightEye.pupil.y = mFrameData.rightEye.pupil.y;
	   outValue.rightEye.glint0.x = mFrameData.rightEye.glint0.x;
	   outValue.rightEye.glint0.y = mFrameData.rightEye.glint0.y;
	   outValue.rightEye.glint1.x = mFrameData.rightEye.glint1.x;
	   outValue.rightEye.glint1.y = mFrameData.rightEye.glint1.y;
	   outValue.rightEye.gazePoint.x = mFrameData.rightEye.gazePoint.x;
	   outValue.rightEye.gazePoint.y = mFrameData.rightEye.gazePoint.y;
	   
	   outValue.weightedGazePoint.valid = mFrameData.weightedGazePoint.valid;
	   outValue.weightedGazePoint.x = mFrameData.weightedGazePoint.x;
	   outValue.weightedGazePoint.y = mFrameData.weightedGazePoint.y;
	   outValue.weightedGazePoint.leftWeight =  mFrameData.weightedGazePoint.leftWeight;
	   outValue.weightedGazePoint.rightWeight = mFrameData.weightedGazePoint.rightWeight;
	   
	   outValue.focus = mFrameData.focus;
	   outValue.distance = mFrameData.distance;
	   
	   outValue.imageData.frameNumber = mFrameData.imageData.frameNumber;
	   outValue.imageData.width = mFrameData.imageData.width;
	   outValue.imageData.height = mFrameData.imageData.height;
	   outValue.imageData.timestamp = mFrameData.imageData.timestamp;
	   outValue.imageData.gain =  mFrameData.imageData.gain;
	   outValue.imageData.scaleFactor =  mFrameData.imageData.scaleFactor;
	   
	   Message msg = new Message();
       msg.obj = outValue;// Its the object 
       // Consumers tell these converted frames apart from raw USB frames, which reach the same
       // handler as ALNEREN_FRAME, by this code.
       msg.what = alnerenMessages.EYEONAIR_FRAME_DATA; // Its the message id indicating the content of msg 
       // With no handler the converted frame is thrown away after a log line.
       if(DataCallBackHandler != null)
    	   DataCallBackHandler.sendMessage(msg);
       else
    	   Log.i("QL2","Data Callback-null ");
       
   }
    
@Override                                                                                                                                                
protected void FilterFrame(alnerenFrame frame) {     
	
	
        Message msg = new Message();                                                                                                                     
        // Length and type travel in arg1 and arg2 so the consumer can read the payload in obj
        // without the frame object.
        msg.arg1 = frame.GetFrameDataLength();                                                                                                     
        msg.arg2 = frame.GetFrameType();                                                                                                                 
        msg.obj = frame.GetFrameData();                                                                                                                  
        msg.what = alnerenMessages.ALNEREN_FRAME;                                                                                                                                  
            
        // frame type 2 carries gaze data; everything else is a result frame
        if (frame.GetFrameType() == alnerenMessages.ALNEREN_USB_FRAME_NORMAL)                                                                               
        {                                                                                                                                                
            // With no data handler the frame is dropped silently; it does not fall back to the
            // result handler.
            if (DataCallBackHandler == null) return;                                                                                                     
            DataCallBackHandler.sendMessage(msg);                                                                                                        
        }                                                                                                                                                
        else                                                                                                                                             
        {                                                                                                                                                
            // The code is changed so that a handler serving both roles can tell result frames from
            // gaze frames.
            msg.what = alnerenMessages.USB_SEND_RESULT_DATA;                                                                                          
               
            if (ResultCallBackHandler == null) return;                                                                                                   
            ResultCallBackHandler.sendMessage(msg);                                                                                                     
        }                                                                                                                                                
    }                                                                                                                                                    


}
