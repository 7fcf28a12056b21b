/*
 * Checks appraisals of a service and the photo picking in the appraisal form, against a live
 * backend reached through MediaJobs peers. Each test makes a fresh Provider, which registers an
 * owner, publishes a service and has other new users appraise it. The tests then reach that
 * service either on the map or through the owner's Me tab, and open the form or the full list. The
 * helpers cover the app's slow paths: until() drives the map's delayed loads, the Gallery provider
 * serves MediaStore queries with generated images, followParceled() passes an intent through a
 * Parcel, and row()/dump()/findEdit() search the view tree. Results are checked both on screen and
 * through Provider.appraisals().
 */
package com.dorravex.OAConnect.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.appraise.AppraiseActivity;
import com.dorravex.OAConnect.ui.appraise.AppraiseAllActivity;
import com.dorravex.OAConnect.ui.appraise.AppraiseDetailsActivity;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.ui.image.ShowChooseImageActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.server.ServiceDetailsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs C35-C40 and C51: appraisals of a service, and picking photos for one. */
@RunWith(RobolectricTestRunner.class)
public class AppraiseJobsTest {

    /** A provider (fresh user) with a vet service near the user's place, appraised by `others` fresh users. */
    static final class Provider {
        /**
         * owner publishes the service and answers backend calls; nick is its display name and sid
         * the service id that appraisals point to.
         */
        final MediaJobs.Peer owner;
        final String nick;
        final String sid;

        Provider(int others) {
            // The nanoTime suffix (0 to 99999) keeps each run's provider name distinct, so map
            // markers and list rows from earlier runs do not match.
            nick = "兽医" + System.nanoTime() % 100000;
            owner = MediaJobs.Peer.register(nick);
            // Both coordinates get the same shift of nanoTime % 400 divided by 10000, so 0 to
            // 0.0399. For example, 250 gives 0.025, placing the service at 39.955, 116.455.
            double spread = (System.nanoTime() % 400) / 10000.0;
            sid = owner.service(39.93 + spread, 116.43 + spread);
            // Appraisers are registered and appraise in index order, so "第0位" is the oldest. The
            // list returned by appraisals() puts it last: index 3 when there are four.
            for (int i = 0; i < others; i++) {
                MediaJobs.Peer.register("评价者" + i).appraise(sid, "服务很好，第" + i + "位顾客的评价");
            }
        }

        JsonObject appraisals() {
            // Fetches appraisals of service sid through call 050004 and returns its domains
            // object. The tests read the list array of that object, newest first.
            return owner.call("050004", MediaJobs.attrs("belong", 1, "belongId", sid, "refreshType", 1), null).getAsJsonObject("domains");
        }
    }

