/*
 * Exercises the actions a user takes on someone's profile: deleting, remarking, blocking and
 * unblocking, praising, tagging, viewing common friends, and using the business card. Most tests
 * make a fresh pair with ContactsJobs.befriend and open the friend's profile. They act through the
 * bar_right menu, a popup or a dialog, then check the screen, the server record read through
 * StandIns.user, and often the local ContactsDao store. meOf and relation are the helpers for
 * reading the logged-in account's server record.
 */
package com.dorravex.OAConnect.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.contacts.CommonFriendsActivity;
import com.dorravex.OAConnect.ui.contacts.Contacts_Editor_Remark;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.me.Me_Black_List;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs I42-I48: what a user does on a person's profile (ContactInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoJobsTest {

    @Test
    public void I42_deleteFriend() {
        // befriend returns the friend's phone, which StandIns.user turns into their server id.
        String phone = ContactsJobs.befriend("将删好友", "删好友者");
        Activity profile = ContactsJobs.friendProfile(StandIns.startApp(), "将删好友");
        profile.findViewById(R.id.bar_right).performClick();
        ContactsJobs.popupRow("删除");
        StandIns.confirm();
        // The profile closes itself once the delete is done.
        StandIns.idleUntil(profile::isFinishing, 20000);
        String id = StandIns.user(phone).get("id").getAsString();
        // The id is searched in quotes, so one id cannot match as part of a longer one.
        assertFalse(StandIns.user(meOf(profile)).get("friends").toString().contains("\"" + id + "\""));
        // The friend must also be gone from the local contacts store.
        assertNull(ContactsDao.getInstance().findByArchiveId(id));
    }

    @Test
    public void I43_setRemarkName() {
        String phone = ContactsJobs.befriend("备注对象", "写备注者");
        Activity profile = ContactsJobs.friendProfile(StandIns.startApp(), "备注对象");
        profile.findViewById(R.id.bar_right).performClick();
        ContactsJobs.popupRow("备注");
        Activity editor = ContactsJobs.next(Contacts_Editor_Remark.class);
        ((EditText) editor.findViewById(R.id.edit_remark)).setText("老同学");
        editor.findViewById(R.id.bar_btn).performClick();
        // Feeds the editor's result into the profile, which then shows the new remark after its
        // 备注名: prefix.
        ContactsJobs.returnResult(editor, profile);
        assertEquals("备注名:老同学", ((TextView) profile.findViewById(R.id.beizhu_name)).getText().toString());
        String id = StandIns.user(phone).get("id").getAsString();
        assertEquals("老同学", relation(meOf(profile), id).get("remark").getAsString());
        // The local store catches up later than the server, so the test waits for it.
        StandIns.idleUntil(() -> "老同学".equals(ContactsDao.getInstance().findByArchiveId(id).getRemarkName()), 10000);
    }

    @Test
    public void I44_blockAndUnblockPerson() {
        String phone = ContactsJobs.befriend("将拉黑者", "拉黑的人");
        Activity main = StandIns.startApp();
        Activity profile = ContactsJobs.friendProfile(main, "将拉黑者");
        profile.findViewById(R.id.bar_right).performClick();
        ContactsJobs.popupRow("加入黑名单");
        StandIns.confirm();
        // The profile closes itself once the block is done, and the server blacklist then holds
        // the id.
        StandIns.idleUntil(profile::isFinishing, 20000);
        String me = meOf(profile), id = StandIns.user(phone).get("id").getAsString();
        assertTrue(StandIns.user(me).get("blacklist").toString().contains("\"" + id + "\""));

        // Me > settings > IM settings > blacklist > the person > menu > remove from the blacklist
        main.findViewById(R.id.rl4).performClick();
        ContactsJobs.drainStarted();
        main.findViewById(R.id.btn_qrcode).performClick();
        Activity settings = StandIns.follow();
        ContactsJobs.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.me_setting_im));
        Activity im = StandIns.follow();
        im.findViewById(R.id.black_layout).performClick();
        Activity blacklist = ContactsJobs.next(Me_Black_List.class);
        ContactsJobs.clickRow(blacklist.findViewById(R.id.listview), "将拉黑者");
        Activity blocked = StandIns.follow();
        // Opened from the blacklist, the profile shows the blocked marker.
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.black).getVisibility());
        StandIns.idleUntil(() -> StandIns.find(blocked.getWindow().getDecorView(), "将拉黑者") != null, 20000);
        blocked.findViewById(R.id.bar_right).performClick();
        ContactsJobs.popupRow("移出黑名单");
        // Removing the person from the blacklist hides the marker and brings back the add-contact
        // button.
        StandIns.idleUntil(() -> blocked.findViewById(R.id.black).getVisibility() == View.GONE, 20000);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.contacts_user_info_addcontacts).getVisibility());
        assertFalse(StandIns.user(me).get("blacklist").toString().contains("\"" + id + "\""));
    }

    @Test
    public void I45_praisePersonOnceADay() {
        String phone = ContactsJobs.newUser("被点赞者");
        ContactsJobs.newUser("点赞的人");
        // The profile opened is the first new user's, found by searching their nickname.
        Activity profile = ContactsJobs.searchUser(StandIns.startApp(), "被点赞者", "被点赞者");
        TextView praise = profile.findViewById(R.id.text_praise);
        // A new user's praise count starts at 0 and must reach 1 after one praise, matching the
        // server's praised field.
        StandIns.idleUntil(() -> "0".contentEquals(praise.getText()), 20000);
        praise.performClick();
        View dialog = ContactsJobs.dialogView();
        ((EditText) dialog.findViewById(R.id.praise_remark)).setText("靠谱的合作伙伴");
        dialog.findViewById(R.id.praise_send).performClick();
        StandIns.idleUntil(() -> "1".contentEquals(praise.getText()), 20000);
        assertEquals(1, StandIns.user(phone).get("praised").getAsInt());
    }

    @Test
    public void I46_tagRelationship() {
        String phone = ContactsJobs.befriend("打标签者", "标签主人");
        Activity profile = ContactsJobs.friendProfile(StandIns.startApp(), "打标签者");
        TextView tag = profile.findViewById(R.id.tv_relationship);
        // Befriended people start tagged 好友; picking 客户 from the popup retags them both on screen
        // and on the server.
        StandIns.idleUntil(() -> "好友".contentEquals(tag.getText()), 20000);
        tag.performClick();
        ContactsJobs.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "客户");
        StandIns.idleUntil(() -> "客户".contentEquals(tag.getText()), 20000);
        String id = StandIns.user(phone).get("id").getAsString();
        assertEquals("客户", relation(meOf(profile), id).get("tag").getAsString());
    }

    @Test
    public void I47_commonFriends() {
        StandIns.login("13800000002", "123456");
        Activity profile = ContactsJobs.searchUser(StandIns.startApp(), "13800000003", "王五");
        TextView count = profile.findViewById(R.id.common_friends_text);
        // These two seeded accounts share exactly one friend, counted in the label and listed in
        // the grid.
        StandIns.idleUntil(() -> "1位共同好友".contentEquals(count.getText()), 20000);
        profile.findViewById(R.id.rl_common_friends).performClick();
        Activity common = ContactsJobs.next(CommonFriendsActivity.class);
        GridView grid = common.findViewById(R.id.gv_commen_friends);
        StandIns.idleUntil(() -> StandIns.find(grid, "张三") != null, 20000);
    }

    /** With no friends in common the screen stops loading and says there is nothing. */
    @Test
    public void I47_noCommonFriendsShowsEmpty() {
        StandIns.login("13800000004", "123456");
        // Started directly with an archiveId extra instead of from a profile; the logged-in
        // account and account 10001 share no friends.
        Activity common = Robolectric.buildActivity(CommonFriendsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommonFriendsActivity.class).putExtra("archiveId", "10001")).setup().get();
        StandIns.idleUntil(() -> StandIns.find(common.findViewById(R.id.ll_empty_view), "暂无数据") != null, 20000);
    }

    @Test
    public void I48_callOrShareBusinessCard() {
        String phone = ContactsJobs.befriend("名片主人", "看名片者");
        Activity profile = ContactsJobs.friendProfile(StandIns.startApp(), "名片主人");
        View card = profile.findViewById(R.id.person_card_layout);
        // The card row becomes visible only after the profile loads.
        StandIns.idleUntil(() -> card.getVisibility() == View.VISIBLE, 20000);
        card.performClick();
        View dialog = ContactsJobs.dialogView();
        dialog.findViewById(R.id.card_phone).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the friend's phone as a tel: URI.
        assertEquals("tel:" + phone, dial.getDataString());
        dialog.findViewById(R.id.iv_personcard_share).performClick();
        Activity shift = ContactsJobs.next(ShiftSendListActivity_V2.class);
        // Sharing the card forwards text that contains the owner's nickname.
        assertTrue(shift.getIntent().getStringExtra("keyShiftContent").contains("名片主人"));
    }

    /** The login name of the user whose app shows activity. */
    static String meOf(Activity activity) {
        // Reads only the stored login config, so it names whoever is logged in now; the activity
        // argument is not used.
        return com.dorravex.OAConnect.manager.dao.LoginConfigStore.load().getArchiveId();
    }

    /**
     * Returns the logged-in account's server-side relation entry for friendId, which holds fields
     * such as remark and tag.
     */
    static JsonObject relation(String me, String friendId) {
        return StandIns.user(me).getAsJsonObject("relations").getAsJsonObject(friendId);
    }
}
