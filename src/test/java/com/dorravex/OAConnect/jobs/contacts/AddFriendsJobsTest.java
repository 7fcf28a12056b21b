/*
 * Drives the add-friend screen end to end under Robolectric. A fake contacts provider feeds the
 * address-book list, and the tests check the add and SMS-invite buttons, denied or empty access,
 * list refresh and search, accepting a friend request, and the QR-code dialog's share menu.
 * AddressBook.ROWS is static and shared by every test, so each address-book test clears and
 * refills it and registers the provider again before opening the screen. The row helper rebuilds a
 * list row from the adapter whenever a test needs its current state. Server-side results are
 * checked through StandIns.user once the UI reports success.
 */
package com.dorravex.OAConnect.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.contacts.AddFriendsVerificationActivity;
import com.dorravex.OAConnect.ui.contacts.AddNewFriendsActivity;
import com.dorravex.OAConnect.ui.contacts.PhoneContactsActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs I40, I41, I49: the add-friend screen's address book, new friends' requests, my QR code. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsJobsTest {

    /** The phone's address book (the device's contacts provider): name, number rows. */
    public static class AddressBook extends ContentProvider {
        /**
         * Each entry is {name, number}. Being static, it outlives a single test, so every test
         * that uses it clears it first.
         */
        static final java.util.List<String[]> ROWS = new java.util.ArrayList<>();

        /**
         * Returning true tells the framework the provider loaded; there is nothing to open.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Selection, arguments and sort order are ignored, so every query returns all of ROWS in
         * insertion order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor gets exactly the requested columns; projection must be non-null because
            // its length sizes each row.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Only the Phone.NUMBER column gets the number; every other requested column,
                    // whatever it is, gets the name. For projection {DISPLAY_NAME, NUMBER} and row
                    // {"老甲", "170 0000 0003"}, the cursor row is ("老甲", "170 0000 0003").
                    values[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? row[1] : row[0];
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are accepted and ignored: insert, delete and update change nothing and report no
         * row.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The row of the list that shows text, built as the list shows it. */
    static View row(ListView list, String text) {
        // Waits, up to 20000, until the list has an adapter and some row matches text.
        StandIns.idleUntil(() -> list.getAdapter() != null && StandIns.rowOf(list, text) >= 0, 20000);
        // Builds a fresh view with no view to recycle, so it shows the adapter's data as it is
        // now. A view built earlier does not change when the data does, which is why tests call
        // row again after a click.
        return list.getAdapter().getView(StandIns.rowOf(list, text), null, list);
    }

    @Test
    public void I40_addressBookFriendIsAddedOthersInvitedBySms() {
        // The result is used as a phone number: it goes into the address book here and through
        // ContactsJobs.userId later.
        String friend = ContactsJobs.newUser("通讯录好友");
        ContactsJobs.newUser("翻通讯录者");
        AddressBook.ROWS.clear();
        // The number is split after its third digit, for example 13900001234 becomes "139
        // 00001234", so the app must match a number written with spaces to its account.
        AddressBook.ROWS.add(new String[]{"老王", friend.substring(0, 3) + " " + friend.substring(3)});
        // This number belongs to no account. The SMS address expected below is its digits without
        // the +86 prefix and the spaces.
        AddressBook.ROWS.add(new String[]{"隔壁老李", "+86 170 0000 0001"});
        // Registering the fake under the contacts authority makes the screen's contact queries
        // read ROWS.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // Granted before the screen opens, so its permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        Activity addFriend = ContactsJobs.plusMenu(StandIns.startApp(), "添加朋友");
        addFriend.findViewById(R.id.menu_phone_contacts).performClick();
        Activity phone = ContactsJobs.next(PhoneContactsActivity.class);
        ListView list = phone.findViewById(R.id.phone_contacts_list);
        // Both rows must be loaded, and the registered contact's row must carry the text that
        // marks them as a user of the app, before any button is checked.
        StandIns.idleUntil(() -> list.getAdapter().getCount() == 2 && StandIns.rowOf(list, "智农通:通讯录好友") >= 0, 20000);
        View found = row(list, "老王");
        TextView button = found.findViewById(R.id.phone_list_item_button);
        // An account holder's row starts with the add label; clicking it sends the friend request.
        assertEquals("添加", button.getText().toString());
        button.performClick();
        // The row is read again because found was built once and would never show the new 已添加
        // label.
        StandIns.idleUntil(() -> "已添加".contentEquals(((TextView) row(list, "老王").findViewById(R.id.phone_list_item_button)).getText()), 20000);
        // The logged-in account's server record must list the friend's id in quotes, so a shorter
        // id cannot match inside a longer one.
        assertTrue(StandIns.user(LoginConfigStore.load().getArchiveId()).get("friends").toString()
                .contains("\"" + ContactsJobs.userId(friend) + "\""));

        // A contact with no account gets an invite instead, and the click starts an SMS intent.
        row(list, "隔壁老李").findViewById(R.id.phone_list_item_button).performClick();
        // getNextStartedActivity takes the next started intent off the application shadow's queue.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto://17000000001", sms.getDataString());
        // The message body must contain the invite link.
        assertTrue(sms.getStringExtra("sms_body").contains("http://app.example/xz"));
        // After the SMS screen is started, the row's label must turn to 已邀请.
        StandIns.liveUntil(() -> "已邀请".contentEquals(((TextView) row(list, "隔壁老李").findViewById(R.id.phone_list_item_button)).getText()), 5000);
    }

    @Test
    public void addressBookRefusedOrEmptyIsExplained() {
        // No READ_CONTACTS grant is made before the first visit.
        StandIns.login("13800000004", "123456");
        AddressBook.ROWS.clear();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        Activity addFriend = ContactsJobs.plusMenu(StandIns.startApp(), "添加朋友");
        addFriend.findViewById(R.id.menu_phone_contacts).performClick();
        Activity refused = ContactsJobs.next(PhoneContactsActivity.class);
        // A denial is fed straight into the activity's permission callback instead of being
        // answered in a system dialog. Both the toast and the empty view must explain it.
        refused.onRequestPermissionsResult(0x50, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.Permissons_Not_Contacts), ShadowToast.getTextOfLatestToast());
        assertTrue(StandIns.find(refused.findViewById(R.id.ll_empty_view), "无法获取通讯录权限") != null);

        // After the grant, a second visit opens a new screen. With ROWS empty, the provider
        // returns a cursor with no rows, and the empty view must say so.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        addFriend.findViewById(R.id.menu_phone_contacts).performClick();
        Activity empty = ContactsJobs.next(PhoneContactsActivity.class);
        StandIns.idleUntil(() -> StandIns.find(empty.findViewById(R.id.ll_empty_view), "暂无联系人") != null, 10000);
    }

    /** A new user whose address book holds rows, on the add-friend screen. */
    static Activity addFriendWith(String user, String[]... rows) {
        StandIns.newUser(user);
        AddressBook.ROWS.clear();
        // The given rows replace whatever earlier tests left in ROWS.
        AddressBook.ROWS.addAll(java.util.Arrays.asList(rows));
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        return ContactsJobs.plusMenu(StandIns.startApp(), "添加朋友");
    }

    @Test
    public void addressBookContactsGoneLeaveTheList() {
        Activity addFriend = addFriendWith("换通讯录者", new String[]{"老甲", "170 0000 0003"}, new String[]{"老乙", "170 0000 0004"});
        addFriend.findViewById(R.id.menu_phone_contacts).performClick();
        Activity phone = ContactsJobs.next(PhoneContactsActivity.class);
        // Waiting for the last row shows that the first load finished before the screen is closed.
        row(phone.findViewById(R.id.phone_contacts_list), "老乙");
        phone.finish();
        // Swapping ROWS between visits models contacts removed from the phone.
        AddressBook.ROWS.clear();
        AddressBook.ROWS.add(new String[]{"老丙", "170 0000 0005"});
        addFriend.findViewById(R.id.menu_phone_contacts).performClick();
        ListView list = ContactsJobs.next(PhoneContactsActivity.class).findViewById(R.id.phone_contacts_list);
        row(list, "老丙");
        // Only the new contact may remain: rows from the first visit must not be carried into the
        // rebuilt list.
        assertEquals(1, list.getCount());
    }

    @Test
    public void addressBookSearchWithNoMatchEmptiesTheList() {
        Activity addFriend = addFriendWith("搜通讯录者", new String[]{"老赵", "170 0000 0002"});
        addFriend.findViewById(R.id.menu_phone_contacts).performClick();
        Activity phone = ContactsJobs.next(PhoneContactsActivity.class);
        ListView list = phone.findViewById(R.id.phone_contacts_list);
        // The list must be loaded before searching; otherwise an empty list would pass the checks
        // without any filtering.
        row(list, "老赵");
        ((EditText) phone.findViewById(R.id.edtMessageSearch)).setText("查无此人");
        // Checked right after setText with no wait, so filtering must take effect at once, and an
        // empty result must show the empty view again.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.ll_empty_view).getVisibility());
    }

    @Test
    public void I41_friendRequestIsAccepted() {
        // asker is the requester's phone number, used later to look up their id and to log back in
        // as them.
        String asker = ContactsJobs.newUser("想加好友者");
        // A suffix of nanoTime % 100000 (0 to 99999) keeps this greeting distinct, so row(list,
        // hello) finds this request and not an older one. For example, a nanoTime ending in
        // 123456789 gives 56789.
        String hello = "我是养殖户" + System.nanoTime() % 100000;
        Activity profile = ContactsJobs.searchUser(StandIns.startApp(), "13800000003", "王五");
        ContactsJobs.clickAdd(profile, "王五");
        Activity verify = ContactsJobs.next(AddFriendsVerificationActivity.class);
        ((EditText) verify.findViewById(R.id.me_userinfoeditText1)).setText(hello);
        verify.findViewById(R.id.bar_btn).performClick();
        // The verify screen finishing marks the request as sent.
        StandIns.idleUntil(verify::isFinishing, 20000);

        // Switches to the account that received the request.
        StandIns.login("13800000003", "123456");
        Activity main = StandIns.startApp();
        StandIns.startIm();
        // Goes from the main screen to contacts, then to notices, then to the new-friends list.
        main.findViewById(R.id.rl1).performClick();
        // The contacts button is clicked only once it can be found after the tab switch.
        StandIns.idleUntil(() -> main.findViewById(R.id.bar_main_chatmsglist_btn1) != null, 5000);
        main.findViewById(R.id.bar_main_chatmsglist_btn1).performClick();
        Activity contacts = StandIns.follow();
        contacts.findViewById(R.id.rl_contacts_notice).performClick();
        Activity notices = StandIns.follow();
        StandIns.clickItem((ListView) notices.findViewById(R.id.listview), "新的朋友");
        Activity newFriends = ContactsJobs.next(AddNewFriendsActivity.class);
        ListView list = newFriends.findViewById(R.id.newfridend_list);
        // The accept button opens a remark dialog instead of accepting at once.
        row(list, hello).findViewById(R.id.contacts_search_list_item_add_bt).performClick();
        View remark = ContactsJobs.dialogView();
        // The dialog must show the greeting the requester wrote.
        assertEquals(hello, ((TextView) remark.findViewById(R.id.add_yanzhen)).getText().toString());
        ((EditText) remark.findViewById(R.id.me_userinfoeditText1)).setText("饲料客户");
        remark.findViewById(R.id.clear_btn_sure).performClick();
        StandIns.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("已添加", ((TextView) row(list, hello).findViewById(R.id.contacts_search_list_item_add_bt)).getText().toString());
        String id = ContactsJobs.userId(asker);
        // The remark is stored on the accepting account's relation, keyed by the requester's id.
        assertEquals("饲料客户", StandIns.user("13800000003").getAsJsonObject("relations").getAsJsonObject(id).get("remark").getAsString());
        // Accepting must also add the accepting account, expected as id 10003, to the requester's
        // friends.
        assertTrue(StandIns.user(asker).get("friends").toString().contains("\"10003\""));
        // the new friend is in the contacts of both sides: the accepting side's from the verify push
        StandIns.idleUntil(() -> ContactsDao.getInstance().findJoinedContacts().stream().anyMatch(f -> id.equals(f.getArchiveId())), 20000);
        // back on the contacts screen, which reads its list again when it comes back
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(contacts);
        // The pause call above and this resume together make the contacts screen reload.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(contacts);
        // The requester's nickname must now appear in the reloaded contacts list.
        row(contacts.findViewById(R.id.lv_contacts), "想加好友者");
        // Logged back in as the requester, their local contacts must come to hold the accepting
        // account too.
        StandIns.login(asker, "123456");
        StandIns.idleUntil(() -> ContactsDao.getInstance().findJoinedContacts().stream().anyMatch(f -> "10003".equals(f.getArchiveId())), 20000);
    }

    @Test
    public void I49_myQrCodeIsForwardedCollectedAndShared() {
        StandIns.login("13800000001", "123456");
        Activity addFriend = ContactsJobs.plusMenu(StandIns.startApp(), "添加朋友");
        addFriend.findViewById(R.id.menu_qr_code).performClick();
        // The same QR dialog view stays in use for all three share actions below.
        View qr = ContactsJobs.dialogView();
        // The dialog shows the logged-in seeded account's nickname.
        assertEquals("张三", ((TextView) qr.findViewById(R.id.nickname)).getText().toString());

        // Each share action reopens the share menu from the QR dialog and picks one entry.
        qr.findViewById(R.id.iv_dialog_share).performClick();
        ContactsJobs.clickText(ContactsJobs.dialogView(), "收藏");
        StandIns.idleUntil(() -> ShadowToast.showedToast("收藏成功"), 20000);
        // The newest synced item, first on page 1 with a page size of 10, must hold the QR image's
        // address.
        assertTrue(CollectionDao.getInstance().querySyncedPage(1, 10).get(0).data.contains("https://images.example/"));

        qr.findViewById(R.id.iv_dialog_share).performClick();
        ContactsJobs.clickText(ContactsJobs.dialogView(), "转发给好友");
        Activity forward = ContactsJobs.next(ShiftSendListActivity_V2.class);
        // Forwarding hands the image address to the forward-list screen in the keyShiftContent
        // extra.
        assertTrue(forward.getIntent().getStringExtra("keyShiftContent").startsWith("https://images.example/"));

        qr.findViewById(R.id.iv_dialog_share).performClick();
        ContactsJobs.clickText(ContactsJobs.dialogView(), "分享");
        // Sharing to a circle only has to reach the circle-selection screen.
        ContactsJobs.next(SelectCircleActivity.class);
    }
}
