package com.dorravex.OAConnect.jobs.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.register.NicknameActivity;
import com.dorravex.OAConnect.ui.register.RegisterActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The contact jobs' own helpers: fresh users, the "+" menu, popup rows, list rows. */
final class ContactsJobs {

    private static int seq;

    private ContactsJobs() {
    }

    /**
     * Registers a fresh user through the app's registration screens (phone, password 123456, SMS
     * code from the stand-in), gives it nick on the nickname screen and logs it in (so that the
     * app holds the nickname). Returns its phone number.
     */
    static String newUser(String nick) {
        StandIns.ensureStarted();
        String phone = String.format("139%08d", (System.currentTimeMillis() / 1000 * 10 + seq++) % 100000000);
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.edtPhoneNo)).setText(phone);
        ((EditText) reg.findViewById(R.id.edtpwd)).setText("123456");
        reg.findViewById(R.id.btnNext).performClick();
        StandIns.idleUntil(reg::isFinishing, 20000);
        Activity code = StandIns.follow();
        code.findViewById(R.id.btnGetVC).performClick();
        StandIns.idleUntil(() -> stub("sms?phone=" + phone).contains("\"code\""), 20000);
        String sms = stub("sms?phone=" + phone).replaceAll(".*\"code\":\"([0-9]+)\".*", "$1");
        ((EditText) code.findViewById(R.id.edtVC)).setText(sms);
        code.findViewById(R.id.btnSubmit).performClick();
        StandIns.idleUntil(code::isFinishing, 20000);
        drainStarted();
        Activity nickname = Robolectric.buildActivity(NicknameActivity.class).setup().get();
        ((EditText) nickname.findViewById(R.id.edtNickName)).setText(nick);
        nickname.findViewById(R.id.btnSubmit).performClick();
        StandIns.idleUntil(nickname::isFinishing, 20000);
        drainStarted();
        StandIns.login(phone, "123456");
        return phone;
    }

    /** A stand-in test hook's reply (GET /stub/...). */
    static String stub(String hook) {
        try (InputStream in = new URL("http://localhost/stub/" + hook).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user id (archiveId) of a login name, from the stand-in's store. */
    static String userId(String login) {
        return stub("user?name=" + login).replaceAll("^\\{\"id\":\"([0-9]+)\".*", "$1");
    }

    /**
     * Waits until the app starts an activity (replies arrive first; implicit intents such as
     * permission requests are left to the system) and opens it; it must be of class cls.
     */
    static <T extends Activity> T next(Class<T> cls) {
        android.content.Intent[] found = new android.content.Intent[1];
        StandIns.idleUntil(() -> {
            android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && i.getComponent() == null) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        }, 20000);
        if (!cls.getName().equals(found[0].getComponent().getClassName())) {
            throw new AssertionError("started " + found[0] + " instead of " + cls.getSimpleName());
        }
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    static void drainStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Clicks the row titled title of the popup menu shown last. */
    static void popupRow(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) StandIns.find(pw.getContentView(), title).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages tab > "+" > the menu row titled title; returns the screen it opens. */
    static Activity plusMenu(Activity main, String title) {
        main.findViewById(R.id.rl1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        popupRow(title);
        return StandIns.follow();
    }

    /** Waits for a row showing text in list and clicks it as a user taps a list row. */
    static void clickRow(ListView list, String text) {
        try {
            StandIns.idleUntil(() -> StandIns.find(list, text) != null, 20000);
        } catch (AssertionError e) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                b.append(" | ").append(dump(list.getAdapter().getView(i, null, list)));
            }
            throw new AssertionError("no row " + text + " in " + list.getChildCount() + " children:" + b + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e);
        }
        View v = StandIns.find(list, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Search bar of the add-friend screen: types key, waits for name among the server's users
     * (after the "人脉" header, below any matching friends), opens that user's profile.
     */
    static Activity searchUser(Activity main, String key, String name) {
        Activity addFriend = plusMenu(main, "添加朋友");
        addFriend.findViewById(R.id.bar_serach_Layout).performClick();
        Activity search = StandIns.follow();
        ((EditText) search.findViewById(R.id.bar_serach_edit)).setText(key);
        ListView list = search.findViewById(R.id.contacts_search_userinfo_listView);
        StandIns.idleUntil(() -> serverRow(list, name) >= 0, 20000);
        int pos = serverRow(list, name);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
        return StandIns.follow();
    }

    /** The position of the first row showing name after the "人脉" header, or -1. */
    static int serverRow(ListView list, String name) {
        boolean server = false;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            server |= StandIns.find(row, "人脉") != null;
            if (server && StandIns.find(row, name) != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A fresh user friendNick and a fresh logged-in user who added friendNick (search by nickname,
     * profile, "add": fresh users take friends without verification). Returns friendNick's phone.
     */
    static String befriend(String friendNick, String myNick) {
        String phone = newUser(friendNick);
        newUser(myNick);
        // by the nickname: the search refuses the last account's login name (the app keeps the
        // previous user's web_username until its main screen refreshes it)
        Activity profile = searchUser(StandIns.startApp(), friendNick, friendNick);
        clickAdd(profile, friendNick);
        String me = com.dorravex.OAConnect.manager.dao.LoginConfigStore.load().getArchiveId(), friend = userId(phone);
        StandIns.idleUntil(() -> StandIns.user(me).get("friends").toString().contains("\"" + friend + "\""), 20000);
        drainStarted();
        return phone;
    }

    /** The profile's add button, once the profile's details (002009) arrived: it acts only then. */
    static void clickAdd(Activity profile, String nick) {
        View add = profile.findViewById(R.id.contacts_user_info_addcontacts);
        StandIns.idleUntil(() -> add.getVisibility() == View.VISIBLE
                && nick.contentEquals(((android.widget.TextView) profile.findViewById(R.id.user_name)).getText()), 20000);
        add.performClick();
    }

    /** Messages tab > contacts > the friend's row: the friend's profile with its details loaded. */
    static Activity friendProfile(Activity main, String name) {
        main.findViewById(R.id.rl1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bar_main_chatmsglist_btn1).performClick();
        Activity contacts = StandIns.follow();
        clickRow(contacts.findViewById(R.id.lv_contacts), name);
        Activity profile = next(com.dorravex.OAConnect.ui.contacts.ContactInfoActivity.class);
        View menu = profile.findViewById(R.id.bar_right);
        StandIns.idleUntil(() -> StandIns.find(profile.getWindow().getDecorView(), name) != null, 20000);
        // and its own request (002009) answered, as a user sees it loaded: the reply rewrites the
        // contact's row. An OkHttp call runs on a thread named after its address.
        int[] quiet = {0};
        StandIns.idleUntil(() -> (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"))
                ? (quiet[0] = 0) : ++quiet[0]) >= 3, 20000);
        return profile;
    }

    /** Clicks the view that shows text under root (or its nearest clickable parent). */
    static void clickText(View root, String text) {
        StandIns.idleUntil(() -> StandIns.find(root, text) != null, 20000);
        View v = StandIns.find(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root view of the dialog shown last. */
    static View dialogView() {
        shadowOf(Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Hands the result that from set when it finished to the activity that started it. */
    static void returnResult(Activity from, Activity to) {
        StandIns.idleUntil(from::isFinishing, 20000);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dump(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + ";";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(dump(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
