package com.dorravex.OAConnect.jobs.account;

import static com.dorravex.OAConnect.jobs.account.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.LauncherSwitchActivity;
import com.dorravex.OAConnect.ui.MyAppActivity;
import com.dorravex.OAConnect.ui.ServiceSortActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.noattentionpublic.NoAttentionPublicActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My public accounts (S84-S86). MyAppActivity has no opener in the app: the tests start it after the program's start. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobsTest {

    /** A new user following the given accounts, the program's start (its sync), then my public accounts. */
    static Activity myAccounts(String... follow) {
        // The 007010 calls are sent after the user exists and before startApp, so the start-up
        // sync can already see them.
        StandIns.newUser("公共号用户");
        for (String id : follow) {
            StandIns.api("007010", StandIns.attrs("accountId", id));
        }
        StandIns.startApp();
        // setup drives the activity through create, start and resume in one call; idle then runs
        // the queued looper work before polling begins.
        Activity app = Robolectric.buildActivity(MyAppActivity.class).setup().get();
        idle();
        // the followed accounts are shown once the screen's own request (007015) is answered
        StandIns.idleUntil(() -> grid(app).size() == follow.length, 30000);
        return app;
    }

    static List<String> grid(Activity app) {
        GridView grid = app.findViewById(R.id.gridview);
        List<String> titles = new ArrayList<>();
        // Each title is read from a view built fresh through getView with no view to recycle,
        // taking the text of its R.id.textview child.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textview)).getText().toString());
        }
        return titles;
    }

    /** Long-presses the grid tile titled title and taps the menu entry (R.id.layout1 sort, 2 desktop, 3 unfollow). */
    static void menu(Activity app, String title, int entry) {
        GridView grid = app.findViewById(R.id.gridview);
        // indexOf gives -1 for an absent title, so title must be on the grid. The long-click
        // listener is called directly, with position passed as both position and id.
        int position = grid(app).indexOf(title);
        View tile = grid.getAdapter().getView(position, null, grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile, position, position);
        idle();
        // The latest dialog is taken as the long-press menu, so no other dialog may open between
        // the long press and this line.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(entry).performClick();
        idle();
    }

    @Test
    public void S84_openUnfollowAndShortcutMyAccounts() {
        Activity app = myAccounts("2", "1");
        // the grid follows the server's order (养殖技术 2, 农业资讯 1), highest first, not the order followed
        assertEquals(List.of("养殖技术", "农业资讯"), grid(app));
        GridView grid = app.findViewById(R.id.gridview);
        // Index 1 is 农业资讯 (account 1) in the order asserted above; the click must start
        // PublicChatActivity carrying accountId 1.
        View tile = grid.getAdapter().getView(1, null, grid);
        grid.performItemClick(tile, 1, 1);
        Intent chat = MeSettingsJobsTest.nextScreen();
        assertEquals(PublicChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("accountId"));

        menu(app, "农业资讯", R.id.layout2);
        // The shortcut request is recorded as a broadcast by the shadow application. The first one
        // must be the install-shortcut intent, whose launch intent targets LauncherSwitchActivity
        // with the account id in extra i2.
        StandIns.idleUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty(), 30000);
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(LauncherSwitchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("1", launch.getStringExtra("i2"));

        menu(app, "养殖技术", R.id.layout3);
        // Unfollowing asks for confirmation. After the positive button the tile disappears, and
        // account 2 must be gone from PublicAccountDao and from the backend's follows array,
        // matched as a quoted 2.
        Steps.confirm();
        StandIns.idleUntil(() -> !grid(app).contains("养殖技术"), 30000);
        assertFalse(PublicAccountDao.getInstance().existsByAccountId("2"));
        assertFalse(StandIns.user(com.dorravex.OAConnect.manager.dao.LoginConfigStore.load().getArchiveId())
                .getAsJsonArray("follows").toString().contains("\"2\""));
    }

    /** Drags the list row at from onto the row at to: long press, move, release. */
    static void drag(ListView list, int from, int to) {
        // Measures and lays out the list at a fixed 480 by 800, so that getChildAt gives rows with
        // real positions to aim at.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View a = list.getChildAt(from), b = list.getChildAt(to);
        // Touches go at the horizontal centre of the row and move between the vertical centres of
        // both rows; for example, with rows 100 high at tops 0 and 100, the drag runs from y 50 to
        // y 150.
        float x = a.getWidth() / 2f, y1 = a.getTop() + a.getHeight() / 2f, y2 = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
        // Idling 100 ms past the long-press timeout makes the press a long press before the move
        // arrives, so the move drags the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y2, 0));
        idle();
    }

    @Test
    public void S85_reorderMyAccounts() {
        // Followed as 1 then 2, the grid still puts 养殖技术 first, the same order S84 gets from
        // following 2 then 1.
        Activity app = myAccounts("1", "2");
        assertEquals(List.of("养殖技术", "农业资讯"), grid(app));
        menu(app, "农业资讯", R.id.layout1);
        Activity sort = StandIns.follow();
        assertTrue(sort instanceof ServiceSortActivity);
        // Dragging row 0 onto row 1 swaps the two rows. After back and the hand-back, the grid
        // shows the new order and the first stored visible account is 1.
        drag(sort.findViewById(R.id.listview), 0, 1);
        sort.onBackPressed();
        Steps.returnTo(app, sort);
        assertEquals(List.of("农业资讯", "养殖技术"), grid(app));
        List<PublicAccountModel> stored = PublicAccountDao.getInstance().queryVisibleByState("1");
        assertEquals("1", stored.get(0).getaccount_accountid());
    }

    @Test
    public void S86_followAccountsNotYetFollowed() {
        Activity app = myAccounts();
        ListView others = app.findViewById(R.id.listview);
        // With no follows, the not-yet-followed list must hold two accounts with 农业资讯 first; its
        // follow button moves that account onto the grid.
        StandIns.idleUntil(() -> others.getAdapter().getCount() == 2, 30000);
        View row = others.getAdapter().getView(0, null, others);
        assertEquals("农业资讯", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        row.findViewById(R.id.button).performClick();
        StandIns.idleUntil(() -> grid(app).contains("农业资讯"), 30000);

        // "查看全部": every account still to follow
        app.findViewById(R.id.bar_btn).performClick();
        Activity all = StandIns.follow();
        assertTrue(all instanceof NoAttentionPublicActivity);
        ListView list = all.findViewById(R.id.listview);
        // Only one account is left on the full list; following it empties the list. After back,
        // the grid holds both accounts and the backend's follows include 2.
        StandIns.idleUntil(() -> list.getAdapter().getCount() == 1, 30000);
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        StandIns.idleUntil(() -> list.getAdapter().getCount() == 0, 30000);
        all.onBackPressed();
        Steps.returnTo(app, all);
        assertEquals(List.of("养殖技术", "农业资讯"), grid(app));
        assertTrue(StandIns.user(com.dorravex.OAConnect.manager.dao.LoginConfigStore.load().getArchiveId())
                .getAsJsonArray("follows").toString().contains("\"2\""));
    }

    @Test
    public void S86_accountsToFollowShowAfterAnOfflineStart() {
        StandIns.newUser("公共号用户");
        StandIns.startApp();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity app;
        try {
            app = Robolectric.buildActivity(MyAppActivity.class).setup().get();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        // "查看全部", follow one there, back: the screen asks again for the accounts still to follow
        app.findViewById(R.id.bar_btn).performClick();
        Activity all = StandIns.follow();
        ListView list = all.findViewById(R.id.listview);
        StandIns.idleUntil(() -> list.getAdapter().getCount() == 2, 30000);
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        StandIns.idleUntil(() -> list.getAdapter().getCount() == 1, 30000);
        all.onBackPressed();
        Steps.returnTo(app, all);
        ListView others = app.findViewById(R.id.listview);
        // The adapter may still be null after the offline start, so the wait checks for null
        // before counting; exactly one account must remain once the screen has asked again.
        StandIns.idleUntil(() -> others.getAdapter() != null && others.getAdapter().getCount() == 1, 30000);
    }
}
