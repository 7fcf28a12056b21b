package com.dorravex.OAConnect.jobs.publicaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.MyAppActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the public-account jobs' tests share: a user of their own, my accounts, menus. */
final class PaJobs {

    private PaJobs() {
    }

    /** StandIns.api with the key, value pairs kv as the request's attrs. */
    static ApiResponse api(String code, String... kv) {
        return StandIns.api(code, StandIns.attrs(kv));
    }

    static JsonObject hook(String path) {
        try (InputStream in = new java.net.URL("http://localhost" + path).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new account (registered as the registration screens do: 001005, the SMS code, 001008),
     * following the given accounts, logged in through the login screen. Returns its phone.
     */
    static String newUser(String... follow) {
        StandIns.ensureStarted();
        String phone;
        do {
            phone = "137" + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
        } while (StandIns.user(phone).has("id"));
        api("001005", "mobilePhone", phone, "type", "0");
        final String p = phone;
        StandIns.idleUntil(() -> hook("/stub/sms?phone=" + p).has("code"), 30000);
        ApiResponse r = api("001008", "mobilePhone", phone, "verificationCode",
                hook("/stub/sms?phone=" + phone).get("code").getAsString(), "loginPwd", "123456");
        if (r.code != 0) {
            throw new AssertionError("register " + phone + ": " + r.msg);
        }
        api("001009", "nickName", "公共号读者");
        for (String id : follow) {
            api("007010", "accountId", id);
        }
        StandIns.login(phone, "123456");
        return phone;
    }

    /** The program's start, then my public accounts (MyAppActivity has no opener in the app). */
    static Activity myAccounts() {
        StandIns.startApp();
        Activity app = Robolectric.buildActivity(MyAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** Taps the tile of my accounts' grid titled title; returns the screen it opened. */
    static Activity openTile(Activity app, String title) {
        GridView grid = app.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (title.contentEquals(((TextView) tile.findViewById(R.id.textview)).getText())) {
                grid.performItemClick(tile, i, i);
                return StandIns.follow();
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** Clicks the row showing text in the popup window shown last (a list row or a clickable row). */
    static void clickInPopup(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (content instanceof ViewGroup) {
            AdapterView<?> list = findList((ViewGroup) content);
            if (list != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (StandIns.find(row, text) != null) {
                        list.performItemClick(row, i, i);
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        View v = StandIns.find(content, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdapterView<?> findList(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof AdapterView) {
                return (AdapterView<?>) c;
            }
            if (c instanceof ViewGroup && findList((ViewGroup) c) != null) {
                return findList((ViewGroup) c);
            }
        }
        return null;
    }

    /** Clicks the bottom-menu entry of a public chat titled title. */
    static void menu(Activity chat, String title) {
        View item = StandIns.find(chat.findViewById(R.id.publicMenu), title);
        ((View) item.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView under root whose text contains part, or null. */
    static TextView showing(View root, String part) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = showing(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the looper until the chat's list shows a text containing part; returns its view. */
    static TextView awaitShown(Activity chat, String part) {
        StandIns.liveUntil(() -> showing(chat.findViewById(R.id.chat_list), part) != null, 15000);
        return showing(chat.findViewById(R.id.chat_list), part);
    }

    /** The ids of the accounts the backend has phone following. */
    static String follows(String phone) {
        return StandIns.user(phone).getAsJsonArray("follows").toString();
    }
}
