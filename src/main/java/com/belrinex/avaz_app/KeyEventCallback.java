package com.belrinex.avaz_app;

import android.content.Context;
import android.view.KeyEvent;

/**
 * Receives the key presses that the host activity forwards.
 */
public abstract class KeyEventCallback {
    /**
     * Subclasses must implement this. It is called once for each key press the activity forwards.
     */
    public abstract void onKeyEvent(Context context, int keyCode, KeyEvent event);
}
