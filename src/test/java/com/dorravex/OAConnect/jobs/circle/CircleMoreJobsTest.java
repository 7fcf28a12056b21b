/*
 * Robolectric tests for circle screens reached from the feed and the Me tab: the notice banner,
 * own and collected posts, a contact's posts, circle search and the praise lists. Each test logs
 * in through StandIns, seeds data with direct API calls (StandIns.api as the logged-in account,
 * CircleJobs.apiAs or postAs as another), starts the app and then follows taps from screen to
 * screen with StandIns.follow. Lists are polled with idleUntil because their rows arrive from
 * asynchronous requests. pageList and fragment reach the list inside one ViewPager page of a
 * FragmentActivity.
 */
package com.dorravex.OAConnect.jobs.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.XmppConnectionManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.circle.CircleTrendsActivity;
import com.dorravex.OAConnect.ui.circle.FirendCircleListActivity;
import com.dorravex.OAConnect.ui.circle.MyPostListActivity;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.MyPraiseListActivity;
import com.dorravex.OAConnect.ui.search.SearchActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs C26-C30: circle notifications, my posts, a contact's posts, the circle search, my praises. */
@RunWith(RobolectricTestRunner.class)
public class CircleMoreJobsTest {

    /** The list of page position of a screen's pager (FragmentPagerAdapter pages). */
    private static ListView pageList(Activity a, int position) {
        ViewPager pager = a.findViewById(R.id.pager);
        // Selecting the page makes the pager create its fragment; the fragment and its view appear
        // only after the main looper runs, hence the wait on both.
        pager.setCurrentItem(position);
        StandIns.idleUntil(() -> fragment(a, pager, position) != null && fragment(a, pager, position).getView() != null, 10000);
        // Every page of these screens holds its list under the same id, so only the fragment
        // lookup tells the pages apart.
        return fragment(a, pager, position).getView().findViewById(R.id.lv_pull_to_refresh_view);
    }

