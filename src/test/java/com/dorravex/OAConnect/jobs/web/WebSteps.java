package com.dorravex.OAConnect.jobs.web;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.qrcode.activity.CaptureActivity;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.webbrowse.WebJsInvoker;
import com.dorravex.OAConnect.webbrowse.callbacks.WebViewConfigurator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user and a web page do with WebViewActivity (this package's tests only). */
final class WebSteps {

    private WebSteps() {
    }

    /** Home tab news card > 更多 > the first article (https://m.platform.example/news/N, from 2). */
    static WebViewActivity article(Activity main) {
        StandIns.idleUntil(() -> main.findViewById(R.id.zlw_more_layout) != null, 30000);
        main.findViewById(R.id.zlw_more_layout).performClick();
        Activity news = StandIns.follow();
        ListView list = news.findViewById(R.id.listview);
        StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30000);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return (WebViewActivity) StandIns.follow();
    }

    /** The WebView the screen shows (a new one per load). */
    static WebView view(Activity web) {
        return (WebView) ((ViewGroup) web.findViewById(R.id.webview)).getChildAt(0);
    }

    /** The page calls window.oatongJSBridge.invoke(request) (the object the screen registered). */
    static WebJsInvoker bridge(Activity web) {
        return (WebJsInvoker) shadowOf(view(web)).getJavascriptInterface(WebViewConfigurator.JS_BRIDGE_NAME);
    }

    static void calls(Activity web, Object... kv) {
        bridge(web).invoke(obj(kv).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last URL the WebView loaded. */
    static String loaded(Activity web) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view(web)).getLastLoadedUrl();
    }

    /** The page's callback znt.fn.NAME('json') the app ran last, as JSON; fails if it is another. */
    static JsonObject reply(Activity web, String name) {
        String url = loaded(web);
        String head = "javascript:znt.fn." + name + "('";
        if (url == null || !url.startsWith(head)) {
            throw new AssertionError("no reply to " + name + ": " + url);
        }
        return new JsonParser().parse(url.substring(head.length(), url.length() - 2)).getAsJsonObject();
    }

    /** Waits until the page got a callback named name. */
    static JsonObject awaitReply(Activity web, String name, long ms) {
        StandIns.idleUntil(() -> String.valueOf(shadowOf(view(web)).getLastLoadedUrl()).startsWith("javascript:znt.fn." + name + "("), ms);
        return reply(web, name);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    /** A click on the entry showing text in the dialog on top (a list row as a list's tap). */
    static void clickDialog(String text) {
        until(() -> ShadowDialog.getLatestDialog() != null
                && StandIns.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 10000);
        View v = StandIns.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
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

    static void until(BooleanSupplier done, long ms) {
        StandIns.idleUntil(done, ms);
    }

    /** A click on the clickable view that shows text under root. */
    static void tap(View root, String text) {
        View v = StandIns.find(root, text);
        if (v == null) {
            throw new AssertionError("no " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast showing text was shown. */
    static void toast(String text) {
        until(() -> ShadowToast.showedToast(text), 30000);
    }

    /** Waits for the next activity the app starts (by class or not) whose intent matches. */
    static Intent started(java.util.function.Predicate<Intent> match) {
        Intent[] hit = new Intent[1];
        until(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (match.test(i)) {
                    hit[0] = i;
                    return true;
                }
            }
            return false;
        }, 30000);
        return hit[0];
    }

    /** The started intent for the activity class, built and resumed as the system would. */
    static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The user allowed the camera, storage, microphone and location when asked; the device has its
     * media scanner (a camera intent's file:// output is handed to it).
     */
    static void grant() {
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** The avatar of the tests' new users (StandIns.newUser: a complete profile). */
    static final String AVATAR = "https://static.example/seed/avatar4.png";

    /** A small JPEG photo at file (what a camera or the gallery hands over). */
    static File photo(File file) {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x60);
            }
        }
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(img, "jpg", file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * The camera's preview frame (YUV 420, luminance first) of the size the camera reports, with
     * a QR code of text in its middle: what the scanner's camera delivers.
     */
    static byte[] qrFrame(String text, int width, int height) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
            byte[] frame = new byte[width * height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 0xff);
            int ox = (width - 300) / 2, oy = (height - 300) / 2;
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (m.get(x, y)) {
                        frame[(oy + y) * width + ox + x] = 0;
                    }
                }
            }
            return frame;
        } catch (com.google.zxing.WriterException e) {
            throw new AssertionError(e);
        }
    }

    /** The scanner's surface comes up, its camera sees a QR code of text, and the scanner leaves. */
    static void scan(CaptureActivity scanner, String text) {
        see(scanner, text);
        until(scanner::isFinishing, 30000);
    }

    /** As scan, for text the scanner only shows (in a dialog). */
    static void scanShown(CaptureActivity scanner, String text) {
        see(scanner, text);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StandIns.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 30000);
    }

    private static void see(CaptureActivity scanner, String text) {
        SurfaceView preview = scanner.findViewById(R.id.sv_capture_preview);
        scanner.surfaceCreated(preview.getHolder());
        android.hardware.Camera camera = android.hardware.Camera.open();
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        scanner.onPreviewFrame(qrFrame(text, size.width, size.height), camera);
    }

    /** An event recorder on the app's EventBus. */
    public static final class Events {
        final java.util.List<Object> seen = new java.util.concurrent.CopyOnWriteArrayList<>();

        Events() {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }

        public void onEvent(Object event) {
            seen.add(event);
        }

        <T> T last(Class<T> type) {
            for (int i = seen.size() - 1; i >= 0; i--) {
                if (type.isInstance(seen.get(i))) {
                    return type.cast(seen.get(i));
                }
            }
            return null;
        }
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
