/*
 * Hosts the Flutter UI and passes links and key presses from Android to Dart over three channels.
 * onCreate captures the launch link from the starting intent, and the method channel handler reads
 * it when each call arrives and hands it out once. Links arriving later through onNewIntent, and
 * key codes from onKeyDown, are pushed to event streams. Each stream's sink is wrapped in a
 * receiver or listener object when Dart starts listening and dropped on cancel, so events are
 * forwarded only while that field is non-null. The channel name strings must match those used on
 * the Dart side.
 */
package com.belrinex.avaz_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {
    /**
     * Holds the launch URI as text. It is null when the app started without data, or once the
     * first "initialLink" call has consumed it.
     */
    private String initialLink;
    /**
     * Non-null only between onListen and onCancel of the link stream. onNewIntent calls it
     * directly; it is not registered with the system.
     */
    private BroadcastReceiver linkReceiver;
    /**
     * Non-null only while Dart listens to the key stream.
     */
    private KeyEventCallback keyEventListener;
    private final String externalLinkMethodChannel = "com.avaz.belrinex/externalLinkMethodChannel";
    private final String externalLinkEventsChannel = "com.avaz.belrinex/externalLinkEvents";
    private final String keyEventsChannel = "com.avaz.belrinex/keyEvents";
    
    /**
     * Answers "initialLink" with the launch link only once: the link is cleared after sending. Later
     * calls, and calls when the app started without a link, get null; other methods are not
     * implemented.
     */
    private static final void handleMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(result, "result");
      if (Intrinsics.areEqual(call.method, "initialLink")) {
        if (activity.initialLink != null) {
          Log.d("INITIAL LINK RECEIVED", activity.initialLink);
          result.success(activity.initialLink);
          activity.initialLink = null;
        } else {
          result.success(null);
        }
      } else {
        result.notImplemented();
      }

    }

    /**
     * Wraps the sink so that each link becomes a success event, or an error event when the intent
     * has no data.
     */
    public final BroadcastReceiver createLinkReceiver(final EventChannel.EventSink events) {
      Intrinsics.checkNotNullParameter(events, "events");
      return new LinkReceiver(events);
    }

    public final KeyEventCallback createKeyEventListener(final EventChannel.EventSink events) {
      Intrinsics.checkNotNullParameter(events, "events");
      return new KeyEventListener(events);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
      Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
      super.configureFlutterEngine(flutterEngine);

      (new MethodChannel(flutterEngine.getDartExecutor(), this.externalLinkMethodChannel)).setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));

      EventChannel linkEventsChannel = new EventChannel(flutterEngine.getDartExecutor(), this.externalLinkEventsChannel);

       linkEventsChannel.setStreamHandler(new EventChannel.StreamHandler() {
         @Override
         public void onListen(Object arguments, EventChannel.EventSink events) {
           Intrinsics.checkNotNullParameter(events, "events");
           // A new listen replaces any earlier receiver, so only the latest sink gets links.
           MainActivity.this.linkReceiver = MainActivity.this.createLinkReceiver(events);

         }

         @Override
         public void onCancel(Object arguments) {
           MainActivity.this.linkReceiver = null;
         }
       });
       (new EventChannel(flutterEngine.getDartExecutor(), this.keyEventsChannel)).setStreamHandler(new EventChannel.StreamHandler() {
         @Override
         public void onListen(Object arguments, EventChannel.EventSink events) {
           Intrinsics.checkNotNullParameter(events, "events");
           MainActivity.this.keyEventListener = MainActivity.this.createKeyEventListener(events);
         }

         @Override
         public void onCancel(Object arguments) {
           MainActivity.this.keyEventListener = null;
         }
       });
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Uri data = this.getIntent().getData();
      // The link is stored as text because the method channel sends it to Dart as a string.
      this.initialLink = data != null ? data.toString() : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("ON Key Down", String.valueOf(keyCode));
        KeyEventCallback keyEventListener = this.keyEventListener;
        if (keyEventListener != null) {
            Context applicationContext = this.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "this.applicationContext");
            keyEventListener.onKeyEvent(applicationContext, keyCode, event);
        }

        // Super is called whether or not anyone listens, so forwarding to Dart never consumes the
        // key and default handling still runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
      Intrinsics.checkNotNullParameter(intent, "intent");
      super.onNewIntent(intent);
      // Only VIEW intents are forwarded. If no receiver is listening, the link is not stored
      // anywhere, so Dart never sees it.
      if ("android.intent.action.VIEW".equals(intent.getAction())) {
         BroadcastReceiver receiver = this.linkReceiver;

         if (receiver != null) {
            // The receiver's onReceive is used as a plain method call, and the intent's data
            // string becomes the event.
            receiver.onReceive(this.getApplicationContext(), intent);
         }
      }

    }
}
