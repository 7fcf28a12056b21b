/*
 * Robolectric tests that drive the circle tab's page 2 and CircleDetailsActivity through joining
 * and leaving circles, then check each outcome against the backend through StandIns.api. myCircles
 * waits until the page's joined grid and industry list show the expected names, so a test never
 * taps a list that is still loading. joined() reads the joined-circle list as text for the
 * assertions to search, and quit() sends the leave request. Tests that join circle "3" call quit
 * in a finally block, so the account is outside that circle again whether or not the assertions
 * passed. StandIns.login comes first in each test, so the app and the API calls act as that
 * account.
 */
package com.dorravex.OAConnect.jobs.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.circle.CircleDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs C22-C25: the circle tab's "my circles" page, a circle's page, joining and leaving. */
@RunWith(RobolectricTestRunner.class)
public class CircleJoinJobsTest {

    /** The circle tab's page 2 once its joined grid shows joined (and the industry list industry). */
    private static View myCircles(Activity main, String joined, String industry) {
        View page = CircleJobs.page(main, 2).getView();
        AbsListView grid = page.findViewById(R.id.gv_my_circle_list_has_joined);
        AbsListView list = page.findViewById(R.id.lv_my_circle_list_industry);
        // A null name drops its half of the condition; with both null the condition holds at once.
        // Each poll looks the name up again, because rows appear only after the page's own
        // requests answer.
        StandIns.idleUntil(() -> (joined == null || CircleJobs.row(grid, joined) >= 0)
                && (industry == null || CircleJobs.row(list, industry) >= 0), 30000);
        return page;
    }

    /** The circle ids the logged-in user has joined, as the stand-in says (024006). */
    private static String joined() {
        // The domains payload is turned into its JSON text, so callers test membership with
        // contains on a circle name instead of parsing it.
        return StandIns.api("024006", null, null).domains.toString();
    }

    /**
     * Sends 024004 with the circle id and ignores the answer, so a failed leave in a finally block
     * does not hide the test's own result.
     */
    private static void quit(String circleId) {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("id", circleId);
        StandIns.api("024004", attrs, null);
    }

    @Test
    public void C22_circlePageShowsHeaderPinnedPostAndPosts() {
        StandIns.login("13800000003", "123456");
        // Waits for the joined grid to list the circle before tapping its cell.
        View page = myCircles(StandIns.startApp(), "养猪圈", null);
        Activity circle = CircleJobs.open(page.findViewById(R.id.gv_my_circle_list_has_joined), "养猪圈");
        assertTrue(circle instanceof CircleDetailsActivity);
        ListView posts = circle.findViewById(R.id.circle_post_list_listview);
        StandIns.idleUntil(() -> CircleJobs.row(posts, "冬季猪舍管理经验") >= 0, 30000);
        // Row 0 of the post list's adapter is taken as the circle's header row and checked for the
        // given text; it is built straight from the adapter, so it need not be on screen.
        assertTrue(CircleJobs.shows(posts.getAdapter().getView(0, null, posts), "养猪人的家园"));
        // The pinned-post area fills separately from the list, so it is polled until it shows the
        // expected text.
        StandIns.idleUntil(() -> CircleJobs.shows(circle.findViewById(R.id.ll_circle_info_top_post), "湿度控制在60%左右"), 30000);
        assertEquals(-1, CircleJobs.row(posts, "育肥猪咳嗽"));
        // This account already belongs to the circle, so the add button offers leaving ("退出圈子")
        // instead of joining.
        assertTrue(CircleJobs.shows(circle.findViewById(R.id.circle_info_add_button), "退出圈子"));
    }

    @Test
    public void C23_joinIndustryCircleFromMyCircles() {
        StandIns.login("13800000004", "123456");
        try {
            View page = myCircles(StandIns.startApp(), null, "家禽圈");
            // The join button sits inside the industry row itself, so the tap goes to that row's
            // child view and not to the row.
            CircleJobs.rowView(page.findViewById(R.id.lv_my_circle_list_industry), "家禽圈")
                    .findViewById(R.id.circle_info_add_button).performClick();
            // A successful join moves the circle from the industry list into the joined grid; the
            // wait covers the grid's reload.
            StandIns.idleUntil(() -> CircleJobs.row(page.findViewById(R.id.gv_my_circle_list_has_joined), "家禽圈") >= 0, 30000);
            assertEquals(-1, CircleJobs.row(page.findViewById(R.id.lv_my_circle_list_industry), "家禽圈"));
            assertTrue(joined().contains("家禽圈"));
        } finally {
            // Leaves circle 3, the one joined above, so later tests see this account outside it.
            quit("3");
        }
    }

