package com.dorravex.OAConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.SplashActivity;
import com.dorravex.OAConnect.ui.industry.Industry1Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README: `mvn -B test -Dtest=AppStartTest`): starts the stand-ins, opens the
 * launcher activity, lets it run, follows the screens it starts, prints the screen it reached and
 * writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void S1_launcherShowsSplashThenGoesOn() throws Exception {
        StandIns.ensureStarted();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.rl_splash_ad));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon).getVisibility());
        screenshot(activity);

        // Without a cached ad the splash waits a second, then goes on (a first start: the industry picker).
        for (int hop = 0; hop < 3; hop++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                System.out.println("Implicit intent left to the system: " + next);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            View labels = activity.findViewById(R.id.sv_industry);
            if (labels != null) {
                // the industry picker: once its labels (003009) are shown, not while it is loading them
                StandIns.idleUntil(labels::isShown, 30000);
            }
            screenshot(activity);
        }
        System.out.println("Screen reached: " + activity.getClass().getName());
        assertTrue(activity instanceof Industry1Activity);
    }

    static void screenshot(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getPath());
    }
}
