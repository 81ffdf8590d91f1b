/*
 * Turns an intent's data URI into an event on a Flutter stream. The URI string goes out as a
 * success event, and an intent without data yields an error event coded UNAVAILABLE.
 */
package com.belrinex.avaz_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.EventChannel;

public final class LinkReceiver extends BroadcastReceiver {
   final EventChannel.EventSink events;

   LinkReceiver(EventChannel.EventSink events) {

      this.events = events;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(intent, "intent");
      // Logs the literal "Null" when the intent has no data, so the log line always carries a
      // value.
      Log.d("ON LINK RECEIVED", intent.getDataString() != null ? intent.getDataString() : "Null");
      String data = intent.getDataString();
      // With no data, only an error is sent.
      if (data == null) {
         this.events.error("UNAVAILABLE", "Link unavailable", null);
         return;
      }

      this.events.success(data);
   }
}