    /** Lets time pass on the main looper (the map's delayed loads run) until done holds. */
    static void until(BooleanSupplier done) {
        // The deadline is real time, 30 s. Each round advances the main looper by 100 ms of
        // virtual time, so delayed map loads run. The 15 ms sleep lets background threads deliver
        // their results.
        long end = System.currentTimeMillis() + 30000;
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

    static Marker marker(MapView map, String title) {
        // Only markers the map reports as on screen are searched. The first with a matching title
        // wins, and null means none is shown yet.
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /** Services tab > 养殖服务 > the provider's marker > its card's 上门诊疗: the service's details. */
    static ServiceDetailsActivity serviceOnMap(String nick) {
        // CAMERA is granted here as well as the location set, as the form reached later offers the
        // camera among its photo sources.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity main = StandIns.startApp();
        main.findViewById(R.id.rl5).performClick();
        MediaJobs.click(main.getWindow().getDecorView(), "养殖服务");
        Activity map = StandIns.follow();
        MapView mapView = map.findViewById(R.id.map);
        until(() -> marker(mapView, nick) != null);
        // The marker's map position is projected to screen pixels, and a down and an up 50 ms
        // apart, 5 px above that point, make a tap on it.
        Point p = mapView.getMap().getProjection().toScreenLocation(marker(mapView, nick).getPosition());
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        // The bottom card fills only after the marker tap, so the wait requires the provider's
        // name inside server_bottom before its top layout is clicked.
        until(() -> StandIns.find(map.findViewById(R.id.server_bottom), nick) != null);
        map.findViewById(R.id.zntserver_map_bottom_top_layout).performClick();
        ServiceDetailsActivity details = (ServiceDetailsActivity) StandIns.follow();
        // The details load their data asynchronously, so the screen counts as ready once its
        // nickname matches.
        until(() -> nick.contentEquals(((android.widget.TextView) details.findViewById(R.id.tv_service_details_nickname)).getText()));
        return details;
    }

    /** Me tab > 我的服务 (the provider logged in): his own service's details. */
    static ServiceDetailsActivity myService(Provider provider) {
        // The owner is logged in so that the Me tab's service row opens his own service; the wait
        // ends when its appraisal section is shown.
        StandIns.login(provider.owner.phone, provider.owner.password);
        ServiceDetailsActivity details = (ServiceDetailsActivity) MediaJobs.meRow(StandIns.startApp(), R.id.me_fw_layout);
        StandIns.idleUntil(() -> details.findViewById(R.id.ll_service_details_appraise_layout).isShown(), 30000);
        return details;
    }

    /** The details' 查看全部评价: all appraisals, once listed. */
    static AppraiseAllActivity all(ServiceDetailsActivity details) {
        StandIns.idleUntil(() -> details.findViewById(R.id.tv_appraise_more).isShown(), 30000);
        details.findViewById(R.id.tv_appraise_more).performClick();
        AppraiseAllActivity all = (AppraiseAllActivity) StandIns.follow();
        ListView list = all.findViewById(R.id.lv_appraise_all);
        // The adapter count includes footer views (C36 subtracts them), so more than 1 is taken as
        // the list having loaded its rows.
        StandIns.idleUntil(() -> list.getAdapter().getCount() > 1, 30000);
        return all;
    }

    /** The on-screen row of the list showing text. */
    static View row(ListView list, String text) {
        StandIns.idleUntil(() -> StandIns.find(list, text) != null, 30000);
        View v = StandIns.find(list, text);
        // Climbs from the matching text view to the list's direct child, which is the whole row.
        // The wait before it makes sure the text is on screen.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The phone's gallery: a few photos, newest first, as MediaStore lists them. */
    public static class Gallery extends ContentProvider {
        /**
         * Three photos, listed with ids 1 to 3 in this order. pickPhotos waits for exactly this
         * many grid cells.
         */
        static final String[] NAMES = {"farm1.png", "farm2.png", "farm3.png"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The selection, arguments, projection and sort are ignored: every query returns the
            // same _ID and DATA rows.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            File dir = new File(getContext().getFilesDir(), "DCIM");
            dir.mkdirs();
            for (int i = 0; i < NAMES.length; i++) {
                File f = new File(dir, NAMES[i]);
                // Each image is written only when its file is missing, so repeated queries reuse
                // the files. A failed write fails the test through AssertionError.
                if (!f.exists()) {
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        out.write(ImageJobsTest.qrPng("相册里的第" + i + "张照片"));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
                // DATA holds the absolute path, and that is the path the picker hands back to the
                // form.
                c.addRow(new Object[]{i + 1, f.getAbsolutePath()});
            }
            return c;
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

    /**
     * The screen the app started, from its intent as a device hands it over (parcelled, so the
     * new screen's lists are its own copies, unlike Robolectric's shared extras).
     */
    static Activity followParceled() {
        // Idling first makes sure the start is queued. A null next intent would fail at
        // writeToParcel.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.os.Parcel p = android.os.Parcel.obtain();
        next.writeToParcel(p, 0);
        // The position is reset to 0 after writing, or the read would start at the end of the
        // data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        try {
            // The activity class is resolved from the copy's component name, and a missing class
            // fails the test.
            return Robolectric.buildActivity(Class.forName(copy.getComponent().getClassName()).asSubclass(Activity.class), copy).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** In the appraisal form: photo grid > 照片 > the gallery, the first n photos ticked > 完成. */
    static void pickPhotos(AppraiseActivity form, int n) {
        // Registering Gallery under MediaStore's authority sends the picker's MediaStore queries
        // to it instead of a real media database.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // the phone's storage is mounted (the gallery screen checks it)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        GridView grid = form.findViewById(R.id.gv_appraise_images);
        // The grid's last cell is the one that opens the photo-source dialog, hence position
        // getCount() - 1.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        MediaJobs.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "照片");
        // The request is peeked, not popped, before follow builds the picker, so its intent stays
        // available for handing the result back below.
        ShadowActivity.IntentForResult started = shadowOf(form).peekNextStartedActivityForResult();
        ChooseImageActivity gallery = (ChooseImageActivity) StandIns.follow();
        GridView photos = gallery.findViewById(R.id.imageGrid);
        // n must not exceed the three gallery photos, or getChildAt returns null in the tick loop.
        StandIns.idleUntil(() -> photos.getAdapter() != null && photos.getChildCount() == Gallery.NAMES.length, 30000);
        for (int i = 0; i < n; i++) {
            photos.getChildAt(i).findViewById(R.id.id_item_image).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        gallery.findViewById(R.id.bar_btn).performClick();
        // Robolectric does not return results between built activities, so the picker's result
        // code and intent are handed to the form here as its onActivityResult.
        shadowOf(form).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the stars of a rating bar (4 of 5). */
    static void rate(View bar) {
        long t = SystemClock.uptimeMillis();
        // A tap 75% across the bar is 3.75 stars on a 5-star bar. C35 expects the stored score to
        // be 4.0, so the bar rounds it to the 4th star.
        float x = bar.getWidth() * 0.75f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void C35_appraisalWithStarsTextAndPhotosIsPublished() {
        Provider provider = new Provider(0);
        MediaJobs.Peer me = MediaJobs.Peer.register("顾客");
        StandIns.login(me.phone, me.password);
        ServiceDetailsActivity details = serviceOnMap(provider.nick);
        details.findViewById(R.id.ll_service_details_appraise).performClick();
        AppraiseActivity form = (AppraiseActivity) StandIns.follow();
        rate(form.findViewById(R.id.rb_appraise_star));
        ((EditText) form.findViewById(R.id.et_appraise_description)).setText("上门及时，处理得当，很专业");
        pickPhotos(form, 2);
        assertEquals(2, form.imagePaths.size());
        form.findViewById(R.id.bar_btn).performClick();
        StandIns.idleUntil(form::isFinishing, 30000);
        shadowOf(Looper.getMainLooper()).idle();
        StandIns.idleUntil(() -> StandIns.find(details.findViewById(R.id.ll_appraise_list), "上门及时，处理得当，很专业") != null, 30000);
        // Index 0 is the newest appraisal, which here is the only one.
        JsonObject mine = provider.appraisals().getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("上门及时，处理得当，很专业", mine.get("content").getAsString());
        assertEquals(me.id, mine.get("ownerId").getAsString());
        assertEquals(4.0, mine.get("score").getAsDouble(), 0.01);
        assertEquals(2, mine.getAsJsonArray("imgList").size());
        // The uploaded photos must come back as server URLs, not the local gallery paths.
        assertTrue(mine.getAsJsonArray("imgList").get(0).getAsJsonObject().get("big").getAsString().startsWith("http://upload.platform.example/"));
    }

    @Test
    public void C51_photosArePickedPreviewedAndOneRemoved() {
        Provider provider = new Provider(0);
        MediaJobs.Peer me = MediaJobs.Peer.register("挑照片");
        StandIns.login(me.phone, me.password);
        ServiceDetailsActivity details = serviceOnMap(provider.nick);
        details.findViewById(R.id.ll_service_details_appraise).performClick();
        AppraiseActivity form = (AppraiseActivity) StandIns.follow();
        pickPhotos(form, 3);
        assertEquals(3, form.imagePaths.size());
        String second = form.imagePaths.get(1);
        ((GridView) form.findViewById(R.id.gv_appraise_images)).performItemClick(null, 1, 1);
        // The preview is built from a parcelled intent, so it cannot change the form's list
        // through a shared object. The form's list must still shrink through the app's own route.
        ShowChooseImageActivity preview = (ShowChooseImageActivity) followParceled();
        assertEquals("2/3", ((android.widget.TextView) preview.findViewById(R.id.pageNumberTextView)).getText().toString());
        preview.findViewById(R.id.pageMenuView).performClick();
        MediaJobs.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertEquals(2, form.imagePaths.size());
        assertTrue(!form.imagePaths.contains(second));
        // After the delete two photos remain. Together with the grid's add cell, that makes three
        // grid cells.
        assertEquals(3, form.findViewById(R.id.gv_appraise_images) instanceof GridView
                ? ((GridView) form.findViewById(R.id.gv_appraise_images)).getAdapter().getCount() : -1);
    }

    @Test
    public void C36_allAppraisalsAreBrowsedAndOneOpened() {
        Provider provider = new Provider(4);
        AppraiseAllActivity all = all(myService(provider));
        ListView list = all.findViewById(R.id.lv_appraise_all);
        // Footers are subtracted, so exactly the four appraisals made by Provider are counted.
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
        // "第0位" was the first appraisal written, so it sits at index 3 of the newest-first list,
        // and the opened screen must carry that commentId.
        MediaJobs.tapRow(list, "服务很好，第0位顾客的评价", false);
        Activity one = StandIns.follow();
        assertTrue(one instanceof AppraiseDetailsActivity);
        assertEquals(provider.appraisals().getAsJsonArray("list").get(3).getAsJsonObject().get("commentId").getAsString(),
                one.getIntent().getStringExtra("commentId"));
    }

    @Test
    public void C37_appraisalIsLiked() {
        Provider provider = new Provider(4);
        AppraiseAllActivity all = all(myService(provider));
        ListView list = all.findViewById(R.id.lv_appraise_all);
        // "第3位" is the newest appraisal, so after the owner's like it is index 0 on the server,
        // and the row must list the owner's name.
        row(list, "服务很好，第3位顾客的评价").findViewById(R.id.cb_appraise_praise).performClick();
        StandIns.idleUntil(() -> StandIns.find(row(list, "服务很好，第3位顾客的评价"), provider.nick) != null, 30000);
        JsonObject liked = provider.appraisals().getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(1, liked.get("zanTotal").getAsInt());
        assertEquals(provider.owner.id, liked.getAsJsonArray("praise").get(0).getAsJsonObject().get("archiveId").getAsString());
    }

    /** One's own appraisal with a reply, liked: it shows liked (one's name is not listed on one's own). */
    @Test
    public void C37_ownAppraisalWithAReplyShowsLiked() {
        Provider provider = new Provider(3);
        MediaJobs.Peer me = MediaJobs.Peer.register("自己点赞");
        String mine = me.appraise(provider.sid, "我自己的评价，也点个赞");
        // The owner replies through call 050006 before the user logs in, so the own appraisal
        // already has a reply when the list loads.
        provider.owner.call("050006", MediaJobs.attrs("commentId", mine, "content", "谢谢评价"), null);
        StandIns.login(me.phone, me.password);
        ListView list = all(serviceOnMap(provider.nick)).findViewById(R.id.lv_appraise_all);
        row(list, "我自己的评价，也点个赞").findViewById(R.id.cb_appraise_praise).performClick();
        // The praise count must read "1". Per this test's doc, one's own name is not listed, so
        // the count is what shows the like.
        StandIns.idleUntil(() -> "1".contentEquals(((android.widget.TextView) row(list, "我自己的评价，也点个赞").findViewById(R.id.tv_appraise_praise)).getText()), 30000);
        android.widget.CheckBox heart = row(list, "我自己的评价，也点个赞").findViewById(R.id.cb_appraise_praise);
        // Once liked, the heart stays checked and is disabled.
        assertTrue(heart.isChecked() && !heart.isEnabled());
    }

    @Test
    public void C38_appraisalIsRepliedTo() {
        Provider provider = new Provider(4);
        AppraiseAllActivity all = all(myService(provider));
        ListView list = all.findViewById(R.id.lv_appraise_all);
        // The reply link opens the bottom input box. findEdit fetches its text field, since the
        // test does not look it up by id.
        row(list, "服务很好，第3位顾客的评价").findViewById(R.id.ll_appraise_review).performClick();
        View box = all.findViewById(R.id.ll_bottom_input_box);
        EditText edit = findEdit(box);
        edit.setText("感谢支持，欢迎再来");
        box.findViewById(R.id.bt_reply_review).performClick();
        // dump flattens the row's texts, so the reply is found wherever the row places it.
        StandIns.idleUntil(() -> dump(row(list, "服务很好，第3位顾客的评价")).contains("感谢支持，欢迎再来"), 30000);
        JsonObject replied = provider.appraisals().getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("感谢支持，欢迎再来", replied.getAsJsonArray("comment").get(0).getAsJsonObject().get("content").getAsString());
    }

    /** The list scrolled while the reply is on its way (the scroll closes and empties the input box): the reply keeps its text. */
    @Test
    public void C38_replyKeepsItsTextWhenTheListIsScrolledWhileSending() {
        Provider provider = new Provider(4);
        AppraiseAllActivity all = all(myService(provider));
        ListView list = all.findViewById(R.id.lv_appraise_all);
        row(list, "服务很好，第3位顾客的评价").findViewById(R.id.ll_appraise_review).performClick();
        View box = all.findViewById(R.id.ll_bottom_input_box);
        findEdit(box).setText("谢谢，下次再来");
        box.findViewById(R.id.bt_reply_review).performClick();
        // The scroll is sent right after sending. Per this test's doc, the scroll closes and
        // empties the box, and the reply must still keep its text.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        StandIns.idleUntil(() -> dump(row(list, "服务很好，第3位顾客的评价")).contains("谢谢，下次再来"), 30000);
    }

    static String dump(View v) {
        // TextView subclasses such as EditText and Button also count as text. Each text is wrapped
        // in brackets, so separate texts never run together.
        if (v instanceof android.widget.TextView) return "[" + ((android.widget.TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        // Children are visited depth first in order. A view that is neither text nor group adds
        // nothing.
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(dump(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static EditText findEdit(View v) {
        // Depth-first search that returns the first EditText and stops there, or null when the
        // tree has none.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void C39_myAppraisalIsDeleted() {
        Provider provider = new Provider(3);
        MediaJobs.Peer me = MediaJobs.Peer.register("后悔了");
        String mine = me.appraise(provider.sid, "这条评价我要删掉，写错了");
        StandIns.login(me.phone, me.password);
        AppraiseAllActivity all = all(serviceOnMap(provider.nick));
        ListView list = all.findViewById(R.id.lv_appraise_all);
        // Idling lets the rows finish binding so that the own appraisal's delete control is in
        // place before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        row(list, "这条评价我要删掉，写错了").findViewById(R.id.ll_appraise_delete).performClick();
        // The delete waits for confirmation. The row must then disappear (rowOf below 0), and no
        // commentId on the server may match it.
        StandIns.confirm();
        StandIns.idleUntil(() -> MediaJobs.rowOf(list, "这条评价我要删掉，写错了") < 0, 30000);
        for (JsonElement e : provider.appraisals().getAsJsonArray("list")) {
            assertTrue(!mine.equals(e.getAsJsonObject().get("commentId").getAsString()));
        }
    }

    @Test
    public void C40_providerIsCalledOrChattedFromTheAppraisals() {
        Provider provider = new Provider(4);
        // A fixed existing user views the provider, so both contact links point to the provider's
        // owner.
        StandIns.login("13800000004", "123456");
        AppraiseAllActivity all = all(serviceOnMap(provider.nick));
        all.findViewById(R.id.ll_service_details_phone).performClick();
        // The dial intent goes to the system dialer, so it is read as a raw intent and not built
        // into an activity.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + provider.owner.phone, dial.getDataString());
        all.findViewById(R.id.ll_service_details_chat).performClick();
        Activity chat = StandIns.follow();
        assertTrue(chat instanceof ChatActivity);
        assertEquals(MediaJobs.user(provider.owner.phone).get("jid").getAsString(), chat.getIntent().getStringExtra("toJid"));
    }

    /**
     * The appraisal's rules: the form refuses a text without a score and a text under 10
     * characters (nothing is sent); one who has appraised the service is stopped at 评价.
     */
    @Test
    public void appraisalNeedsScoreAndTenCharactersAndOnlyOnce() {
        Provider provider = new Provider(0);
        MediaJobs.Peer me = MediaJobs.Peer.register("顾客");
        StandIns.login(me.phone, me.password);
        ServiceDetailsActivity details = serviceOnMap(provider.nick);
        details.findViewById(R.id.ll_service_details_appraise).performClick();
        AppraiseActivity form = (AppraiseActivity) StandIns.follow();
        ((EditText) form.findViewById(R.id.et_appraise_description)).setText("上门及时，处理得当");
        form.findViewById(R.id.bar_btn).performClick();
        assertEquals("请先打分", ShadowToast.getTextOfLatestToast());
        rate(form.findViewById(R.id.rb_appraise_star));
        form.findViewById(R.id.bar_btn).performClick();
        assertEquals("评价内容至少10个字", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the form open with its send button enabled, and the server gets
        // nothing.
        assertTrue(!form.isFinishing() && form.findViewById(R.id.bar_btn).isEnabled());
        assertTrue(!provider.appraisals().toString().contains("上门及时"));

        // The second appraisal is made on the backend, and the details screen is rebuilt from the
        // same intent so that it loads the new state.
        me.appraise(provider.sid, "第二次打开时已经评价过了");
        ServiceDetailsActivity again = Robolectric.buildActivity(ServiceDetailsActivity.class, details.getIntent()).setup().get();
        until(() -> provider.nick.contentEquals(((android.widget.TextView) again.findViewById(R.id.tv_service_details_nickname)).getText()));
        again.findViewById(R.id.ll_service_details_appraise).performClick();
        assertEquals("您已经评价过了", ShadowToast.getTextOfLatestToast());
        // The refusal must only show the toast; no form is started.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
