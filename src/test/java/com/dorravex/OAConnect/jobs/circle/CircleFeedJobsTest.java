/*
 * Tests the circle tab's feed and featured pages and the actions on a post row: like, delete,
 * report, block, collect. Most tests log in, create their own posts through StandIns.api or
 * CircleJobs with a unique title, start the app and wait until the feed shows that title. They
 * then act through the row or its menu dialog. Each checks the result on screen and in the
 * backend, and for collecting also in the local database. Login must come before any set-up
 * request, since requests run as the logged-in user.
 */
package com.dorravex.OAConnect.jobs.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.circle.CircleListDao;
import com.dorravex.OAConnect.manager.circle.parser.CirclePageParser;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.circle.PostReportActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs C1, C2, C4, C9-C12: the circle tab's feed pages and the actions on a post row. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedJobsTest {

    @Test
    public void C1_feedShowsPostsAndCachesFirstPage() {
        StandIns.login("13800000001", "123456");
        // The user joins circle 7 before posting a type-5 post there.
        CircleJobs.join("7");
        String product = CircleJobs.unique("玉米种子");
        CircleJobs.newPost("7", 5, "productName", product, "total", "500公斤", "unitPrice", "12元/公斤", "content", "优质" + product);
        String title = CircleJobs.unique("猪舍经验");
        // a post with two pictures, which its row shows in the picture grid
        JsonObject post = StandIns.attrs("circleId", "2"), detail = StandIns.attrs("title", title), domains = new JsonObject();
        post.addProperty("postType", 1);
        detail.addProperty("content", "通风保温");
        JsonArray pictures = new JsonArray();
        pictures.add(StandIns.attrs("bImg", "https://static.example/seed/post1.png"));
        pictures.add(StandIns.attrs("bImg", "https://static.example/seed/news1.png"));
        domains.add("detail", detail);
        domains.add("imgList", pictures);
        // Code 0 means the backend accepted the new post.
        assertEquals(0, StandIns.api("020001", post, domains).code);
        Activity main = StandIns.startApp();
        View page = CircleJobs.page(main, 0).getView();
        ListView list = CircleJobs.feed(main, title);
        assertTrue(CircleJobs.row(list, product) >= 0);
        View row = CircleJobs.rowView(list, title);
        assertEquals(View.VISIBLE, row.findViewById(R.id.gv_post_image).getVisibility());
        // Waits up to 30 s until both picture views hold a drawable, meaning both images loaded.
        StandIns.idleUntil(() -> ((ImageView) row.findViewById(R.id.iv1)).getDrawable() != null
                && ((ImageView) row.findViewById(R.id.iv2)).getDrawable() != null, 30000);
        // The add button shows on page 0; on the featured page (C2) it is gone.
        assertEquals(View.VISIBLE, page.findViewById(R.id.circle_add_image).getVisibility());
        // The feed's first page is cached locally under source "1"; at least 4 rows are expected
        // there.
        StandIns.idleUntil(() -> CircleListDao.getInstance().queryBySource("1").size() >= 4, 10000);
    }

    /** A post of a type this version does not know (postType 10) shows as an ordinary post. */
    @Test
    public void C1_postOfUnknownTypeShowsAsOrdinaryPost() {
        StandIns.login("13800000001", "123456");
        String title = CircleJobs.unique("新类型帖");
        CircleJobs.newPost("2", 10, "title", title, "content", "内容");
        ListView list = CircleJobs.feed(StandIns.startApp(), title);
        // laid out twice: the second layout puts the first one's rows in the list's recycler
        for (int i = 0; i < 2; i++) {
            // Measured and laid out at 480x800 so the list really builds rows for a post of
            // unknown type.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        assertTrue(CircleJobs.shows(CircleJobs.rowView(list, title), title));
    }

    /** A post the feed's page gives without its detail object is read with the rest of the page. */
    @Test
    public void C1_postWithoutDetailKeepsThePage() {
        StandIns.login("13800000001", "123456");
        // Fetches a real feed page and strips the detail object from its first post.
        JsonObject page = StandIns.api("020002", StandIns.attrs("circleId", "2"), null).domains;
        page.getAsJsonArray("postList").get(0).getAsJsonObject().remove("detail");
        List<circle_list_model> posts = CirclePageParser.getInstance().parsePostList(page.toString());
        // An equal count means the parser kept every post, including the one without detail, and
        // threw nothing.
        assertEquals(page.getAsJsonArray("postList").size(), posts.size());
    }

    @Test
    public void C2_creamPageShowsOnlyFeaturedPosts() {
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        View page = CircleJobs.page(main, 1).getView();
        ListView list = page.findViewById(R.id.circle_fragment_listview);
        StandIns.idleUntil(() -> CircleJobs.row(list, "冬季猪舍管理经验") >= 0, 30000);
        // -1 means no row shows that text, so non-featured posts stay off this page.
        assertEquals(-1, CircleJobs.row(list, "玉米种子"));
        assertEquals(View.GONE, page.findViewById(R.id.circle_add_image).getVisibility());
    }

    @Test
    public void C4_likePostFromRow() {
        StandIns.login("13800000001", "123456");
        String title = CircleJobs.unique("点赞测试");
        String id = CircleJobs.newPost("2", title, "内容");
        ListView list = CircleJobs.feed(StandIns.startApp(), title);
        CircleJobs.rowView(list, title).findViewById(R.id.ll_post_praise).performClick();
        // A new post starts with no likes, so one tap should bring the count to "1".
        StandIns.idleUntil(() -> "1".equals(((android.widget.TextView) CircleJobs.rowView(list, title)
                .findViewById(R.id.tv_post_praise_count)).getText().toString()), 30000);
        // The backend must also record the like for the logged-in user.
        assertTrue(CircleJobs.post(id).getAsJsonObject("post").get("isPraised").getAsBoolean());
    }

    @Test
    public void C9_deleteOwnPostFromRowMenu() {
        StandIns.login("13800000001", "123456");
        String title = CircleJobs.unique("删除测试");
        String id = CircleJobs.newPost("2", title, "内容");
        ListView list = CircleJobs.feed(StandIns.startApp(), title);
        CircleJobs.rowView(list, title).findViewById(R.id.ll_post_menu).performClick();
        CircleJobs.choose("删除");
        // Deleting from the menu asks for confirmation.
        StandIns.confirm();
        StandIns.idleUntil(() -> CircleJobs.row(list, title) < 0, 30000);
        // post returns null once the backend no longer has the post.
        assertNull(CircleJobs.post(id));
    }

    @Test
    public void C10_reportPostWithReason() {
        String title = CircleJobs.unique("举报测试");
        // Another user writes the post; logging in again afterwards makes it someone else's post
        // to report.
        CircleJobs.postAs("13800000002", title, "内容");
        StandIns.login("13800000001", "123456");
        ListView list = CircleJobs.feed(StandIns.startApp(), title);
        CircleJobs.rowView(list, title).findViewById(R.id.ll_post_menu).performClick();
        CircleJobs.choose("举报");
        Activity report = StandIns.follow();
        assertTrue(report instanceof PostReportActivity);
        assertTrue(CircleJobs.shows(report.findViewById(R.id.tv_circle_post_report_person), "李四"));
        report.findViewById(R.id.rb_report_type_spam).performClick();
        report.findViewById(R.id.bt_circle_post_report_send).performClick();
        // The report screen finishes on success, then the success toast is checked.
        StandIns.idleUntil(report::isFinishing, 30000);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void C11_blockAuthorHidesTheirPosts() {
        String kept = CircleJobs.unique("李四的帖");
        CircleJobs.postAs("13800000002", kept, "内容");
        String hidden = CircleJobs.unique("育肥猪咳嗽");
        CircleJobs.postAs("13800000003", hidden, "内容");
        // A fourth user blocks the third user's author, while the second user's post must stay
        // visible.
        StandIns.login("13800000004", "123456");
        ListView list = CircleJobs.feed(StandIns.startApp(), hidden);
        try {
            CircleJobs.rowView(list, hidden).findViewById(R.id.ll_post_menu).performClick();
            CircleJobs.choose("屏蔽");
            StandIns.idleUntil(() -> CircleJobs.row(list, hidden) < 0, 30000);
            assertTrue(CircleJobs.row(list, kept) >= 0);
            // The block list from 103018 must now hold the archive id that the finally block
            // switches off.
            assertTrue(StandIns.api("103018", null, null).domains.toString().contains("10003"));
        } finally {
            // Undoes the block even when an assertion fails, so later tests as this user still see
            // that author's posts.
            JsonObject attrs = new JsonObject();
            attrs.addProperty("archiveId", "10003");
            attrs.addProperty("switch", false);
            StandIns.api("103017", attrs, null);
        }
    }

    @Test
    public void C12_collectPostFromRowMenu() {
        StandIns.login("13800000001", "123456");
        String title = CircleJobs.unique("收藏测试");
        String id = CircleJobs.newPost("2", title, "内容");
        ListView list = CircleJobs.feed(StandIns.startApp(), title);
        CircleJobs.rowView(list, title).findViewById(R.id.ll_post_menu).performClick();
        CircleJobs.choose("收藏");
        StandIns.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 30000);
        boolean saved = false;
        // Scans up to 50 synced entries of the local collection table; saved becomes true if any
        // entry has this post id and title.
        for (CollectionModel m : CollectionDao.getInstance().querySyncedPage(1, 50)) {
            saved |= id.equals(m.resourceId) && m.data.contains(title);
        }
        assertTrue(saved);
        // A sync from datetime 0 returns every server-side collection, which must include the new
        // one.
        ApiResponse sync = StandIns.api("026002", StandIns.attrs("datetime", "0"), null);
        assertTrue(sync.domains.toString().contains(title));
    }

    @Test
    public void C12_collectInPostDetailsTappedBeforeThePostArrives() {
        StandIns.login("13800000001", "123456");
        String title = CircleJobs.unique("详情收藏");
        String id = CircleJobs.newPost("2", title, "详情收藏正文");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("postId", id);
        // The activity is only created and not resumed, so the collect tap lands before the post
        // has loaded.
        Activity details = Robolectric.buildActivity(PostDetailsActivity.class, intent).create().get();
        details.findViewById(R.id.iv_post_collect).performClick();
        StandIns.idleUntil(() -> CircleJobs.shows(details.findViewById(R.id.ll_post_details_content), "详情收藏正文"), 30000);
        // After the content arrives, a second tap must still collect the post.
        details.findViewById(R.id.iv_post_collect).performClick();
        StandIns.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 30000);
    }
}
