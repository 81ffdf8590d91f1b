/*
 * Relaunches this app's own launch activity and shows a long toast whenever a broadcast reaches
 * it; the intent's contents are never read.
 */
package com.belrinex.avaz_app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class AppUpgradeReceiver extends BroadcastReceiver {
    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        // Without a context there is nothing to launch or toast with, so the method stops here.
        if (context == null) return;
        // Restart the app
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(launchIntent);
        Toast.makeText(context,"App Upgraded Successfully", Toast.LENGTH_LONG).show();
    }
}
