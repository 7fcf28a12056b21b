package com.dorravex.OAConnect.jobs.services;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dorravex.OAConnect.support.StandIns;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What a user of the services area does on its screens (this package's tests only). */
final class Steps {

    private Steps() {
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

    /** Lets millis of time pass on the main looper. */
    static void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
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
    static void click(Activity a, String text) {
        View v = text(a, text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** A tap on the row of an adapter view that shows text. */
    static void clickRow(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (StandIns.find(row, text) != null) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger tap on the map at a place. */
    static void tapMap(MapView map, LatLng at) {
        Point p = map.getMap().getProjection().toScreenLocation(at);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
    }

    /** A finger drag of the map that brings at under the map's centre (the pin of a position picker). */
    static void dragMapTo(MapView map, LatLng at) {
        com.amap.api.maps.model.CameraPosition c = map.getMap().getCameraPosition();
        double size = 256.0 * Math.pow(2, c.zoom);
        float dx = (float) ((at.longitude - c.target.longitude) / 360.0 * size);
        float dy = (float) ((mercator(at.latitude) - mercator(c.target.latitude)) * size);
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + dx, cy + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, cx + dx + 80, cy + dy + 80, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, cx, cy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    private static double mercator(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** The next intent the app started (by class or not), or null. */
    static Intent nextIntent() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The popup window shown last. */
    static android.widget.PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Hands a finished child's result back to the activity that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click on the entry of the dialog shown last that shows text. */
    static void clickDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = StandIns.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no dialog entry " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The outside app (camera, system crop) the activity started for a result: it writes a photo
     * to the file the app named in the "output" extra and answers RESULT_OK.
     */
    static void outsideAppAnswers(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("no activity started for a result");
        }
        android.net.Uri out = started.intent.getParcelableExtra("output");
        if (out != null) {
            writePhoto(new File(out.getPath()));
        }
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small JPEG photo at file. */
    static File writePhoto(File file) {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x60);
            }
        }
        try {
            file.getParentFile().mkdirs();
            javax.imageio.ImageIO.write(img, "jpg", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** A web page of the app: Services tab > 养殖服务 map > its left guide icon (WebViewActivity). */
    static com.dorravex.OAConnect.ui.WebViewActivity webPage() {
        com.dorravex.OAConnect.ui.server.map.MainServerMapActivity map = ServiceMapJobsTest.openMap("养殖服务");
        map.findViewById(com.dorravex.OAConnect.R.id.map_left_float_iv).performClick();
        return StandIns.next(com.dorravex.OAConnect.ui.WebViewActivity.class);
    }

    /** The page's WebView. */
    static android.webkit.WebView webView(Activity web) {
        return (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(com.dorravex.OAConnect.R.id.webview)).getChildAt(0);
    }

    /** The page calls its JS bridge: oatongJSBridge.invoke(request). */
    static void js(Activity web, String request) {
        ((com.dorravex.OAConnect.webbrowse.WebJsInvoker) shadowOf(webView(web)).getJavascriptInterface(
                com.dorravex.OAConnect.webbrowse.callbacks.WebViewConfigurator.JS_BRIDGE_NAME)).invoke(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media scanner: scans the file and leaves its file:// Uri as it is. */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            return new android.os.Bundle();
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
