/*
 * Tests the screen for one comment on a news article: the comment's text, title, author, replies,
 * likes, replying and deleting. Each test first calls openFromNotice. It writes a comment and a
 * reply through the article page's web form, then walks the app from the Messages tab to the news
 * account's chat and the reply notice. That lands on a loaded ArticleReviewDetailsActivity. Tests
 * then act on that screen and check both its views and the backend's copy of the comment, which
 * comment(id) fetches with the intent's "id" extra.
 */
package com.dorravex.OAConnect.jobs.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.article.ArticleReviewDetailsActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs C31-C34: a comment on a news article (written on the article's web page), opened from the
 * system notice the news account sends its author when someone replies to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReviewJobsTest {

    /** The article page's comment form (the web side): login comments, or replies to commentId; the new id. */
    private static String web(String login, String content, String commentId) {
        // The content is URL-encoded as UTF-8 so Chinese text and spaces survive the query string;
        // commentId is added only for a reply, so null means a new top-level comment.
        try (java.io.InputStream in = new java.net.URL("http://localhost/stub/articleComment?name=" + login + "&content="
                + java.net.URLEncoder.encode(content, "UTF-8") + (commentId == null ? "" : "&commentId=" + commentId)).openStream()) {
            // The reply is read as JSON and its "id" field is returned; this id lets the later
            // call reply to the same comment.
            return new com.google.gson.JsonParser().parse(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject().get("id").getAsString();
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError, so the test fails without every caller
            // declaring IOException.
            throw new AssertionError(e);
        }
    }

    /**
     * 13800000002 (李四) comments on the web; the app started, 张三 replies on the web; 李四 taps the
     * news account's row in the Messages tab, then the notice's panel: the comment's screen, loaded.
     */
    private static ArticleReviewDetailsActivity openFromNotice(String comment, String reply) {
        StandIns.ensureStarted();
        // The comment is written before login and app start, but the reply only after startApp and
        // startIm, so the notice is produced while the app is running.
        String id = web("13800000002", comment, null);
        StandIns.login("13800000002", "123456");
        Activity main = StandIns.startApp();
        StandIns.startIm();
        web("13800000001", reply, id);
        main.findViewById(R.id.rl1).performClick();
        // Waits up to 5 s for the chat list to exist before any row search, since it is looked up
        // only after the tab click.
        StandIns.idleUntil(() -> main.findViewById(R.id.lsvchatMessageListViewMainV2) != null, 5000);
        ListView chats = main.findViewById(R.id.lsvchatMessageListViewMainV2);
        StandIns.idleUntil(() -> CircleJobs.row(chats, "农业资讯") >= 0, 20000);
        Activity chat = CircleJobs.open(chats, "农业资讯");
        assertTrue(chat instanceof PublicChatActivity);
        // The chat screen's list is found by walking its window's view tree rather than by an id.
        ListView messages = list(chat.getWindow().getDecorView());
        StandIns.idleUntil(() -> CircleJobs.row(messages, reply) >= 0, 20000);
        View notice = CircleJobs.rowView(messages, reply);
        assertTrue(CircleJobs.shows(notice, "查看详情>"));
        // The notice's panel, not the list row, opens the details screen; "查看详情>" was checked
        // first to be sure the right row was picked.
        notice.findViewById(R.id.linLayPanel).performClick();
        Activity details = StandIns.follow();
        assertTrue(details instanceof ArticleReviewDetailsActivity);
        // Every caller relies on this wait: the screen is returned only once the comment text has
        // loaded.
        StandIns.idleUntil(() -> CircleJobs.shows(details.findViewById(R.id.tv_review_content), comment), 20000);
        return (ArticleReviewDetailsActivity) details;
    }

    /**
     * Depth-first, pre-order search that returns the first ListView met, or null; a leaf view that
     * is not a ViewGroup ends the loop at once.
     */
    private static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView l = list(((ViewGroup) root).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // Assumes id names a TextView on screen; otherwise the cast or the null view throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The comment as the stand-in has it now (015006 of the logged-in user). */
    private static ApiResponse comment(String id) {
        // Queries the backend's current comment as the logged-in user, so tests can check
        // praiseInfo, replyInfo or msg independently of the screen.
        JsonObject attrs = new JsonObject();
        attrs.addProperty("commentId", id);
        return StandIns.api("015006", attrs, null);
    }

    @Test
    public void C31_openArticleCommentFromNotice() {
        // A unique text, so waits and row searches match this run's comment and not one left by an
        // earlier test.
        String comment = CircleJobs.unique("文章评论");
        ArticleReviewDetailsActivity details = openFromNotice(comment, CircleJobs.unique("回复"));
        assertEquals("春季玉米播种要点", text(details, R.id.tv_review_article_title));
        assertEquals("李四", text(details, R.id.tv_review_user_name));
        assertTrue(CircleJobs.shows(details.findViewById(R.id.ll_review_reply_list), "张三："));
        // The delete action shows because the logged-in user wrote the comment.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_review_delete).getVisibility());
    }

    @Test
    public void C32_likeAndUnlikeArticleComment() {
        ArticleReviewDetailsActivity details = openFromNotice(CircleJobs.unique("点赞评论"), CircleJobs.unique("回复"));
        String id = details.getIntent().getStringExtra("id");
        details.findViewById(R.id.tv_review_praise).performClick();
        // The like label goes from "赞 0" to "已赞 1" after one tap, and back to "赞 0" after the
        // second.
        StandIns.idleUntil(() -> "已赞 1".equals(text(details, R.id.tv_review_praise)), 15000);
        assertEquals("李四", text(details, R.id.tv_review_praise_names));
        assertEquals(1, comment(id).domains.getAsJsonArray("praiseInfo").size());
        details.findViewById(R.id.tv_review_praise).performClick();
        StandIns.idleUntil(() -> "赞 0".equals(text(details, R.id.tv_review_praise)), 15000);
        assertEquals(0, comment(id).domains.getAsJsonArray("praiseInfo").size());
    }

    @Test
    public void C33_replyToArticleComment() {
        ArticleReviewDetailsActivity details = openFromNotice(CircleJobs.unique("回复评论"), CircleJobs.unique("回复"));
        String id = details.getIntent().getStringExtra("id");
        String reply = CircleJobs.unique("我的回复");
        // The comment's text is tapped before typing, as a user would to reply to it.
        details.findViewById(R.id.tv_review_content).performClick();
        ((EditText) details.findViewById(R.id.edittext)).setText(reply);
        details.findViewById(R.id.bt_reply_review).performClick();
        StandIns.idleUntil(() -> CircleJobs.shows(details.findViewById(R.id.ll_review_reply_list), "李四：" + reply), 15000);
        // A successful send empties the input box.
        assertEquals("", text(details, R.id.edittext));
        assertTrue(comment(id).domains.getAsJsonArray("replyInfo").toString().contains(reply));
    }

    @Test
    public void C34_deleteMyArticleComment() {
        ArticleReviewDetailsActivity details = openFromNotice(CircleJobs.unique("删除评论"), CircleJobs.unique("回复"));
        String id = details.getIntent().getStringExtra("id");
        details.findViewById(R.id.tv_review_delete).performClick();
        // Deleting asks for confirmation; only after confirm does the screen finish.
        StandIns.confirm();
        StandIns.idleUntil(details::isFinishing, 15000);
        ApiResponse gone = comment(id);
        // Once deleted, the backend answers the query with this message instead of the comment.
        assertEquals("该评论已删除", gone.msg);
    }

    /**
     * The screen's refusals: an empty reply is stopped before sending; once the comment is gone
     * (deleted from another device), a like and a reply get the stand-in's refusal as a toast,
     * the like count stays and the send button is usable again.
     */
    @Test
    public void articleCommentEmptyReplyAndActionsOnADeletedComment() {
        ArticleReviewDetailsActivity details = openFromNotice(CircleJobs.unique("已删评论"), CircleJobs.unique("回复"));
        String id = details.getIntent().getStringExtra("id");
        // With an empty box the send is refused on the device with a toast.
        details.findViewById(R.id.bt_reply_review).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        JsonObject attrs = new JsonObject();
        attrs.addProperty("commentId", id);
        // The comment is removed with a direct 015004 request, outside the open screen, which
        // still shows it.
        assertEquals(0, StandIns.api("015004", attrs, null).code);

        details.findViewById(R.id.tv_review_praise).performClick();
        StandIns.idleUntil(() -> "该评论已删除".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // The refused like leaves the count unchanged.
        assertEquals("赞 0", text(details, R.id.tv_review_praise));
        // Clears the earlier toast so the next wait cannot match the like's refusal.
        ShadowToast.reset();
        ((EditText) details.findViewById(R.id.edittext)).setText("还在吗");
        details.findViewById(R.id.bt_reply_review).performClick();
        StandIns.idleUntil(() -> "该评论已删除".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // After the refusal the send button is enabled again and the typed text is kept, so the
        // user can retry.
        assertTrue(details.findViewById(R.id.bt_reply_review).isEnabled());
        assertEquals("还在吗", text(details, R.id.edittext));
    }
}
