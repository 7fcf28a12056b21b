package com.dorravex.OAConnect.jobs.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.support.StandIns;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the account screens: tap rows, fill fields, answer dialogs, read an SMS. */
final class Steps {

    private Steps() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable row (or button) that shows text. */
    static View row(Activity activity, String text) {
        View v = StandIns.find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " shows no " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the row showing text and returns the screen it opened (null if none). */
    static Activity open(Activity activity, String text) {
        row(activity, text).performClick();
        return StandIns.follow();
    }

    /** Hands the result child finished with back to parent (as the system does on finish). */
    static void returnTo(Activity parent, Activity child) {
        idle();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Runs the looper until a reply arrived and the screen finished. */
    static void awaitFinish(Activity activity) {
        StandIns.idleUntil(activity::isFinishing, 30000);
    }

    /** Waits for a toast with exactly text. */
    static void awaitToast(String text) {
        StandIns.idleUntil(() -> ShadowToast.showedToast(text), 30000);
    }

    /** Answers the dialog on top with its positive ("确定") button. */
    static void confirm() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof MaterialDialog) || !d.isShowing()) {
            throw new AssertionError("no dialog to confirm");
        }
        ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** The text of the dialog on top. */
    static String dialogText() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                ? ((MaterialDialog) d).getContentView().getText().toString() : null;
    }

    /** The code the SMS gateway stand-in last "sent" to phone, as the user reads it. */
    static String sms(String phone) {
        StandIns.idleUntil(() -> hook("/stub/sms?phone=" + phone).has("code"), 30000);
        return hook("/stub/sms?phone=" + phone).get("code").getAsString();
    }

    /** Taps the get-code button of screen and returns the new code the SMS to phone brings. */
    static String requestCode(Activity screen, int button, String phone) {
        JsonObject before = hook("/stub/sms?phone=" + phone);
        click(screen, button);
        StandIns.idleUntil(() -> !hook("/stub/sms?phone=" + phone).equals(before), 30000);
        return sms(phone);
    }

    /** The time a user takes to read a screen: replies of requests already sent arrive meanwhile. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        StandIns.idleUntil(() -> System.currentTimeMillis() > end, millis + 1000);
    }

    static JsonObject hook(String path) {
        try (InputStream in = new java.net.URL("http://localhost" + path).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A mobile number no one has used in this run of the stand-ins. */
    static String freshPhone() {
        StandIns.ensureStarted();
        while (true) {
            String phone = "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
            if (!StandIns.user(phone).has("id")) {
                return phone;
            }
        }
    }

    /**
     * Registers phone (password 123456) with the backend as the registration screens do (001005,
     * the SMS code, 001008); the app's cookie store then holds the new account's session.
     */
    static void register(String phone) {
        StandIns.ensureStarted();
        StandIns.api("001005", StandIns.attrs("mobilePhone", phone, "type", "0"));
        ApiResponse r = StandIns.api("001008", StandIns.attrs("mobilePhone", phone, "verificationCode", sms(phone), "loginPwd", "123456"));
        if (r.code != 0) {
            throw new AssertionError("register " + phone + ": " + r.msg);
        }
    }
}
