// Stand-in for the Flutter embedding's FlutterActivity: it makes a FlutterEngine in onCreate and
// configures it, which, as in the real embedding, runs the app's GeneratedPluginRegistrant; onDestroy
// destroys the engine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.destroy();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ReflectiveOperationException e) {
            // The Flutter embedding logs a missing or failing registrant and goes on; this stub
            // throws instead.
            throw new IllegalStateException("GeneratedPluginRegistrant could not run", e);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
