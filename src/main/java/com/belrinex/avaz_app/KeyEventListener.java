/*
 * Forwards each key code it is handed to a Flutter event stream as a decimal string; for example,
 * key code 24 is sent as "24", and the KeyEvent itself is not sent.
 */
package com.belrinex.avaz_app;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.EventChannel;

public final class KeyEventListener extends KeyEventCallback {
    final EventChannel.EventSink events;

    KeyEventListener(EventChannel.EventSink events) {
        this.events = events;
    }

    @Override
    public void onKeyEvent(Context context, int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(context, "context");
        Log.d("ON Key Event RECEIVED", String.valueOf(keyCode));
        this.events.success(String.valueOf(keyCode));
    }
}
