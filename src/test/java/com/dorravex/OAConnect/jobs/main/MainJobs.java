package com.dorravex.OAConnect.jobs.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.support.StandIns;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the start, tab and Me screens: tap, read the page a screen loads, a new account. */
final class MainJobs {

    private MainJobs() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing text (its nearest clickable parent). */
    static void tap(View root, String text) {
        idle();
        View v = StandIns.find(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * The time a user takes between two taps (1.1 s of wall-clock time, the main looper's clock
     * following): the app's double-tap guards (NoDoubleClickListener...) read System.currentTimeMillis.
     */
    static void pause() {
        long end = System.currentTimeMillis() + 1100;
        StandIns.liveUntil(() -> System.currentTimeMillis() > end, 5000);
    }

    /** Taps the tab (rl1..rl5) of the main screen and lets the fragment show. */
    static void tab(Activity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Taps a view and returns the screen it opened. */
    static Activity open(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return StandIns.follow();
    }

    /** The dialog on top, as the given type, once it shows. */
    static <T extends Dialog> T dialog(Class<T> type) {
        StandIns.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The first WebView under root, or null. */
    static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) root).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The address the screen's WebView was last told to load. */
    static String loadedUrl(Activity activity) {
        idle();
        WebView w = webView(activity.getWindow().getDecorView());
        return w == null ? null : shadowOf(w).getLastLoadedUrl();
    }

    static JsonObject hook(String path) {
        try (InputStream in = new java.net.URL("http://localhost" + path).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account (001005, its SMS code, 001008, nickname 001009), password 123456; its phone. */
    static String register(String nickname) {
        StandIns.ensureStarted();
        String phone;
        do {
            phone = "137" + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
        } while (StandIns.user(phone).has("id"));
        final String p = phone;
        StandIns.api("001005", StandIns.attrs("mobilePhone", phone, "type", "0"));
        StandIns.idleUntil(() -> hook("/stub/sms?phone=" + p).has("code"), 30000);
        ApiResponse r = StandIns.api("001008", StandIns.attrs("mobilePhone", phone, "verificationCode",
                hook("/stub/sms?phone=" + phone).get("code").getAsString(), "loginPwd", "123456"));
        if (r.code != 0) {
            throw new AssertionError("register " + phone + ": " + r.msg);
        }
        StandIns.api("001009", StandIns.attrs("nickName", nickname));
        return phone;
    }
}
