/*
 * Tests PermissionRequests, which keeps a static list of pending requests, each with its
 * PermissionCallback, and answers them from handleRequestResult. Before each test the list is
 * cleared by reflection and a bare created Activity is built. Permissions are granted up front
 * through the shadow Application, and Robolectric's ShadowActivity records what was actually
 * asked. Callbacks append strings to answers, so the checks compare answers.toString().
 */
package com.dorravex.OAConnect.manager.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequestsTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private Activity activity;
    /**
     * Each answer is either "granted" or "denied <permission>". onDenied names a single
     * permission.
     */
    private final List<String> answers = new ArrayList<>();

    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted() {
            answers.add("granted");
        }

        @Override
        public void onDenied(String permission) {
            answers.add("denied " + permission);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Requests left unanswered by tests that ran before in this JVM stay in the static list.
        java.lang.reflect.Field pending = PermissionRequests.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        ((List<?>) pending.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void allGrantedAlready_answersAtOnceWithoutAsking() {
        // Both permissions are already held, so the callback fires during the call and no system
        // request is made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PermissionRequests.requestCameraStorage(activity, callback);

        assertEquals("[granted]", answers.toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void asksOnlyForMissing_thenGrantedWhenAllAreGranted() {
        // Only storage is held, so only CAMERA is asked for. No answer comes until the result
        // arrives.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PermissionRequests.requestCameraStorage(activity, callback);

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(0, answers.size());

        // The result answers the pending request, which then leaves the list, so the repeated
        // delivery below finds nothing to answer.
        PermissionRequests.handleRequestResult(asked.requestedPermissions, new int[]{GRANTED});
        assertEquals("[granted]", answers.toString());

        // A second delivery of the same result (activity and fragment both forward it) is ignored.
        PermissionRequests.handleRequestResult(asked.requestedPermissions, new int[]{GRANTED});
        assertEquals(1, answers.size());
    }

    @Test
    public void oneRefused_deniedWithThatPermission() {
        // requestSms asks for RECEIVE_SMS and READ_SMS in that order.
        PermissionRequests.requestSms(activity, callback);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, asked);

        // One grant and one denial give a single onDenied that names the refused permission,
        // READ_SMS.
        PermissionRequests.handleRequestResult(asked, new int[]{GRANTED, DENIED});

        assertEquals("[denied " + Manifest.permission.READ_SMS + "]", answers.toString());
    }

    @Test
    public void resultIsMatchedByPermissionNames() {
        final List<String> contactAnswers = new ArrayList<>();
        // Two requests are now pending, SMS first and contacts second.
        PermissionRequests.requestSms(activity, callback);
        PermissionRequests.requestContacts(activity, new PermissionCallback() {
            @Override
            public void onGranted() {
                contactAnswers.add("granted");
            }

            @Override
            public void onDenied(String permission) {
                contactAnswers.add("denied");
            }
        });

        // The READ_CONTACTS result answers the contacts request and leaves the older SMS one
        // waiting. Results are matched by names, not by order.
        PermissionRequests.handleRequestResult(new String[]{Manifest.permission.READ_CONTACTS}, new int[]{GRANTED});
        assertEquals("[granted]", contactAnswers.toString());
        assertEquals(0, answers.size());

        // An interrupted request (empty arrays) answers the oldest one as denied.
        PermissionRequests.handleRequestResult(new String[0], new int[0]);
        assertEquals("[denied " + Manifest.permission.RECEIVE_SMS + "]", answers.toString());
    }
}
