/*
 * Tests MainActivity's link and key channels through DartSide. The launch link is answered once
 * over a method channel. Later links and key presses reach the Dart side only as events, and only
 * while a listener is attached. An upgrade restarts the activity and shows a toast.
 */
package com.belrinex.avaz_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import launcher.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Method channel that answers initialLink.
     */
    private static final String METHODS = "com.avaz.belrinex/externalLinkMethodChannel";

    @Test
    public void launchLinkIsAnsweredOnceThenNull() {
        // The link is given as the launch intent's data.
        DartSide dart = DartSide.launch("https://avaz.example/open?board=7");

        assertEquals("https://avaz.example/open?board=7", dart.call(METHODS, "initialLink", null).value);
        // The link is consumed by the first answer; the second call is still answered, but with
        // null.
        DartSide.Reply again = dart.call(METHODS, "initialLink", null);
        assertTrue(again.answered);
        assertNull(again.value);
        // Methods other than initialLink are reported as not implemented.
        assertTrue(dart.call(METHODS, "linkCount", null).notImplemented);
    }

    @Test
    public void linksFromAnotherProcessReachTheListener() {
        DartSide dart = DartSide.launch(null);
        // No listener is attached yet, so this link is not delivered.
        dart.link("https://avaz.example/before");
        List<Object> events = dart.listen("com.avaz.belrinex/externalLinkEvents");

        // DartSide.link parcels the intent, so its action is a new String as from another process.
        dart.link("https://avaz.example/board/3");
        // A null link reaches the listener as an UNAVAILABLE error, not as a value.
        dart.link(null);
        dart.cancel("com.avaz.belrinex/externalLinkEvents");
        // After cancel the listener gets nothing, so exactly two events arrive.
        dart.link("https://avaz.example/after");

        assertEquals(2, events.size());
        assertEquals("https://avaz.example/board/3", events.get(0));
        assertEquals("error UNAVAILABLE Link unavailable", events.get(1).toString());
    }

    @Test
    public void keyPressesReachTheListenerAndArePassedOn() {
        DartSide dart = DartSide.launch(null);
        List<Object> events = dart.listen("com.avaz.belrinex/keyEvents");

        // The harness returns true for the back key.
        assertTrue(dart.key(KeyEvent.KEYCODE_BACK));
        dart.key(KeyEvent.KEYCODE_SPACE);
        dart.cancel("com.avaz.belrinex/keyEvents");
        dart.key(KeyEvent.KEYCODE_ENTER);

        // Key codes arrive as strings: back is 4 and space is 62, and enter, sent after cancel, is
        // missing.
        assertEquals(Arrays.asList("4", "62"), events);
    }

    @Test
    public void upgradeRestartsTheAppAndShowsItsToast() {
        DartSide.launch(null).upgrade();

        // The upgrade starts a fresh MainActivity, seen as the next activity started on the
        // application.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("App Upgraded Successfully", ShadowToast.getTextOfLatestToast());
    }
}
