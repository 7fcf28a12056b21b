package com.dorravex.OAConnect.jobs.organize;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.organize.MyOrganizationActivity;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What a user of the organisations and notes area does on its screens (this package's tests only). */
final class Org {

    private Org() {
    }

    /**
     * The user allowed location, camera, storage and phone state when the system asked; the
     * device has its media scanner (an image capture's file:// output is handed to it).
     */
    static void grantPermissions() {
        org.robolectric.Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
    }

    /** Lets time pass on the main looper (delayed posts run) until done holds. */
    static void until(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text on the activity's screen, waited for. */
    static TextView text(Activity a, String text) {
        until(() -> StandIns.find(a.getWindow().getDecorView(), text) != null, 20000);
        return StandIns.find(a.getWindow().getDecorView(), text);
    }

    /** A click on the clickable view that shows text (or holds the text view). */
    static void click(View root, String text) {
        View v = StandIns.find(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view of an adapter view that shows text, bound as the list binds it. */
    static View row(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (StandIns.find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** A tap on the row of an adapter view that shows text. */
    static void clickRow(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (StandIns.find(row, text) != null) {
                list.performItemClick(row, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Hands a finished child's result back to the activity that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root view of the dialog shown last. */
    static View dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Me tab > 我的组织, its list loaded (103019). */
    static MyOrganizationActivity myOrganizations(String expect) {
        Activity main = StandIns.startApp();
        main.findViewById(R.id.rl4).performClick();
        until(() -> main.findViewById(R.id.me_organization_layout) != null, 20000);
        main.findViewById(R.id.me_organization_layout).performClick();
        MyOrganizationActivity my = StandIns.next(MyOrganizationActivity.class);
        if (expect != null) {
            until(() -> row(my.findViewById(R.id.lv_organization), expect) != null, 20000);
        }
        return my;
    }

    /**
     * An organisation the logged-in user created (103009, industry 养殖) with members typed in
     * as name, phone pairs (accounts are opened for new phones); returns its oid.
     */
    static String createOrg(String title, String... namePhone) {
        com.google.gson.JsonArray people = new com.google.gson.JsonArray();
        for (int i = 0; i < namePhone.length; i += 2) {
            people.add(StandIns.attrs("name", namePhone[i], "phone", namePhone[i + 1]));
        }
        JsonObject users = new JsonObject(), created = new JsonObject();
        users.addProperty("type", "user");
        users.add("data", new com.google.gson.JsonArray());
        created.addProperty("type", "createUser");
        created.add("data", people);
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        members.add(users);
        members.add(created);
        JsonObject a = StandIns.attrs("title", title, "headIcon", "", "industry", "1", "province", "北京市", "city", "北京市", "country", "海淀区");
        a.add("members", members);
        ApiResponse r = StandIns.api("103009", a);
        if (r.code != 0) {
            throw new AssertionError("103009: " + r.msg);
        }
        return r.attrs.get("oid").getAsString();
    }

    /** A phone number no account has yet. */
    static String freshPhone() {
        String phone;
        do {
            phone = "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
        } while (StandIns.user(phone).has("id"));
        return phone;
    }

    /** A name nobody used yet (3-20 characters). */
    static String freshName(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1000000, 36);
    }

    /** My organisation > unfold the row of title > 成员 (or 客户). */
    static View openRowLink(MyOrganizationActivity my, String title, int linkId) {
        View row = row(my.findViewById(R.id.lv_organization), title);
        row.findViewById(R.id.rl_pull_down).performClick();
        row.findViewById(linkId).performClick();
        return row;
    }

    /**
     * The outside app (camera) the activity started for a result: it writes a photo to the file
     * the app named in the "output" extra and answers RESULT_OK.
     */
    static void cameraAnswers(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("no activity started for a result");
        }
        android.net.Uri out = started.intent.getParcelableExtra("output");
        java.io.File file = new java.io.File(out.getPath());
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x60);
            }
        }
        try {
            file.getParentFile().mkdirs();
            javax.imageio.ImageIO.write(img, "jpg", file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 张三's (13800000001) way to a client company's window: My organisation > 丰收农业合作社 >
     * Clients > 绿源养殖场 (its home page as a client sees it) > the window item shown as item.
     */
    static void clientWindow(String item) {
        MyOrganizationActivity my = myOrganizations("丰收农业合作社");
        openRowLink(my, "丰收农业合作社", R.id.rl_clients_list);
        Activity clients = StandIns.follow();
        android.widget.ListView list = clients.findViewById(R.id.client_listview);
        until(() -> row(list, "绿源养殖场") != null, 20000);
        clickRow(list, "绿源养殖场");
        Activity home = StandIns.follow();
        android.widget.GridView window = home.findViewById(R.id.gv_company_enterprise_window);
        until(() -> window.getAdapter() != null && row(window, item) != null, 20000);
        clickRow(window, item);
    }

    /** The device's media scanner: scans the file and leaves its file:// Uri as it is. */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
