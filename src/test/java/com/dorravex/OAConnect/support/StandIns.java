package com.dorravex.OAConnect.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.SplashActivity;
import com.dorravex.OAConnect.ui.industry.Industry1Activity;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-ins the jobs' tests run against (see stubs/). The JVM needs
 * -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/server/stub-truststore.jks
 * (the pom's argLine sets them).
 */
public final class StandIns {

    private static Process server;

    private StandIns() {
    }

    /**
     * Starts the backend stand-in (stubs.server.Main, a JVM of its own shared by all sandboxes)
     * unless 127.0.0.1:443 already answers, and waits until it is ready. A server started here is
     * stopped when this JVM exits.
     */
    public static synchronized void ensureStarted() {
        if (listening(443)) {
            ensureIm();
            return;
        }
        File log = new File(System.getProperty("java.io.tmpdir"), "oaconnect-stub-server.log");
        try {
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"),
                    "-Dstub.dir=" + new File("stubs/server").getAbsolutePath(), "stubs.server.Main");
            pb.redirectErrorStream(true).redirectOutput(log);
            server = pb.start();
            final Process started = server;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            for (int i = 0; i < 300 && started.isAlive(); i++) {
                if (listening(443) && listening(80)) {
                    ensureIm();
                    return;
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start, see " + log, e);
        }
        throw new IllegalStateException("stand-in server did not start, see " + log);
    }

    /**
     * The IM side (issue 10): the backend starts prosody (stubs/prosody) and its nxincomponent;
     * GET /stub/im starts prosody again when it is not running and waits for the component.
     */
    static void ensureIm() {
        try (java.io.InputStream in = new java.net.URL("http://localhost/stub/im").openStream()) {
            String state = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            if (!state.contains("\"component\":true")) {
                System.err.println("IM stand-in not ready: " + state);
            }
        } catch (Exception e) {
            System.err.println("IM stand-in not reached: " + e);
        }
    }

    static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Logs a user in through the app's own login screen (NormalLoginFragment's fields and button)
     * and runs the main looper until the 001003 sync finished and the screen closed.
     * Seed users: 13800000001..13800000004, password 123456.
     */
    public static LoginActivity login(String account, String password) {
        ensureStarted();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_accounts_edittext)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password_edittext)).setText(password);
        activity.findViewById(R.id.login_sumit_btn).performClick();
        idleUntil(activity::isFinishing, 30000);
        if (!LoginManager.create(activity).isLoggedIn()) {
            throw new AssertionError("login of " + account + " failed");
        }
        return activity;
    }

    /** Runs the main looper until done holds; replies of the stand-ins arrive on other threads. */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the stand-ins");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next activity the app started by class (as the system would start it), set up and
     * resumed; implicit intents (permission requests, other apps) are skipped. Null when none.
     */
    public static Activity follow() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        if (next == null) {
            return null;
        }
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the program from its launcher as a user does: the splash, on a first start the industry
     * picker (choosing the given labels, default 养殖 > 生猪 > 育肥猪), then the screen it leads to
     * (MainActivity, or NicknameActivity for a user without a nickname), which is returned.
     */
    public static Activity startApp(String... industry) {
        ensureStarted();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity next = follow();
        if (next instanceof Industry1Activity) {
            final Activity picker = next;
            for (String label : industry.length > 0 ? industry : new String[]{"养殖", "生猪", "育肥猪"}) {
                idleUntil(() -> find(picker.getWindow().getDecorView(), label) != null, 30000);
                ((View) find(picker.getWindow().getDecorView(), label).getParent()).performClick();
            }
            picker.findViewById(R.id.bt_industry_confirm).performClick();
            idleUntil(picker::isFinishing, 30000);
            next = follow();
        }
        return next;
    }

    /** The first TextView under root that shows exactly text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
