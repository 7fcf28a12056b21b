/*
 * Tests ScreenManager's activity stack using three empty activities pushed in the order first,
 * second, third. The singleton keeps its state across tests, so each test starts from a stack
 * emptied by popAllActivityExceptNamed(null). The tests then check the current activity, the
 * lookup by class, and which activities the pop methods finish.
 */
package com.dorravex.OAConnect.base.screen;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenManagerTest {

    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    public static class ThirdActivity extends Activity {
    }

    private Activity first, second, third;
    private ScreenManager screens;

    @Before
    public void setUp() {
        screens = ScreenManager.getInstance();
        // Activities from earlier tests are still held by the singleton, so they are popped before
        // the new ones are pushed.
        screens.popAllActivityExceptNamed(null);
        first = Robolectric.buildActivity(FirstActivity.class).create().get();
        second = Robolectric.buildActivity(SecondActivity.class).create().get();
        third = Robolectric.buildActivity(ThirdActivity.class).create().get();
        screens.pushActivity(first);
        screens.pushActivity(second);
        screens.pushActivity(third);
    }

    @Test
    public void topOfStackIsCurrent_containsFindsByClass() {
        assertSame(third, screens.currentActivity());
        assertTrue(screens.containsActivity(SecondActivity.class));
        // The lookup is expected to match the exact class: Activity.class, a superclass of all
        // three, is not found.
        assertFalse(screens.containsActivity(Activity.class));
    }

    @Test
    public void popAllExceptNamed_unwindsToThatActivity() {
        // Only the activities above SecondActivity are finished; the named activity and those
        // below it stay.
        screens.popAllActivityExceptNamed(SecondActivity.class);

        assertTrue(third.isFinishing());
        assertFalse(second.isFinishing());
        assertFalse(first.isFinishing());
        assertSame(second, screens.currentActivity());
        assertFalse(screens.containsActivity(ThirdActivity.class));
    }

    @Test
    public void popAllExceptNull_finishesEverything() {
        // A null class matches nothing, so every activity is finished and the stack is left empty.
        screens.popAllActivityExceptNamed(null);

        assertTrue(first.isFinishing() && second.isFinishing() && third.isFinishing());
        assertNull(screens.currentActivity());
    }

    @Test
    public void poppedActivityLeavesStack_belowBecomesCurrent() {
        // As BaseActivity.onDestroy does for itself.
        screens.popActivity(third);

        assertTrue(third.isFinishing());
        assertSame(second, screens.currentActivity());
    }
}
