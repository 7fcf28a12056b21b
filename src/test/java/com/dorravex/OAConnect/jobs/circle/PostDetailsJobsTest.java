/*
 * Robolectric tests of PostDetailsActivity and its comment list. Each test seeds a post (newPost
 * as the logged-in account or postAs as another), often adds a comment through comment(), opens
 * the post from the feed with openFromFeed, acts on the review list, and then reads the post back
 * with CircleJobs.post to check that the change reached the backend. openFromFeed starts the app,
 * so it runs after the login whose view the test needs, and it returns only once the body text
 * shows. Titles come from CircleJobs.unique so that earlier tests' posts cannot match the row
 * searches.
 */
package com.dorravex.OAConnect.jobs.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs C3, C5-C8, C13: a post's detail screen, its comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsJobsTest {

    /** Opens the post titled title from the feed (after an optional set-up) and waits for its body. */
    private static Activity openFromFeed(String title, String body) {
        // The feed is searched for the title before its row is tapped, and the opened screen must
        // be PostDetailsActivity.
        Activity details = CircleJobs.open(CircleJobs.feed(StandIns.startApp(), title), title);
        assertTrue(details instanceof PostDetailsActivity);
        StandIns.idleUntil(() -> CircleJobs.shows(details.findViewById(R.id.ll_post_details_content), body), 30000);
        return details;
    }

    private static ListView reviews(Activity details) {
        return details.findViewById(R.id.lv_post_details_review);
    }

    /**
     * Whatever reply target was chosen before (the post itself through ll_post_details_review, or
     * a comment row) receives the text.
     */
    private static void send(Activity details, String text) {
        ((EditText) details.findViewById(R.id.edittext)).setText(text);
        details.findViewById(R.id.bt_reply_review).performClick();
    }

    @Test
    public void C3_readPostShowsBodyCommentsAndLikes() {
        String title = CircleJobs.unique("冬季猪舍管理经验");
        String id = CircleJobs.postAs("13800000002", title, "湿度控制在60%左右");
        StandIns.login("13800000001", "123456");
        // Comments as the account just logged in, not as the post's author.
        comment(id, "很实用，谢谢分享！");
        // A praise of type "1" aimed at the post's id must return code 0, which the count check
        // below relies on.
        JsonObject praise = new JsonObject();
        praise.addProperty("postPraiseType", "1");
        praise.addProperty("targetId", id);
        assertEquals(0, StandIns.api("023001", praise, null).code);
        // A third account opens the post, so the body, comment and praise it sees come only from
        // the data seeded above.
        StandIns.login("13800000003", "123456");
        Activity details = openFromFeed(title, "湿度控制在60%左右");
        assertTrue(CircleJobs.shows(details.findViewById(R.id.tv_post_user_nickName), "李四"));
        assertTrue(CircleJobs.shows(details.findViewById(R.id.tv_post_source), "养猪圈"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_post_praise_and_review).getVisibility());
        // The single praise above gives a count of "1".
        assertEquals("1", ((TextView) details.findViewById(R.id.tv_post_details_praise_count)).getText().toString());
        assertTrue(CircleJobs.row(reviews(details), "很实用，谢谢分享！") >= 0);
    }

    @Test
    public void C5_commentOnPost() {
        StandIns.login("13800000001", "123456");
        String title = CircleJobs.unique("评论测试");
        String id = CircleJobs.newPost("2", title, "评论正文");
        Activity details = openFromFeed(title, "评论正文");
        // Tapping the review area makes the post itself the target before send.
        details.findViewById(R.id.ll_post_details_review).performClick();
        send(details, "说得好");
        StandIns.idleUntil(() -> CircleJobs.row(reviews(details), "说得好") >= 0, 30000);
        // The backend copy of the post must list the new comment as well as the screen.
        assertTrue(CircleJobs.post(id).getAsJsonArray("comment").toString().contains("说得好"));
    }

    @Test
    public void C6_replyToComment() throws Exception {
        String title = CircleJobs.unique("回复测试");
        // the comment is 李四's (10002): 张三 replies to it, so 李四 is the target and gets the notice
        String id = CircleJobs.postAs("13800000002", title, "回复正文");
        comment(id, "第一条评论");
        StandIns.login("13800000001", "123456");
        // The Peer for the post's author stays open for the whole test and is closed by
        // try-with-resources; its received list gathers incoming messages.
        try (StandIns.Peer lisi = new StandIns.Peer("13800000002")) {
            Activity details = openFromFeed(title, "回复正文");
            StandIns.idleUntil(() -> CircleJobs.row(reviews(details), "第一条评论") >= 0, 30000);
            // Tapping a comment's row makes that comment the target of the next send.
            CircleJobs.rowView(reviews(details), "第一条评论").findViewById(R.id.ll_post_details_review_item).performClick();
            String reply = CircleJobs.unique("补充一句");
            send(details, reply);
            StandIns.idleUntil(() -> CircleJobs.row(reviews(details), reply) >= 0, 30000);
            JsonObject comment = CircleJobs.post(id).getAsJsonArray("comment").get(0).getAsJsonObject();
            assertTrue(comment.toString().contains(reply));
            // The first reply on the first comment must name the commenter's archive id, 10002, as
            // its target.
            assertEquals("10002", comment.getAsJsonArray("postReplyVos").get(0).getAsJsonObject().get("toReplyArchiveId").getAsString());
            // the circle notice (type 41) of the reply reaches 李四
            StandIns.liveUntil(() -> lisi.received.stream().anyMatch(x -> x.contains("type='41'") && new String(java.util.Base64.getDecoder()
                    .decode(x.replaceAll("(?s).*content='([^']*)'.*", "$1")), java.nio.charset.StandardCharsets.UTF_8).contains(reply)), 10000);
        }
    }

    @Test
    public void C7_likeComment() {
        StandIns.login("13800000001", "123456");
        String title = CircleJobs.unique("赞评论");
        String id = CircleJobs.newPost("2", title, "赞评论正文");
        comment(id, "值得一赞");
        Activity details = openFromFeed(title, "赞评论正文");
        StandIns.idleUntil(() -> CircleJobs.row(reviews(details), "值得一赞") >= 0, 30000);
        // Tapping the praise text on the comment row likes that comment.
        CircleJobs.rowView(reviews(details), "值得一赞").findViewById(R.id.tv_post_details_review_praise).performClick();
        // The row view is fetched again on each poll, so the check reads the count from the
        // current adapter data; it must become "1".
        StandIns.idleUntil(() -> "1".equals(((TextView) CircleJobs.rowView(reviews(details), "值得一赞")
                .findViewById(R.id.tv_post_details_review_praise)).getText().toString()), 30000);
        // The first comment of the backend copy must be marked as praised by this account.
        JsonObject c = CircleJobs.post(id).getAsJsonArray("comment").get(0).getAsJsonObject();
        assertTrue(c.get("isPraised").getAsBoolean());
    }

    @Test
    public void C8_deleteOwnComment() {
        StandIns.login("13800000001", "123456");
        String title = CircleJobs.unique("删评论");
        String id = CircleJobs.newPost("2", title, "删评论正文");
        comment(id, "这条要删");
        Activity details = openFromFeed(title, "删评论正文");
        StandIns.idleUntil(() -> CircleJobs.row(reviews(details), "这条要删") >= 0, 30000);
        // A long press on the account's own comment opens a menu; its first delete_and_cancel
        // entry is the delete choice.
        CircleJobs.longPress(CircleJobs.rowView(reviews(details), "这条要删").findViewById(R.id.ll_post_details_review_item));
        CircleJobs.choose(details.getResources().getStringArray(R.array.delete_and_cancel)[0]);
        StandIns.idleUntil(() -> CircleJobs.row(reviews(details), "这条要删") < 0, 30000);
        // Once deleted, the post's only comment is gone, so the backend list is empty.
        assertEquals(0, CircleJobs.post(id).getAsJsonArray("comment").size());
    }

    @Test
    public void C13_openAuthorAndOwnProfile() {
        String title = CircleJobs.unique("冬季猪舍管理经验");
        String id = CircleJobs.postAs("13800000002", title, "湿度控制在60%左右");
        StandIns.login("13800000001", "123456");
        comment(id, "很实用");
        Activity details = openFromFeed(title, "湿度控制在60%左右");
        details.findViewById(R.id.iv_post_user_image).performClick();
        Activity contact = StandIns.follow();
        assertTrue(contact instanceof ContactInfoActivity);
        // The author's avatar opens the contact screen for the author's archive id, 10002.
        assertEquals("10002", contact.getIntent().getStringExtra("archiveId"));
        StandIns.idleUntil(() -> StandIns.find(contact.getWindow().getDecorView(), "李四") != null, 30000);
        // the commenter is the user: the comment's avatar opens the own profile
        CircleJobs.rowView(reviews(details), "很实用").findViewById(R.id.iv_post_details_reviewer_image).performClick();
        assertTrue(StandIns.follow() instanceof Me_UserInfo_V2);
    }

    private static void comment(String postId, String text) {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("postId", postId);
        attrs.addProperty("content", text);
        // Asserting code 0 stops a test at set-up when the seeded comment is refused.
        assertEquals(0, StandIns.api("021001", attrs, null).code);
    }
}