    @Test
    public void C23_joinFromCirclePageBeforeItsDetailsArrive() {
        StandIns.login("13800000004", "123456");
        try {
            // opened by id alone (as from a post's circle name); join is tapped before 020008 answers
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailsActivity.class).putExtra("i1", "3");
            // Only create() runs, and the tap follows at once, so the join starts while the page
            // knows nothing but the id.
            Activity circle = Robolectric.buildActivity(CircleDetailsActivity.class, intent).create().get();
            circle.findViewById(R.id.circle_info_add_button).performClick();
            // The button's label flipping to "退出圈子" marks the join as finished on this screen.
            StandIns.idleUntil(() -> CircleJobs.shows(circle.findViewById(R.id.circle_info_add_button), "退出圈子"), 30000);
            assertTrue(joined().contains("家禽圈"));
            // The local CircleInfoDao must hold circle 3 after the join, even though the page
            // never received its details first.
            assertTrue(CircleInfoDao.getInstance().findByCircleId("3") != null);
        } finally {
            quit("3");
        }
    }

    @Test
    public void C23_joiningAnotherCircleLeavesThisCirclesPage() {
        StandIns.login("13800000004", "123456");
        try {
            Intent other = new Intent(RuntimeEnvironment.getApplication(), CircleDetailsActivity.class).putExtra("i1", "5");
            // A first page is opened for circle 5 and given time to load, shown by its remark
            // text, before circle 3 is joined from a second page.
            Activity pigDisease = Robolectric.buildActivity(CircleDetailsActivity.class, other).create().get();
            StandIns.idleUntil(() -> CircleJobs.shows(pigDisease.findViewById(R.id.circle_info_remark_textView), "猪病诊断与防治"), 30000);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailsActivity.class).putExtra("i1", "3");
            Activity circle = Robolectric.buildActivity(CircleDetailsActivity.class, intent).create().get();
            circle.findViewById(R.id.circle_info_add_button).performClick();
            StandIns.idleUntil(() -> CircleJobs.shows(circle.findViewById(R.id.circle_info_add_button), "退出圈子"), 30000);
            // Joining circle 3 must leave circle 5's page unchanged: its button still offers
            // joining ("加入圈子").
            assertTrue(CircleJobs.shows(pigDisease.findViewById(R.id.circle_info_add_button), "加入圈子"));
        } finally {
            quit("3");
        }
    }

    @Test
    public void C24_leaveCircleFromItsPage() {
        StandIns.login("13800000004", "123456");
        // Joins circle 4 through the API before the app starts, so the joined grid lists it at
        // first load.
        CircleJobs.join("4");
        View page = myCircles(StandIns.startApp(), "农机圈", null);
        Activity circle = CircleJobs.open(page.findViewById(R.id.gv_my_circle_list_has_joined), "农机圈");
        StandIns.idleUntil(() -> CircleJobs.shows(circle.findViewById(R.id.circle_info_add_button), "退出圈子"), 30000);
        circle.findViewById(R.id.circle_info_add_button).performClick();
        // Leaving asks for confirmation; StandIns.confirm accepts that dialog.
        StandIns.confirm();
        // The circle's page closes itself once the leave succeeds; the backend check below comes
        // after that.
        StandIns.idleUntil(circle::isFinishing, 30000);
        assertFalse(joined().contains("农机圈"));
        // The grid drops the circle only after it refreshes, so this is polled with a shorter
        // limit.
        StandIns.idleUntil(() -> CircleJobs.row(page.findViewById(R.id.gv_my_circle_list_has_joined), "农机圈") < 0, 10000);
    }

    @Test
    public void C25_myCirclesAndIndustryCircles() {
        StandIns.login("13800000003", "123456");
        View page = myCircles(StandIns.startApp(), "养猪圈", "农机圈");
        // A circle the account has joined is not offered again in the industry list.
        assertEquals(-1, CircleJobs.row(page.findViewById(R.id.lv_my_circle_list_industry), "养猪圈"));
        // With a logged-in account, the joined grid's not-logged-in placeholder is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.ll_my_circle_list_has_joined_not_login).getVisibility());
    }
}