    private static Fragment fragment(Activity a, ViewPager pager, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 1 of a pager with id 7 is found as "android:switcher:7:1"; the result is null
        // until the page is added, and the cast throws for an activity that is no
        // FragmentActivity.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    @Test
    public void C26_circleNotificationOfCommentOnMyPost() {
        // Any XMPP connection is closed before the logins, so the one started below belongs to the
        // account whose app runs.
        XmppConnectionManager.getInstance().closeConnection();
        StandIns.login("13800000001", "123456");
        // Keeps the first account's session id so it can still act as that account after the
        // second one logs in.
        String zhangsan = LoginConfigStore.load().getSessionId();
        StandIns.login("13800000002", "123456");
        Activity main = StandIns.startApp();
        StandIns.startIm();
        // commented once the owner's IM is online (a connection left by an earlier test can't take the notice)
        String text = CircleJobs.unique("通知我");
        // The comment on post 1 is sent under the first account's session while the second
        // account's app is running, and must return code 0.
        assertEquals(0, CircleJobs.apiAs(zhangsan, "021001", StandIns.attrs("postId", "1", "content", text)));
        View feed = CircleJobs.page(main, 0).getView();
        // The banner counts both as visible and as showing the notice-count text; either alone
        // could come from a stale state.
        StandIns.idleUntil(() -> feed.findViewById(R.id.circle_trends_relativelayout).getVisibility() == View.VISIBLE
                && CircleJobs.shows(feed.findViewById(R.id.circle_trends_content), "条动态通知"), 30000);
        feed.findViewById(R.id.circle_trends_relativelayout).performClick();
        Activity trends = StandIns.follow();
        assertTrue(trends instanceof CircleTrendsActivity);
        ListView list = trends.findViewById(R.id.lv_circle_trends);
        View row = CircleJobs.rowView(list, text);
        assertTrue(CircleJobs.shows(row, "张三"));
        // Tapping the notice's content opens that post's details, identified by the postId extra.
        row.findViewById(R.id.circle_list_item_url_textView_content).performClick();
        Activity post = StandIns.follow();
        assertTrue(post instanceof PostDetailsActivity);
        assertEquals("1", post.getIntent().getStringExtra("postId"));
        // Once opened, the notice is consumed and the feed hides its banner.
        StandIns.idleUntil(() -> feed.findViewById(R.id.circle_trends_relativelayout).getVisibility() == View.GONE, 10000);
    }

    @Test
    public void C27_myPostsAndCollectedPosts() {
        StandIns.login("13800000001", "123456");
        String mine = CircleJobs.unique("我的帖");
        // One post goes to circle 2 as this account's own; the second, in circle 1, is only used
        // as the collected item.
        CircleJobs.newPost("2", mine, "内容");
        String saved = CircleJobs.unique("收藏的帖");
        String savedId = CircleJobs.newPost("1", saved, "内容");
        // Builds a 026001 request body holding one collect item: collectType 1, a unique
        // collectID, and data carrying the saved post's id and title.
        JsonObject data = StandIns.attrs("id", savedId, "content1", saved);
        JsonObject item = StandIns.attrs("collectID", CircleJobs.unique("k"));
        item.addProperty("collectType", 1);
        item.add("data", data);
        JsonArray collect = new JsonArray();
        collect.add(item);
        JsonObject domains = new JsonObject();
        domains.add("collect", collect);
        // The collect request must answer code 0 before the app starts, so the collected page
        // finds it at first load.
        assertEquals(0, StandIns.api("026001", null, domains).code);
        Activity main = StandIns.startApp();
        // rl4 switches the main screen to the Me tab, and idle lets that switch finish before its
        // layout is tapped.
        main.findViewById(R.id.rl4).performClick();
        CircleJobs.idle();
        main.findViewById(R.id.me_tz_layout).performClick();
        Activity posts = StandIns.follow();
        assertTrue(posts instanceof MyPostListActivity);
        ListView own = pageList(posts, 0);
        StandIns.idleUntil(() -> CircleJobs.row(own, mine) >= 0, 30000);
        // A title this account did not write must be absent from its own posts.
        assertEquals(-1, CircleJobs.row(own, "冬季猪舍管理经验"));
        ListView collected = pageList(posts, 1);
        StandIns.idleUntil(() -> CircleJobs.row(collected, saved) >= 0, 30000);
        // An own post that was not collected must not show up on the collected page.
        assertEquals(-1, CircleJobs.row(collected, mine));
    }

    @Test
    public void C28_contactsCirclePosts() {
        String title = CircleJobs.unique("李四的帖");
        // The other account posts before this one logs in, so the contact's list has a post of
        // theirs to show.
        CircleJobs.postAs("13800000002", title, "内容");
        StandIns.login("13800000001", "123456");
        String mine = CircleJobs.unique("张三的帖");
        CircleJobs.newPost("2", mine, "内容");
        Activity details = CircleJobs.open(CircleJobs.feed(StandIns.startApp(), title), title);
        StandIns.idleUntil(() -> CircleJobs.shows(details.findViewById(R.id.tv_post_user_nickName), "李四"), 30000);
        details.findViewById(R.id.iv_post_user_image).performClick();
        Activity contact = StandIns.follow();
        assertTrue(contact instanceof ContactInfoActivity);
        // The name may be in any view of the contact screen, so the whole window is searched until
        // it appears.
        StandIns.idleUntil(() -> StandIns.find(contact.getWindow().getDecorView(), "李四") != null, 30000);
        contact.findViewById(R.id.circle_layout).performClick();
        Activity circle = StandIns.follow();
        assertTrue(circle instanceof FirendCircleListActivity);
        ListView list = circle.findViewById(R.id.circle_firend_listview);
        StandIns.idleUntil(() -> CircleJobs.row(list, title) >= 0, 30000);
        // A contact's post list holds only that contact's posts, so this account's new post is
        // absent.
        assertEquals(-1, CircleJobs.row(list, mine));
        CircleJobs.rowView(list, title).findViewById(R.id.ll_post_menu).performClick();
        // The menu for another user's post offers exactly these two items, in this order.
        assertEquals("[收藏, 举报]", CircleJobs.dialogItems().toString());
    }

    @Test
    public void C29_searchFromCircleTab() {
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        // bar_right on the circle tab's title bar opens the search screen.
        CircleJobs.circleTab(main).getView().findViewById(R.id.bar_right).performClick();
        Activity search = StandIns.follow();
        assertTrue(search instanceof SearchActivity);
        // The "from" extra marks the search as started from the circle tab.
        assertEquals("SEARCH_ALL_FROM_CIRCLE", search.getIntent().getStringExtra("from"));
        EditText edit = search.findViewById(R.id.bar_serach_edit);
        edit.setText("猪瘟");
        // Calling onEditorAction with IME_ACTION_SEARCH starts the search as the keyboard's search
        // key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.listview);
        StandIns.idleUntil(() -> CircleJobs.row(results, "非洲猪瘟防控十要点") >= 0, 30000);
    }

    @Test
    public void C30_myPraisesGivenAndReceived() {
        StandIns.login("13800000003", "123456");
        // Sends 016001 with a toId as one account, then again with another toId as the account
        // that is logged in when the app starts.
        StandIns.api("016001", StandIns.attrs("toId", "10001"), null);
        StandIns.login("13800000001", "123456");
        StandIns.api("016001", StandIns.attrs("toId", "10004"), null);
        Activity main = StandIns.startApp();
        main.findViewById(R.id.rl4).performClick();
        CircleJobs.idle();
        main.findViewById(R.id.me_zan_layout).performClick();
        Activity praises = StandIns.follow();
        assertTrue(praises instanceof MyPraiseListActivity);
        // Page 0 lists the praises this account received and page 1 those it gave; each page loads
        // on its own, hence a separate wait.
        ListView received = pageList(praises, 0);
        StandIns.idleUntil(() -> CircleJobs.row(received, "王五") >= 0, 30000);
        ListView given = pageList(praises, 1);
        StandIns.idleUntil(() -> CircleJobs.row(given, "赵六") >= 0, 30000);
        // The avatar in a given-praise row opens that user's contact screen.
        CircleJobs.rowView(given, "赵六").findViewById(R.id.iv_praise_image).performClick();
        assertTrue(StandIns.follow() instanceof ContactInfoActivity);
    }
}
