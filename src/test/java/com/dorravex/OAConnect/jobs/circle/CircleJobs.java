package com.dorravex.OAConnect.jobs.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.ui.fragment.circle.CircleMainFragment;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The circle jobs' own small helpers: reaching the circle tab's pages and rows, dialogs, set-up calls. */
final class CircleJobs {

    private CircleJobs() {
    }

    /** The circle tab's fragment (the tab clicked here). */
    static CircleMainFragment circleTab(Activity main) {
        main.findViewById(R.id.rl2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleMainFragment) {
                return (CircleMainFragment) f;
            }
        }
        throw new AssertionError("no circle tab");
    }

    /** The circle tab switched to page index; returns that page's fragment. */
    static Fragment page(Activity main, int index) {
        CircleMainFragment circle = circleTab(main);
        ViewPager pager = circle.getViewPager();
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return circle.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
    }

    /** The feed's list (circle tab page 0) once it shows a row with text. */
    static ListView feed(Activity main, String text) {
        ListView list = page(main, 0).getView().findViewById(R.id.circle_fragment_listview);
        StandIns.idleUntil(() -> row(list, text) >= 0, 30000);
        return list;
    }

    /** The position of the first row of list whose view (as the adapter builds it) shows text, or -1. */
    static int row(AbsListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (shows(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** The view of the row showing text. */
    static View rowView(AbsListView list, String text) {
        int i = row(list, text);
        if (i < 0) {
            throw new AssertionError("no row shows " + text);
        }
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the row showing text (as the list's item click) and returns the screen it opens. */
    static Activity open(AbsListView list, String text) {
        int i = row(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return StandIns.follow();
    }

    /** Whether a visible TextView under root contains text. */
    static boolean shows(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Long-presses a row's view built outside its list (given a parent, as a laid-out row has). */
    static void longPress(View v) {
        if (v.getParent() == null) {
            new android.widget.FrameLayout(v.getContext()).addView(v);
        }
        v.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's due tasks. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items of the list dialog shown last. */
    static java.util.List<CharSequence> dialogItems() {
        idle();
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems();
    }

    /** Picks item in the list dialog shown last. */
    static void choose(String item) {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        int i = d.getItems().indexOf(item);
        if (i < 0) {
            throw new AssertionError("dialog has no " + item + ": " + d.getItems());
        }
        d.onItemSelected(d, new View(d.getContext()), i, item, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row titled item of the pop-up menu shown last. */
    static void popup(String item) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) StandIns.find(w.getContentView(), item).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A request sent straight to the backend as the user of session (the JSESSIONID of an earlier
     * login, still valid after the app logged in as someone else); the reply's code.
     */
    static int apiAs(String session, String code, JsonObject attrs) {
        JsonObject d = new JsonObject();
        d.add("attrs", attrs);
        d.add("domains", new JsonObject());
        JsonObject req = new JsonObject();
        req.addProperty("r", code);
        req.addProperty("v", 1);
        req.add("d", d);
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "https://chat.platform.example/zntServices.action").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Cookie", "JSESSIONID=" + session);
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(java.util.Base64.getEncoder().encode(req.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            }
            try (java.io.InputStream in = c.getInputStream()) {
                String text = new String(java.util.Base64.getMimeDecoder().decode(in.readAllBytes()), java.nio.charset.StandardCharsets.UTF_8);
                return new com.google.gson.JsonParser().parse(text).getAsJsonObject().get("r").getAsInt();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new ordinary post of the logged-in user in circleId; its id. */
    static String newPost(String circleId, String title, String content) {
        return newPost(circleId, 1, "title", title, "content", content);
    }

    /**
     * A fresh ordinary post of the seed user phone in 养猪圈 (circle 2), that user logged in for it;
     * its id. The newest post, so on the feed's first page whatever earlier tests posted.
     */
    static String postAs(String phone, String title, String content) {
        StandIns.login(phone, "123456");
        join("2");
        return newPost("2", title, content);
    }

    /** A new post of the logged-in user in circleId of postType, its detail as key/value pairs; its id. */
    static String newPost(String circleId, int postType, String... kv) {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("circleId", circleId);
        attrs.addProperty("postType", postType);
        JsonObject detail = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            detail.addProperty(kv[i], kv[i + 1]);
        }
        JsonObject domains = new JsonObject();
        domains.add("detail", detail);
        ApiResponse r = StandIns.api("020001", attrs, domains);
        if (r.code != 0) {
            throw new AssertionError("020001: " + r.msg);
        }
        return r.attrs.get("postId").getAsString();
    }

    /** The post as the stand-in has it now (020004 "post"), or null when it is gone. */
    static JsonObject post(String postId) {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("postId", postId);
        ApiResponse r = StandIns.api("020004", attrs, null);
        return r.code != 0 ? null : r.domains.getAsJsonObject("postDetail");
    }

    /** The logged-in user joins circleId (set-up; already joined is fine). */
    static void join(String circleId) {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("id", circleId);
        StandIns.api("024003", attrs, null);
    }

    /** Hands child's result (it finished) back to parent, as the system does. */
    static void deliver(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The circle picker (feed "+"), once its list shows the circle name, then the screen a tap on it opens. */
    static Activity pickCircle(Activity main, String name) {
        View add = page(main, 0).getView().findViewById(R.id.circle_add_image);
        add.performClick();
        Activity picker = StandIns.follow();
        if (picker == null) {
            // the profile was not synced yet: that tap started the sync (002009); tap again once it is in
            StandIns.idleUntil(() -> ShareUtilUser.getBoolean("userInfo", false), 30000);
            add.performClick();
            picker = StandIns.follow();
        }
        ListView list = picker.findViewById(R.id.lv_pull_to_refresh_view);
        StandIns.idleUntil(() -> row(list, name) >= 0, 30000);
        return open(list, name);
    }

    /** A fresh text for a test's own data. */
    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }
}
