/*
 * Checks the Service tab and the shake screen through a Robolectric-run app. The S25 and S26 tests
 * open the tab and follow its functions. The static shake() helper sets up an accelerometer, logs
 * in, opens the shake screen and waits for a match. S27 and S28 each start from shake() and then
 * check the contact page and the history list. The location permission set is shared by S25 and
 * shake(), so granting it is never left to the app's runtime prompts.
 */
package com.dorravex.OAConnect.jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.ShakeActivity;
import com.dorravex.OAConnect.ui.ShakeFriendsActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.fragment.FragmentServer;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.server.map.MainServerMapActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The Service tab and the shake screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceShakeJobsTest {

    /**
     * Granted up front in Robolectric's application shadow, so the map and the shake screen run
     * without a permission prompt.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void S25_serviceFunctionOpensTheMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Activity main = StandIns.startApp();
        MainJobs.tab(main, R.id.rl5);
        // The tab's function labels load after the tab opens, so the test waits (limit 20000) for
        // "养殖场" to be drawn before tapping it.
        StandIns.idleUntil(() -> StandIns.find(main.getWindow().getDecorView(), "养殖场") != null, 20000);
        MainJobs.tap(main, "养殖场");
        Activity map = StandIns.follow();
        assertTrue(map instanceof MainServerMapActivity);
        // a function that needs a login sends a guest to the login screen
        MainJobs.pause();
        MainJobs.tap(main, "养殖服务");
        assertTrue(StandIns.follow() instanceof LoginActivity);
    }

    @Test
    public void S26_serviceTabIsNotTheContactsTab() {
        MainActivity main = (MainActivity) StandIns.startApp();
        // The rl5 tab's title is checked before the tap, and the fragment check after it shows rl5
        // hosts FragmentServer.
        assertEquals("服务", ((TextView) main.findViewById(R.id.rl5_title)).getText().toString());
        MainJobs.tab(main, R.id.rl5);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentServer));
    }

    /** Me > shake with an accelerometer that the user shakes. */
    static ShakeActivity shake() {
        // The accelerometer is added to the shadow SensorManager before the shake screen opens, so
        // the screen finds it when it looks up its sensor.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        MainJobs.tab(main, R.id.rl4);
        ShakeActivity shake = (ShakeActivity) MainJobs.open(main, R.id.me_shake_icon);
        // A single reading of 20 on each axis is sent to every registered listener and stands for
        // the user's shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 20, 20}).build());
        // Each check first advances the main looper by 200 ms of virtual time, so delayed work
        // after the shake can run; the loop ends once the result layout is visible.
        StandIns.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shake.findViewById(R.id.layout).getVisibility() == View.VISIBLE;
        }, 20000);
        return shake;
    }

    @Test
    public void S27_shakeFindsSomeoneNearby() {
        ShakeActivity shake = shake();
        String name = ((TextView) shake.findViewById(R.id.tv_name)).getText().toString();
        // Any non-empty name counts, since the match comes from the backend and is not fixed by
        // the test.
        assertTrue(name.length() > 0);
        shake.findViewById(R.id.layout).performClick();
        Activity info = StandIns.follow();
        assertTrue(info instanceof ContactInfoActivity);
        // The contact screen must receive an archiveId extra, showing that the result row hands
        // its person to the next screen.
        assertNotNull(info.getIntent().getStringExtra("archiveId"));
    }

    @Test
    public void S28_shakeHistoryIsListedAndCleared() {
        ShakeActivity shake = shake();
        String name = ((TextView) shake.findViewById(R.id.tv_name)).getText().toString();
        ShakeFriendsActivity history = (ShakeFriendsActivity) MainJobs.open(shake, R.id.bar_right_text);
        ListView list = history.findViewById(R.id.listview);
        // After one shake the history holds exactly one entry. Its row, built here with getView(0,
        // null, list), must show the name from the result card.
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(StandIns.find(list.getAdapter().getView(0, null, list), name));
        history.findViewById(R.id.bar_btn).performClick();
        // The clear button asks for confirmation first, and only the positive action of the
        // MaterialDialog empties the list.
        MainJobs.dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        MainJobs.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_empty_view).getVisibility());
    }
}
