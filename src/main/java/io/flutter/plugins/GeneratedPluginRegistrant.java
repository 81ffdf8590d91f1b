package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugins, added to the engine when the Flutter host starts it.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.evbelio.EvbeLioPlugin());
        // Adding EvleRoPlugin attaches it, which enumerates devices and starts gaze polling.
        flutterEngine.getPlugins().add(new evlero.EvleRoPlugin());
    }
}
