package com.dorravex.OAConnect.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.XmppConnectionManager;
import com.dorravex.OAConnect.im.chatservice.IMChatService;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.network.RequestHelper;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.SplashActivity;
import com.dorravex.OAConnect.ui.industry.Industry1Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stand-ins the jobs' tests run against (see stubs/). The JVM needs
 * -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/server/stub-truststore.jks
 * (the pom's argLine sets them).
 */
public final class StandIns {

    private static Process server;
    private static Object lastApp;
    private static final List<Activity> screens = new CopyOnWriteArrayList<>();

    private StandIns() {
    }

    /**
     * Starts the backend stand-in (stubs.server.Main, a JVM of its own shared by all sandboxes)
     * unless 127.0.0.1:443 already answers, and waits until it is ready. A server started here is
     * stopped when this JVM exits.
     */
    public static synchronized void ensureStarted() {
        forgetEarlierTests();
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
     * A new test (a new Application) starts without the subscribers that screens of earlier tests
     * in this sandbox left on the app's static EventBus (those screens are never destroyed, and
     * would react to this test's events, e.g. an old MainActivity to LoginMsgEvent), and without
     * the chat they left open (AppKeys.currentChatJid, whose incoming messages count as read).
     * Those screens also count as finished, so a reply to their request that arrives late (e.g.
     * FragmentHome's home data, which rewrites the saved label) is dropped, as for a closed screen.
     * The IM connections that earlier tests left logged in (in any sandbox of this JVM) are closed,
     * as a logout would, so they no longer take this test's messages (e.g. a group's creation, sent
     * to its owner) into this test's database.
     */
    @SuppressWarnings("unchecked")
    static void forgetEarlierTests() {
        if (RuntimeEnvironment.getApplication() != lastApp) {
            List<Runnable> ims = (List<Runnable>) System.getProperties().computeIfAbsent("oaconnect.test.ims", k -> new CopyOnWriteArrayList<Runnable>());
            ims.forEach(Runnable::run);
            if (lastApp == null) {
                ims.add(() -> XmppConnectionManager.getInstance().closeConnection());
            }
            // The app's pool threads that still wait (Glide's FutureTarget) for a picture that an
            // earlier test's main looper was to hand over are woken, as if that test's process had
            // ended; else they hold the pool's threads for good and its later tasks never run.
            Thread.getAllStackTraces().forEach((t, stack) -> {
                if (java.util.Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith("com.bumptech.glide.request.RequestFutureTarget"))) {
                    t.interrupt();
                }
            });
            lastApp = RuntimeEnvironment.getApplication();
            try {
                java.lang.reflect.Field finished = Activity.class.getDeclaredField("mFinished");
                finished.setAccessible(true);
                for (Activity a : screens) {
                    finished.set(a, true);
                }
                screens.clear();
                RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity a, android.os.Bundle b) { screens.add(a); }
                    public void onActivityStarted(Activity a) { }
                    public void onActivityResumed(Activity a) { }
                    public void onActivityPaused(Activity a) { }
                    public void onActivityStopped(Activity a) { }
                    public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
                    public void onActivityDestroyed(Activity a) { }
                });
                java.lang.reflect.Field f = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
                f.setAccessible(true);
                f.set(null, null);
                com.dorravex.OAConnect.data.config.AppKeys.currentChatJid = "";
                // Glide's loads whose end an earlier test's main looper was to deliver are
                // forgotten: a later load of the same picture (the splash ad) would join them and
                // never finish.
                java.lang.reflect.Field glide = com.bumptech.glide.Glide.class.getDeclaredField("glide");
                glide.setAccessible(true);
                if (glide.get(null) != null) {
                    java.lang.reflect.Field engine = com.bumptech.glide.Glide.class.getDeclaredField("engine");
                    java.lang.reflect.Field jobs = com.bumptech.glide.load.engine.Engine.class.getDeclaredField("jobs");
                    engine.setAccessible(true);
                    jobs.setAccessible(true);
                    ((java.util.Map<?, ?>) jobs.get(engine.get(glide.get(null)))).clear();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The IM side: the backend starts prosody (stubs/prosody) and its nxincomponent;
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
     * Like idleUntil, but the main looper's clock follows real time, so what the app posts with a
     * delay (a poll after 1.5 s, a 20 s timeout) runs as it would on a device.
     */
    public static void liveUntil(BooleanSupplier done, long timeoutMillis) {
        long last = System.currentTimeMillis(), end = last + timeoutMillis;
        while (!done.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now > end) {
                throw new AssertionError("timed out waiting for the stand-ins");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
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
        // a cached splash ad counts its seconds down in real time, on a thread of its own
        awaitStarted(10000);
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

    /**
     * Runs the IM service the app asked for (Robolectric only records startService) and waits up
     * to 30 s until its XMPP connection to prosody is logged in. A connection that an earlier test
     * of this JVM left open (another user's) is closed first.
     */
    public static void startIm() {
        XmppConnectionManager.getInstance().closeConnection();
        Intent service;
        boolean started = false;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!started && IMChatService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(IMChatService.class, service).create().startCommand(0, 1);
                started = true;
            }
        }
        if (!started) {
            throw new AssertionError("the app started no IMChatService");
        }
        idleUntil(() -> {
            try {
                java.lang.reflect.Field f = XmppConnectionManager.class.getDeclaredField("connection");
                f.setAccessible(true);
                XMPPConnection c = (XMPPConnection) f.get(XmppConnectionManager.getInstance());
                return c != null && c.isAuthenticated();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 30000);
        // Smack counts the session as logged in just before it sends the initial presence; until
        // prosody has that presence, a chat to the user's bare JID is stored offline and comes
        // back later as a delayed (not listed) message. So wait until the service's login has
        // returned (presence queued), then a ping round trip on that stream proves prosody took it.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive()
                && t.getClass().getName().equals(IMChatService.class.getName() + "$ChatWorkerThread")), 30000);
        try {
            java.lang.reflect.Field f = XmppConnectionManager.class.getDeclaredField("connection");
            f.setAccessible(true);
            if (!org.jivesoftware.smackx.ping.PingManager.getInstanceFor((XMPPConnection) f.get(XmppConnectionManager.getInstance())).pingMyServer(false)) {
                throw new AssertionError("prosody did not answer the app's ping");
            }
        } catch (ReflectiveOperationException | org.jivesoftware.smack.SmackException.NotConnectedException e) {
            throw new AssertionError(e);
        }
    }

    /** A backend user's state as GET /stub/user gives it (id, jid, ofKey, friends, rooms...). */
    public static JsonObject user(String name) {
        try (java.io.InputStream in = new java.net.URL("http://localhost/stub/user?name="
                + java.net.URLEncoder.encode(name, "UTF-8")).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The position of the first row of list whose view shows text, or -1. */
    public static int rowOf(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the row of list whose view shows text (as a user taps it). */
    public static void clickItem(AbsListView list, String text) {
        int i = rowOf(list, text);
        if (i < 0) {
            throw new AssertionError("no row shows " + text);
        }
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /**
     * Runs the main looper until the app started its next screen by class (a reply may come first,
     * implicit intents are skipped); returns it, built and resumed (follow).
     */
    public static Activity next() {
        awaitStarted(30000);
        return follow();
    }

    /** Runs the main looper until the app started a screen by class (implicit intents are skipped), up to ms. */
    private static void awaitStarted(long ms) {
        idleUntil(() -> {
            Intent n;
            while ((n = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null && n.getComponent() == null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return n != null;
        }, ms);
    }

    /** The next activity started (follow, without waiting), which must be of the given class. */
    public static <T extends Activity> T next(Class<T> type) {
        Activity next = follow();
        if (!type.isInstance(next)) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        return type.cast(next);
    }

    /** Presses the positive button of the dialog on top (a MaterialDialog). */
    public static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one request as the app's own network layer does (with its session) and waits for the
     * reply: the set-up a test needs from another area (a user to shield, a new account...).
     */
    public static ApiResponse api(String code, JsonObject attrs) {
        return api(code, attrs, null);
    }

    /** As api(code, attrs), with the request's domains. */
    public static ApiResponse api(String code, JsonObject attrs, JsonObject domains) {
        final ApiResponse[] reply = new ApiResponse[1];
        new RequestHelper(RuntimeEnvironment.getApplication(), message -> reply[0] = message.response)
                .sendRequest(0, null, ResponseParser.buildRequest(code, 1, attrs, domains));
        idleUntil(() -> reply[0] != null, 30000);
        return reply[0];
    }

    /** A JSON object of the key, value pairs kv (a request's attrs). */
    public static JsonObject attrs(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A new account (001005, its SMS code, 001008, nickname 001009) logged in through the login screen; its phone. */
    public static String newUser(String nickname) {
        return newUser(nickname, null);
    }

    /**
     * As newUser(nickname), and with headIcon an avatar (002010) and the area 海淀区 (002011) before
     * the login: a complete profile.
     */
    public static String newUser(String nickname, String headIcon) {
        ensureStarted();
        String phone;
        do {
            phone = "137" + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
        } while (user(phone).has("id"));
        final String p = phone;
        api("001005", attrs("mobilePhone", phone, "type", "0"));
        idleUntil(() -> sms(p).has("code"), 30000);
        ApiResponse r = api("001008", attrs("mobilePhone", phone, "verificationCode",
                sms(phone).get("code").getAsString(), "loginPwd", "123456"));
        if (r.code != 0) {
            throw new AssertionError("register " + phone + ": " + r.msg);
        }
        api("001009", attrs("nickName", nickname));
        if (headIcon != null) {
            api("002010", attrs("headIcon", headIcon, "mainUrl", headIcon));
            api("002011", attrs("fieldName", "areaId", "areaId", "110108"));
        }
        login(phone, "123456");
        return phone;
    }

    /** What the SMS gateway stand-in last "sent" to phone (GET /stub/sms: its "code"). */
    private static JsonObject sms(String phone) {
        try (java.io.InputStream in = new java.net.URL("http://localhost/stub/sms?phone=" + phone).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Another user's own XMPP client (Smack, as the app has it) logged in to prosody with resource
     * "peer": the other side of a chat. It keeps every message stanza it receives (as XML) and
     * sends the app's wire format (im/message/nxin/NxinMessage).
     */
    public static final class Peer implements AutoCloseable {
        public final String jid;
        public final List<String> received = new CopyOnWriteArrayList<>();
        private final XMPPTCPConnection connection;

        public Peer(String login) throws Exception {
            ensureStarted();
            // the app's parser of its wire format, as its IM registers it (a Peer may come first)
            org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("nxin", "www.nxin.com",
                    new com.dorravex.OAConnect.im.message.nxin.NxinExtensionProvider());
            JsonObject u = user(login);
            jid = u.get("jid").getAsString();
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(jid.substring(0, jid.indexOf('@')), u.get("ofKey").getAsString())
                    .setServiceName(jid.substring(jid.indexOf('@') + 1)).setHost(jid.substring(jid.indexOf('@') + 1))
                    .setPort(5222).setResource("peer").setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            connection.addSyncStanzaListener(stanza -> received.add(stanza.toXML().toString()), new StanzaTypeFilter(Message.class));
            connection.connect().login();
        }

        /** Runs the main looper (liveUntil) until a received stanza contains every part; returns it. */
        public String await(long timeoutMillis, String... parts) {
            String[] hit = new String[1];
            liveUntil(() -> {
                for (String x : received) {
                    if (java.util.Arrays.stream(parts).allMatch(x::contains)) {
                        hit[0] = x;
                        return true;
                    }
                }
                return false;
            }, timeoutMillis);
            return hit[0];
        }

        /** Sends a chat message to jid: body style (1 chat...) and the m element's attributes. */
        public String send(String to, int bodyStyle, String... attrs) throws Exception {
            StringBuilder m = new StringBuilder("<nxin xmlns='www.nxin.com'><m");
            for (int i = 0; i + 1 < attrs.length; i += 2) {
                m.append(' ').append(attrs[i]).append("='").append(attrs[i + 1].replace("&", "&amp;").replace("'", "&apos;")
                        .replace("<", "&lt;")).append('\'');
            }
            String xml = m.append("/></nxin>").toString();
            Message msg = new Message(to, Message.Type.chat);
            msg.setBody(String.valueOf(bodyStyle));
            msg.addExtension(new ExtensionElement() {
                public String getElementName() {
                    return "nxin";
                }

                public String getNamespace() {
                    return "www.nxin.com";
                }

                public CharSequence toXML() {
                    return xml;
                }
            });
            connection.sendStanza(msg);
            return msg.getStanzaId();
        }

        @Override
        public void close() {
            connection.disconnect();
        }
    }

    /** Base64 of a text's UTF-8 bytes, as the app's messages carry their text attributes. */
    public static String b64(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
