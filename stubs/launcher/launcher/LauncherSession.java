// Plays Android's launcher and the app's Dart side for the start command. It reads one command a
// line on standard input and prints what comes back:
//   call <channel> <method> [<argument as JSON>]   listen <channel> [<argument as JSON>]
//   cancel <channel> [<argument as JSON>]
//   link <uri>   key <code>   upgrade   wait <ms>
// Events, late replies, toasts shown and activities started are printed as they happen.
package launcher;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public final class LauncherSession {
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(in -> {
        String number = in.nextString();
        try {
            long value = Long.parseLong(number);
            return value == (int) value ? (Number) (int) value : (Number) value;
        } catch (NumberFormatException e) {
            return Double.parseDouble(number);
        }
    }).create();
    private int toastsShown;

    @Test
    public void run() throws Exception {
        DartSide dart = DartSide.launch(System.getProperty("launcher.link"));
        System.out.println("started " + dart.activity().getClass().getName());
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", words(line));
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                run(dart, words);
            } catch (RuntimeException e) {
                System.out.println("failed: " + e);
            }
            report();
        }
    }

    /** How many words a command has at most: its last one is an argument as JSON, spaces and all. */
    private static int words(String line) {
        return line.trim().startsWith("call") ? 4 : 3;
    }

    private void run(DartSide dart, String[] words) {
        switch (words[0]) {
            case "call":
                String name = words[2];
                DartSide.Reply reply = dart.call(words[1], name, argument(words, 3),
                        late -> System.out.println(name + ": " + late));
                if (!reply.answered) {
                    System.out.println(name + ": no reply");
                }
                break;
            case "listen":
                String channel = words[1];
                dart.listen(channel, argument(words, 2), event -> System.out.println("event " + channel + ": " + event));
                break;
            case "cancel":
                dart.cancel(words[1], argument(words, 2));
                break;
            case "link":
                dart.link(words.length > 1 ? words[1] : null);
                break;
            case "key":
                System.out.println("key handled: " + dart.key(Integer.parseInt(words[1])));
                break;
            case "upgrade":
                dart.upgrade();
                break;
            case "wait":
                dart.idle(Long.parseLong(words[1]));
                break;
            default:
                System.out.println("unknown command: " + words[0]);
        }
    }

    private Object argument(String[] words, int index) {
        return words.length > index ? gson.fromJson(words[index], Object.class) : null;
    }

    private void report() {
        Application application = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(application).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + started.getComponent().getClassName());
        }
        List<Toast> toasts = shadowOf(application).getShownToasts();
        if (toasts.size() > toastsShown) {
            toastsShown = toasts.size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
