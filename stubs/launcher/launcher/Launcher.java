// The start command's entry point: runs a LauncherSession under Robolectric, the app's host.
// Usage: Launcher [link]; commands are read on standard input (see LauncherSession).
package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Launcher {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("launcher.link", args[0]);
        }
        Result result = new JUnitCore().run(LauncherSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
