// Plays the Dart side of the app (which is not in this repository) and Android's launcher: starts
// MainActivity under Robolectric, calls its method channels, listens on its event channels, and
// delivers links, key presses and broadcasts. Used by the launcher and the tests.
package launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;

import com.belrinex.avaz_app.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

public final class DartSide {
    private static DartSide running;
    private final ActivityController<MainActivity> controller;
    private final DartExecutor executor;

    private DartSide(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.executor = controller.get().getFlutterEngine().getDartExecutor();
    }

    /**
     * Starts MainActivity as the launcher does, with a VIEW intent when a link is given. The app of
     * an earlier launch is closed first, so one app runs at a time.
     */
    public static DartSide launch(String link) {
        if (running != null) {
            running.controller.pause().stop().destroy();
        }
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        running = new DartSide(Robolectric.buildActivity(MainActivity.class, intent).setup());
        running.idle(0);
        return running;
    }

    public MainActivity activity() {
        return controller.get();
    }

    public Reply call(String channel, String method, Object arguments) {
        return call(channel, method, arguments, null);
    }

    /** Invokes a method; the reply is filled in when the platform answers, now or later. */
    public Reply call(String channel, String method, Object arguments, Consumer<Reply> onReply) {
        Reply reply = new Reply(onReply);
        executor.dispatchFromDart(channel, new MethodCall(method, arguments), reply::set);
        idle(0);
        return reply;
    }

    /** Subscribes to an event channel; each event is added to the list as it arrives. */
    public List<Object> listen(String channel) {
        return listen(channel, null, null);
    }

    /** Subscribes with the listen argument that Dart's receiveBroadcastStream gives. */
    public List<Object> listen(String channel, Object argument, Consumer<Object> onEvent) {
        List<Object> events = new CopyOnWriteArrayList<>();
        executor.setDartMessageHandler(channel, (message, ignored) -> {
            if (message != null) {
                List<?> envelope = (List<?>) message;
                Object event = envelope.size() == 1 ? envelope.get(0)
                        : new Error((String) envelope.get(0), (String) envelope.get(1));
                events.add(event);
                if (onEvent != null) {
                    onEvent.accept(event);
                }
            }
        });
        call(channel, "listen", argument);
        return events;
    }

    public void cancel(String channel) {
        cancel(channel, null);
    }

    public void cancel(String channel, Object argument) {
        call(channel, "cancel", argument);
        executor.setDartMessageHandler(channel, null);
    }

    /** A VIEW intent with the link reaches the running activity, parcelled as from another process. */
    public void link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        controller.newIntent(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        idle(0);
    }

    /** Presses and releases a key; answers whether the activity handled the press. */
    public boolean key(int keyCode) {
        boolean handled = activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(0);
        return handled;
    }

    /** Sends the broadcast that Android sends when the app has been upgraded. */
    public void upgrade() {
        activity().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)
                .setPackage(activity().getPackageName()));
        idle(0);
    }

    /** Lets the main looper and the app's threads run for about ms milliseconds. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /** An error event: its code and message. */
    public static final class Error {
        public final String code;
        public final String message;

        Error(String code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return "error " + code + " " + message;
        }
    }

    /** What a method call got back. */
    public static final class Reply {
        private final Consumer<Reply> onReply;
        public volatile boolean answered;
        public volatile boolean notImplemented;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;

        Reply(Consumer<Reply> onReply) {
            this.onReply = onReply;
        }

        void set(Object envelope) {
            if (envelope == null) {
                notImplemented = true;
            } else if (((List<?>) envelope).size() == 1) {
                value = ((List<?>) envelope).get(0);
            } else {
                errorCode = (String) ((List<?>) envelope).get(0);
                errorMessage = (String) ((List<?>) envelope).get(1);
            }
            answered = true;
            if (onReply != null) {
                onReply.accept(this);
            }
        }

        @Override
        public String toString() {
            return !answered ? "no reply" : notImplemented ? "not implemented"
                    : errorCode != null ? "error " + errorCode + " " + errorMessage : "reply " + value;
        }
    }
}
