/*
 * Robolectric tests that drive the saved-items (collection) screens from start to finish. Each
 * test logs in a user through MediaJobs.Peer and StandIns and seeds collections with that peer's
 * server calls. It then starts the app, opens the Me tab's collection list and taps rows by their
 * visible text. Results are checked through started intents, list rows, toasts, the local
 * CollectionDao and a read-back from the server. Lists fill asynchronously, so each wait goes
 * through StandIns.idleUntil with a 30-second limit, and most seeded names carry a nanoTime suffix
 * so a row's text is unique.
 */
package com.dorravex.OAConnect.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.collect.CollectActivity;
import com.dorravex.OAConnect.ui.collect.CollectionInfoActivity;
import com.dorravex.OAConnect.ui.collect.SendCollectActivity;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.ui.video.VideoPlayActivity;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs C41-C44: my saved items (collections). */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    /**
     * Builds a chat-message-shaped payload {"msgType": msgType, "data": {kv pairs}}; for example
     * msg(1, "text", "x") gives msgType 1 with data.text "x". Type-4 collections carry this as
     * their content.
     */
    static JsonObject msg(int msgType, Object... kv) {
        return MediaJobs.attrs("msgType", msgType, "data", MediaJobs.attrs(kv));
    }

    /** A fresh user (its own collection), logged in to the app. */
    static MediaJobs.Peer freshUser() {
        // Registering a new peer gives an empty collection, so counts such as the exact 2 in C41
        // hold no matter what earlier runs saved.
        MediaJobs.Peer me = MediaJobs.Peer.register("收藏者");
        StandIns.login(me.phone, me.password);
        return me;
    }

    /** Me tab > 我的收藏, once the list shows the row of origin name. */
    static CollectActivity openCollections(Activity main, String shown) {
        CollectActivity list = (CollectActivity) MediaJobs.meRow(main, R.id.me_sc_layout);
        // The wait is for a named row, not just any row, so the sync that brings that item has
        // finished before the caller taps or counts.
        StandIns.idleUntil(() -> MediaJobs.rowOf(list.findViewById(R.id.listview), shown) >= 0, 30000);
        return list;
    }

    static Intent open(CollectActivity list, String origin) {
        // The false flag is a plain tap; C43 passes true, and that tap brings up the dialog with
        // the delete button.
        MediaJobs.tapRow(list.findViewById(R.id.listview), origin, false);
        // getNextStartedActivity removes the intent it returns, so consecutive open calls each see
        // only the activity their own tap started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void C41_myCollectionsAreSyncedAndListed() {
        MediaJobs.Peer me = freshUser();
        String stamp = String.valueOf(System.nanoTime());
        me.collect("文字" + stamp, 4, msg(1, "text", "收藏的一段话" + stamp));
        // An image saved from a web page, as ImageShareUtils sends it: no sender, so "originId" is null.
        JsonObject page = MediaJobs.attrs("collectID", "p" + stamp, "collectType", 4, "originName", "网页图片" + stamp, "originImg", "",
                "datetime", System.currentTimeMillis() + 1000, "data", msg(3, "url", "https://static.example/seed/news1.png"));
        // JsonNull is added explicitly so the key is present with a null value.
        page.add("originId", JsonNull.INSTANCE);
        JsonArray pages = new JsonArray();
        pages.add(page);
        // The record is sent by hand instead of through me.collect, so it carries exactly these
        // fields. Its datetime is 1000 ms ahead of the text item's.
        me.call("026001", null, MediaJobs.attrs("collect", pages));
        Activity main = StandIns.startApp();
        // The list is opened only once the null-origin row is shown, so rendering that record is
        // part of what passes.
        CollectActivity list = openCollections(main, "网页图片" + stamp);
        assertTrue(MediaJobs.rowOf(list.findViewById(R.id.listview), "收藏的一段话" + stamp) >= 0);
        assertTrue(ShareUtilUser.getBoolean("d5", false));
        assertTrue(CollectionDao.getInstance().querySyncedPage(1, 10).size() > 0);
        // Exactly two rows are stored locally: the text item and the page image, since the fresh
        // user has nothing else.
        assertEquals(2, CollectionDao.getInstance().querySyncedPage(1, 10).size());
    }

    @Test
    public void C42_savedItemsOpenByKind() {
        MediaJobs.Peer me = freshUser();
        // Taking the remainder keeps the suffix to at most five digits.
        String s = String.valueOf(System.nanoTime() % 100000);
        // Type 1 with id "1" should open PostDetailsActivity with postId "1"; type 3 below opens
        // WebViewActivity with its siteUrl as the "url" extra.
        me.collect("帖子" + s, 1, MediaJobs.attrs("id", "1", "imgUrl", "", "siteUrl", "", "content1", "冬季猪舍管理经验", "content2", ""));
        me.collect("链接" + s, 3, MediaJobs.attrs("content1", "春季玉米播种要点", "content2", "", "imgUrl", "", "siteUrl", "https://m.platform.example/news/1"));
        // Type-4 items are told apart by msgType: 3 with a url opens the big-image viewer, 4 with
        // coordinates opens map navigation, and 1 opens CollectionInfoActivity.
        me.collect("图片" + s, 4, msg(3, "url", "https://static.example/seed/news1.png"));
        me.collect("位置" + s, 4, msg(4, "lat", "39.95", "lng", "116.48", "address", "北京市朝阳区"));
        me.collect("文字" + s, 4, msg(1, "text", "一段话"));
        CollectActivity list = openCollections(StandIns.startApp(), "帖子" + s);
        Intent post = open(list, "帖子" + s);
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("1", post.getStringExtra("postId"));
        Intent link = open(list, "链接" + s);
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://m.platform.example/news/1", link.getStringExtra("url"));
        Intent image = open(list, "图片" + s);
        assertEquals(ImageShowBigActivity.class.getName(), image.getComponent().getClassName());
        Intent place = open(list, "位置" + s);
        assertEquals(MapNavigationLocationActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("北京市朝阳区", place.getStringExtra("poiname"));
        Intent text = open(list, "文字" + s);
        assertEquals(CollectionInfoActivity.class.getName(), text.getComponent().getClassName());
    }

    @Test
    public void C43_savedItemIsDeleted() {
        MediaJobs.Peer me = freshUser();
        // collect returns the new collectID, which is kept to check the server afterwards.
        String id = me.collect("要删的", 4, msg(1, "text", "要删掉的收藏"));
        me.collect("留下的", 4, msg(1, "text", "留下的收藏"));
        CollectActivity list = openCollections(StandIns.startApp(), "要删的");
        ListView lv = list.findViewById(R.id.listview);
        MediaJobs.tapRow(lv, "要删的", true);
        MediaJobs.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // The success toast marks the end of the asynchronous delete, so the row checks below run
        // only after it.
        StandIns.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(-1, MediaJobs.rowOf(lv, "要删的"));
        assertTrue(MediaJobs.rowOf(lv, "留下的") >= 0);
        // The list is read back with datetime "0", and no returned collectID may match the deleted
        // one. This proves the delete reached the server, not just the local list.
        for (JsonElement e : me.call("026002", MediaJobs.attrs("datetime", "0"), null)
                .getAsJsonObject("domains").getAsJsonArray("collect")) {
            assertTrue(!id.equals(e.getAsJsonObject().get("collectID").getAsString()));
        }
    }

    /** A collection deleted on another phone leaves the list at the next sync, which brings only that deletion. */
    @Test
    public void C43_collectionDeletedElsewhereLeavesTheList() {
        MediaJobs.Peer me = freshUser();
        String id = me.collect("别处删的", 4, msg(1, "text", "在别的手机上删掉的收藏"));
        me.collect("还在的", 4, msg(1, "text", "还在的收藏"));
        // The first opening syncs both items into the app, and finish() closes the list before the
        // deletion happens outside the app.
        openCollections(StandIns.startApp(), "别处删的").finish();
        // The delete goes straight to the server by collectID, as another phone would send it.
        me.call("026003", MediaJobs.attrs("collectID", id), null);
        // The second opening waits on the row that survives, and only then for the deleted row to
        // leave after the next sync.
        ListView lv = openCollections(StandIns.startApp(), "还在的").findViewById(R.id.listview);
        StandIns.idleUntil(() -> MediaJobs.rowOf(lv, "别处删的") < 0, 30000);
        assertTrue(MediaJobs.rowOf(lv, "还在的") >= 0);
    }

    @Test
    public void C44_savedItemIsSentIntoAChat() {
        // This test uses an existing account and no freshly registered user, so the text is made
        // unique instead.
        StandIns.login("13800000002", "123456");
        String text = "转发收藏" + System.nanoTime() % 100000;
        MediaJobs.Peer.app().collect("聊天收藏", 4, msg(1, "text", text));
        // The chat is reached through a company's name card so that a real conversation is open.
        CompanyHomeActivity home = CompanyJobsTest.openCompany("丰收农业合作社");
        home.findViewById(R.id.rl_company_name_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_company_name_card_chat).performClick();
        Activity chat = StandIns.follow();
        chat.findViewById(R.id.btnChatRight).performClick();
        chat.findViewById(R.id.layout5).performClick();
        // The picker intent is peeked, not removed, and kept so its result can be matched to this
        // request.
        Intent pickIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity pick = StandIns.follow();
        assertTrue(pick instanceof SendCollectActivity);
        MediaJobs.tapRow(pick.findViewById(R.id.listview), text, false);
        StandIns.confirm();
        assertEquals(213, shadowOf(pick).getResultCode());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to the chat by hand.
        shadowOf(chat).receiveResult(pickIntent, 213, shadowOf(pick).getResultIntent());
        ListView messages = chat.findViewById(R.id.chat_list);
        StandIns.idleUntil(() -> MediaJobs.rowOf(messages, text) >= 0, 30000);
    }
}
