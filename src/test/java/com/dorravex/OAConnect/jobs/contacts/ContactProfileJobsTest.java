/*
 * Covers finding a person by search, checking their profile, and sending them a friend request
 * with a greeting. Both tests search through ContactsJobs from the main screen. The first checks
 * the loaded profile and shop; the second checks the request recorded on the server stub.
 */
package com.dorravex.OAConnect.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.contacts.AddFriendsVerificationActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs I38, I39: a person's profile, searching users and asking them to be friends. */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileJobsTest {

    @Test
    public void I38_profileShowsPersonAndShop() {
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        Activity profile = ContactsJobs.searchUser(main, "李四", "李四");
        assertTrue(profile instanceof ContactInfoActivity);
        TextView shop = profile.findViewById(R.id.shop_name);
        // The shop name arrives after the profile loads, so the test waits for it before the other
        // checks.
        StandIns.idleUntil(() -> "绿源养殖场小店".contentEquals(shop.getText()), 20000);
        assertEquals("李四", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_person_shop).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.contacts_user_info_sendmsg).getVisibility());
    }

    @Test
    public void I39_searchUserAndSendFriendRequest() {
        String phone = ContactsJobs.newUser("请求者");
        Activity main = StandIns.startApp();
        Activity profile = ContactsJobs.searchUser(main, "13800000003", "王五");
        ContactsJobs.clickAdd(profile, "王五");
        Activity verify = ContactsJobs.next(AddFriendsVerificationActivity.class);
        ((EditText) verify.findViewById(R.id.me_userinfoeditText1)).setText("你好，我是请求者");
        verify.findViewById(R.id.bar_btn).performClick();
        // The verification screen finishing marks the request as sent.
        StandIns.idleUntil(verify::isFinishing, 20000);
        String me = ContactsJobs.userId(phone);
        // The stub's record for the target must hold the requester's id and greeting, joined by a
        // colon and quoted.
        assertTrue(ContactsJobs.stub("user?name=13800000003").contains("\"" + me + ":你好，我是请求者\""));
    }
}
