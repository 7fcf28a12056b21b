package com.dorravex.OAConnect.jobs.chat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.support.StandIns.Peer;
import com.dorravex.OAConnect.ui.im.ChatActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the chat jobs' tests share: the way to a chat, a user's own steps. */
final class ChatJobs {

    private ChatJobs() {
    }

    /** Logs 13800000001 (张三) in, starts the app and its IM; the Messages tab is shown. */
    static Activity startAsZhangsan() {
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        StandIns.startIm();
        main.findViewById(R.id.rl1).performClick();
        StandIns.idleUntil(() -> main.findViewById(R.id.bar_main_chatmsglist_btn1) != null, 5000);
        return main;
    }

    /** From the Messages tab: contacts button > the friend's row > profile > "send message". */
    static ChatActivity openChat(Activity main, String friend) {
        main.findViewById(R.id.bar_main_chatmsglist_btn1).performClick();
        Activity contacts = StandIns.follow();
        StandIns.clickItem((ListView) contacts.findViewById(R.id.lv_contacts), friend);
        Activity info = StandIns.follow();
        info.findViewById(R.id.contacts_user_info_sendmsg).performClick();
        return (ChatActivity) StandIns.follow();
    }

    /** The user grants the app the device permissions it asks for (camera, mic, storage, location). */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The device's media scanner as the camera hand-off needs it: Intent turns a file:// output
     * into a content Uri through MediaStore's provider (here one that names the file).
     */
    static void mediaScanner() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file").buildUpon()
                    .appendQueryParameter("path", arg).build());
            return scanned;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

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

    /** The camera app the chat started: writes its shot to the intent's output file and returns OK. */
    static void takePhoto(Activity activity, byte[] shot) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getQueryParameter("path")).toPath(), shot);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** A private field's value: where a device stand-in (camera, microphone) reads the app's setting. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The result child finished with handed back to parent, which started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks the nearest clickable view holding the text (a row of a dialog's list, a button). */
    static void click(View root, String text) {
        StandIns.idleUntil(() -> StandIns.find(root, text) != null, 15000);
        View v = StandIns.find(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the item showing text in the dialog on top. */
    static void clickInDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Opens the toolbox's "more" panel and clicks its button (layout1..layout6). */
    static void toolbox(Activity chat, int button) {
        chat.findViewById(R.id.btnChatRight).performClick();
        chat.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value of an attribute of the m element of a received stanza, Base64-decoded. */
    static String attr(String stanza, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=['\"]([^'\"]*)['\"]").matcher(stanza);
        return m.find() ? new String(Base64.getMimeDecoder().decode(m.group(1)), StandardCharsets.UTF_8) : null;
    }

    /** What a stand-in host serves at url (a stored upload). */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The peer sends 张三 a chat message (the m element's attributes); once the app stored it, the
     * Messages tab's row for the peer opens the chat. Returns the chat.
     */
    static ChatActivity receiveAndOpen(Activity main, Peer peer, String peerName, String... attrs) throws Exception {
        String id = peer.send(StandIns.user("13800000001").get("jid").getAsString(), 1, attrs);
        StandIns.liveUntil(() -> ChatMessageTable.getInstance().getByMsgId(id) != null, 15000);
        ListView rows = main.findViewById(R.id.lsvchatMessageListViewMainV2);
        StandIns.liveUntil(() -> StandIns.rowOf(rows, peerName) >= 0, 15000);
        StandIns.clickItem(rows, peerName);
        return (ChatActivity) StandIns.follow();
    }

    /** The row of a list (its item view) that holds the view v. */
    static View row(View v) {
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The Messages tab's "+" menu, then its item showing text; returns the screen it opened. */
    static Activity plusMenu(Activity main, String text) {
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(pop.getContentView(), text);
        return StandIns.follow();
    }

    /** Ticks the check box (checkBox, an id) of the row of list that shows text. */
    static void tick(AbsListView list, String text, int checkBox) {
        int i = StandIns.rowOf(list, text);
        if (i < 0) {
            throw new AssertionError("no row shows " + text);
        }
        list.getAdapter().getView(i, null, list).findViewById(checkBox).performClick();
    }

    /** The chat's list shows text (idles until it does). */
    static View awaitShown(Activity chat, String text) {
        StandIns.liveUntil(() -> StandIns.find(chat.findViewById(R.id.chat_list), text) != null, 15000);
        return StandIns.find(chat.findViewById(R.id.chat_list), text);
    }
}
