package com.dorravex.OAConnect.jobs.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.AdapterView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.webbrowse.WebJsInvoker;
import com.dorravex.OAConnect.webbrowse.callbacks.WebViewConfigurator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

/** The media jobs' own small helpers: reaching screens as a user does, and other users' doings. */
final class MediaJobs {

    private MediaJobs() {
    }

    /** Clicks the nearest clickable view holding the text (the row or button showing it). */
    static void click(View root, String text) {
        StandIns.idleUntil(() -> StandIns.find(root, text) != null, 30000);
        View v = StandIns.find(root, text);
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

    /** The position of the list's row showing text (built from the adapter, on screen or not), or -1. */
    static int rowOf(AdapterView<?> list, String text) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StandIns.find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the list's row showing text and taps it (long: presses it long). */
    static void tapRow(AdapterView<?> list, String text, boolean longPress) {
        StandIns.idleUntil(() -> rowOf(list, text) >= 0, 30000);
        int i = rowOf(list, text);
        View row = list.getAdapter().getView(i, null, list);
        if (longPress) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getItemIdAtPosition(i));
        } else {
            list.performItemClick(row, i, list.getItemIdAtPosition(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Me tab's row (a FragmentMe view id) clicked; returns the screen it opened. */
    static Activity meRow(Activity main, int rowId) {
        main.findViewById(R.id.rl4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(rowId).performClick();
        return StandIns.follow();
    }

    /** Home tab news card > 更多 > the first article: the WebViewActivity showing it. */
    static Activity articlePage(Activity main) {
        StandIns.idleUntil(() -> main.findViewById(R.id.zlw_more_layout) != null, 30000);
        main.findViewById(R.id.zlw_more_layout).performClick();
        Activity news = StandIns.follow();
        ListView list = news.findViewById(R.id.listview);
        StandIns.idleUntil(() -> list.getAdapter().getCount() > 0, 30000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return StandIns.follow();
    }

    /** The page shown in a WebViewActivity calls the app's JS bridge (WebJsInvoker.invoke) with request. */
    static void pageCalls(Activity web, String request) {
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webview)).getChildAt(0);
        ((WebJsInvoker) shadowOf(view).getJavascriptInterface(WebViewConfigurator.JS_BRIDGE_NAME)).invoke(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Another user of the backend stand-in, registered afresh with its own phone number (001005,
     * 001008) and a nickname, acting through the backend's requests.
     */
    static final class Peer {
        final String phone = "139" + (10000000 + new Random().nextInt(89999999));
        final String password = "123456";
        String token;
        String id;

        /** The app's own logged-in user, acting through the backend with the app's session. */
        static Peer app() {
            Peer p = new Peer();
            p.token = com.dorravex.OAConnect.manager.dao.LoginConfigStore.load().getSessionId();
            p.id = com.dorravex.OAConnect.manager.dao.LoginConfigStore.load().getArchiveId();
            return p;
        }

        /** Saves an item to this user's collection (026001): its origin's name, collectType and data; returns the collectID. */
        String collect(String originName, int collectType, JsonObject data) {
            String id = "c" + System.nanoTime();
            JsonObject item = attrs("collectID", id, "collectType", collectType, "originId", this.id, "originName", originName,
                    "originImg", "", "datetime", System.currentTimeMillis(), "data", data);
            JsonArray list = new JsonArray();
            list.add(item);
            call("026001", null, attrs("collect", list));
            return id;
        }

        /** Publishes this user's vet service (上门诊疗 80 元/次) at lat, lng (030002); returns its sid. */
        String service(double lat, double lng) {
            JsonArray items = new JsonArray();
            items.add(attrs("id", "201", "price", "80"));
            return call("030002", attrs("contact", "联系人", "phoneno", phone, "area", "110105", "address", "北京市朝阳区",
                    "longitude", lng, "latitude", lat, "province", "北京市", "city", "北京市", "district", "朝阳区", "desc", "测试用兽医服务"),
                    attrs("service", items, "imgList", new JsonArray())).get("sid").getAsString();
        }

        /** Appraises service sid (050001) with 5 stars; returns the commentId. */
        String appraise(String sid, String content) {
            return call("050001", attrs("belong", 1, "belongId", sid, "score", 5, "content", content, "imgList", new JsonArray()), null)
                    .getAsJsonObject("domains").getAsJsonObject("info").get("commentId").getAsString();
        }

        static Peer register(String nickName) {
            StandIns.ensureStarted();
            Peer p = new Peer();
            p.call("001005", attrs("mobilePhone", p.phone, "type", "0"), null);
            String code = new JsonParser().parse(get("http://localhost/stub/sms?phone=" + p.phone)).getAsJsonObject().get("code").getAsString();
            JsonObject reply = p.call("001008", attrs("mobilePhone", p.phone, "verificationCode", code, "loginPwd", p.password), null);
            p.token = reply.get("TOKENID").getAsString();
            p.id = reply.get("archiveId").getAsString();
            p.call("001009", attrs("nickName", nickName), null);
            return p;
        }

        /** Uploads a file to the upload server (phoneUploadV2) as this user; returns its URL. */
        String upload(String name, byte[] data) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://upload.platform.example/phoneUploadV2?tokenId=" + token).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=jcbpart");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(("--jcbpart\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                            + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(data);
                    out.write("\r\n--jcbpart--\r\n".getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = c.getInputStream()) {
                    return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                            .getAsJsonObject("d").getAsJsonObject("attrs").get("filepath").getAsString();
                }
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }

        /** Sends one request; returns the reply's attrs (domains under "domains"), failing on an error reply. */
        JsonObject call(String code, JsonObject attrs, JsonObject domains) {
            JsonObject req = new JsonObject();
            req.addProperty("r", code);
            req.addProperty("v", 1);
            JsonObject d = new JsonObject();
            d.add("attrs", attrs == null ? new JsonObject() : attrs);
            d.add("domains", domains == null ? new JsonObject() : domains);
            req.add("d", d);
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("https://chat.platform.example/zntServices.action").openConnection();
                c.setDoOutput(true);
                if (token != null) {
                    c.setRequestProperty("Cookie", "JSESSIONID=" + token);
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(Base64.getEncoder().encode(req.toString().getBytes(StandardCharsets.UTF_8)));
                }
                String text;
                try (InputStream in = c.getInputStream()) {
                    text = new String(Base64.getMimeDecoder().decode(in.readAllBytes()), StandardCharsets.UTF_8);
                }
                JsonObject reply = new JsonParser().parse(text).getAsJsonObject();
                if (reply.get("r").getAsInt() != 0) {
                    throw new AssertionError(code + ": " + reply);
                }
                JsonObject rd = reply.getAsJsonObject("d");
                JsonObject out = rd != null && rd.has("attrs") ? rd.getAsJsonObject("attrs") : new JsonObject();
                out.add("domains", rd != null && rd.has("domains") ? rd.get("domains") : new JsonObject());
                return out;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    static JsonObject attrs(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof com.google.gson.JsonElement) {
                o.add((String) kv[i], (com.google.gson.JsonElement) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
            }
        }
        return o;
    }

    /** The stand-in's view of a user (GET /stub/user): id, jid, nickName, friends... */
    static JsonObject user(String name) {
        StandIns.ensureStarted();
        return new JsonParser().parse(get("http://localhost/stub/user?name=" + name)).getAsJsonObject();
    }

    static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
