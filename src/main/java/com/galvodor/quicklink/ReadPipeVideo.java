/*
 * Forwards raw USB video frames from a background reader thread to one handler. In USB mode the
 * inherited loop passes each complete frame to FilterFrame, which posts its length, type and data
 * as ALNEREN_FRAME. In client mode no video is fetched.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ReadPipeVideo extends ReadPipe {

	Handler VideoCallBackHandler = null;

	ETClient VideoCallBackClient=null;
	ReadPipeVideo() {
		super("Read USB Pipe (Video)");
	}

	ReadPipeVideo(ETClient ob)
	   {
		 super("Read Pipe for(EyeOnAir Video)",ob);		
	   }
	@Override
	protected void ExceptionHandler(Exception ex) {
		Log.e("ReadPipe3", "Main loop exception - " + ex);
	}

	@Override
	protected void ReceiveFrame(){
		// video frames are not pulled from the client here; just idle
		try {
		      // Because of this 10 s pause, a cancel is noticed only after up to about 10 s,
		      // longer than cleanup's 5 s wait.
		      Thread.sleep(10000);
		   } catch (Exception e) {
		         Log.i("QL2","ReceiveFrame-video: exception occured in sleep");
		      ExceptionHandler(e);
	       }
	}
	@Override
	protected void FilterFrame(alnerenFrame frame) {
		Message msg = new Message();
		msg.arg1 = frame.GetFrameDataLength();
		msg.arg2 = frame.GetFrameType();
		msg.obj = frame.GetFrameData();
		msg.what = alnerenMessages.ALNEREN_FRAME;
		if (VideoCallBackHandler != null) {
			VideoCallBackHandler.sendMessage(msg);
		}
	}

}
