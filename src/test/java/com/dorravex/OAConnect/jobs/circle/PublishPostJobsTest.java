/*
 * Robolectric tests that publish each kind of post through the circle picker and check the result
 * by reading the circle's posts back with circlePosts. CircleJobs.pickCircle returns whichever
 * screen the chosen circle opens: a form, a post-type chooser or a web page. Forms are filled with
 * type() and sent with send(), which waits for the form to close, or with refused(), which expects
 * it to stay open and returns its toast. addPhotoByCamera answers the form's camera request with a
 * JPEG it writes itself, after registering MediaScanner for the media authority. pickPosition and
 * pickWholeCountry walk the picker screens and hand their results back with CircleJobs.deliver.
 */
package com.dorravex.OAConnect.jobs.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.circle.IssueJobPostActivity;
import com.dorravex.OAConnect.ui.circle.IssuePostActivity;
import com.dorravex.OAConnect.ui.circle.IssueRecruitPostActivity;
import com.dorravex.OAConnect.ui.circle.SelectPostTypeActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs C14-C20: publishing each post type from the circle tab's "+" (circle picker). */
@RunWith(RobolectricTestRunner.class)

public class PublishPostJobsTest {

    private static void type(Activity a, int id, String text) {
        EditText edit = a.findViewById(id);
        edit.setText(text);
        // The cursor goes to the end, as after typing, so text inserted later lands after it: in
        // C14 the emoji follows "今天出栏", which the assertion there expects.
        edit.setSelection(text.length());
    }

    /** Sends the form with the title bar button and waits until it closed. */
    private static void send(Activity form) {
        // A form that accepts the input finishes itself; one that refuses stays open, and this
        // wait then runs out after 30 seconds.
        form.findViewById(R.id.bar_btn).performClick();
        StandIns.idleUntil(form::isFinishing, 30000);
    }

    /** The circle's posts as the stand-in lists them (020002), as text. */
    private static String circlePosts(String circleId) {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("circleId", circleId);
        // The whole domains payload of 020002 for the circle is returned as JSON text, and callers
        // search it with contains.
        return StandIns.api("020002", attrs, null).domains.toString();
    }

    /** Adds one photo through the form's image grid as a user does with the camera (the shot is made here). */
    private static void addPhotoByCamera(Activity form) throws Exception {
        // MediaScanner is registered under the MediaStore authority before the camera is chosen,
        // so media-store calls made while the shot is handled reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The camera and storage permissions are granted beforehand, so choosing the camera goes
        // on to start the camera activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = form.findViewById(R.id.cir_image);
        // The grid's last cell is the add-photo cell: with no photo yet the grid has one cell and
        // the click goes to position 0.
        grid.performItemClick(grid.getAdapter().getView(grid.getCount() - 1, null, grid), grid.getCount() - 1, 0);
        CircleJobs.choose("立即拍照");
        // The camera request the form started is taken from the shadow, so the result below can be
        // delivered for it.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        // The parent folder of AppKeys.cacheCr is created first, so the FileOutputStream below can
        // open the file.
        new File(AppKeys.cacheCr).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppKeys.cacheCr)) {
            // A 64x48 solid green image is written as JPEG at quality 90 to AppKeys.cacheCr, the
            // path the form reads the shot from.
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent, so the form must take the photo from the file
        // written above.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void C14_publishOrdinaryPostWithEmojiAndPhoto() throws Exception {
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        Activity form = CircleJobs.pickCircle(main, "养猪圈");
        assertTrue(form instanceof IssuePostActivity);
        String title = CircleJobs.unique("新帖");
        type(form, R.id.cir_title, title);
        type(form, R.id.cir_content, "今天出栏");
        // bot_face opens the emoji panel beneath the content field.
        form.findViewById(R.id.bot_face).performClick();
        ViewPager pager = form.findViewById(R.id.vpChatFace);
        // The pager's adapter is asked for page 0 directly, so the test gets its face grid without
        // waiting for the pager to lay out.
        GridView faces = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        addPhotoByCamera(form);
        // Two cells: the camera photo plus the add-photo cell.
        assertEquals(2, ((GridView) form.findViewById(R.id.cir_image)).getCount());
        send(form);
        ListView feed = CircleJobs.page(main, 0).getView().findViewById(R.id.circle_fragment_listview);
        StandIns.idleUntil(() -> CircleJobs.row(feed, title) >= 0, 30000);
        String posts = circlePosts("2");
        // The first entry of emoji_name_ch is the text the first face adds to the content, so the
        // stored content must end with it.
        String face = form.getResources().getStringArray(R.array.emoji_name_ch)[0];
        assertTrue(posts, posts.contains(title) && posts.contains("今天出栏" + face));
        // A photo uploaded with the post comes back as a URL under the upload host's prefix.
        assertTrue(posts, posts.contains("https://cdn.example/"));
    }

    @Test
    public void C14_photoPostSentAgainAfterTheServerRefusedIt() throws Exception {
        StandIns.login("13800000001", "123456");
        Activity form = CircleJobs.pickCircle(StandIns.startApp(), "养猪圈");
        String title = CircleJobs.unique("重发");
        type(form, R.id.cir_title, title);
        type(form, R.id.cir_content, "重发正文");
        addPhotoByCamera(form);
        try {
            // Leaving circle 2 through the API makes the server refuse the post that follows.
            StandIns.api("024004", StandIns.attrs("id", "2"));
            form.findViewById(R.id.bar_btn).performClick();
            StandIns.idleUntil(() -> "请先加入该圈子".equals(ShadowToast.getTextOfLatestToast()), 30000);
        } finally {
            // Rejoins circle 2 even when the wait fails, so later tests post there as a member.
            CircleJobs.join("2");
        }
        // The same form, with its text and photo kept, is sent again after the refusal and must
        // now be accepted.
        send(form);
        assertTrue(circlePosts("2").contains(title));
    }

    @Test
    public void C15_publishPigDiseasePost() {
        StandIns.login("13800000001", "123456");
        CircleJobs.join("5");
        Activity form = CircleJobs.pickCircle(StandIns.startApp(), "猪病圈");
        String text = CircleJobs.unique("母猪发烧");
        type(form, R.id.cir_content, text);
        // Sending before a phase is chosen is refused with a toast, and nothing reaches the
        // circle.
        assertEquals("请选择猪病阶段", refused(form));
        assertTrue(!circlePosts("5").contains(text));
        form.findViewById(R.id.zhubing_layout).performClick();
        // Entry 1 of the phase list is chosen; the assertion below expects it stored as sickPhase
        // 2, one more than its index.
        String phase = form.getResources().getStringArray(R.array.zhubing_post_expected_salary)[1];
        CircleJobs.choose(phase);
        send(form);
        String posts = circlePosts("5");
        assertTrue(posts.contains(text) && posts.contains("\"sickPhase\":2"));
    }

    @Test
    public void C16_publishInquiryAndTechnologyPosts() {
        StandIns.login("13800000001", "123456");
        CircleJobs.join("6");
        CircleJobs.join("3");
        Activity main = StandIns.startApp();
        // Each case gives the circle id, the circle's name in the picker, and the title prefix;
        // both forms take their title in wz_title.
        String[][] cases = {{"6", "兽医问诊", "问诊"}, {"3", "家禽圈", "技术"}};
        for (String[] c : cases) {
            Activity form = CircleJobs.pickCircle(main, c[1]);
            String title = CircleJobs.unique(c[2]);
            type(form, R.id.wz_title, title);
            type(form, R.id.cir_content, c[2] + "内容");
            send(form);
            assertTrue(circlePosts(c[0]).contains(title));
        }
    }

    @Test
    public void C17_publishSupplyAndBuyPosts() throws Exception {
        StandIns.login("13800000001", "123456");
        CircleJobs.join("7");
        CircleJobs.join("8");
        Activity main = StandIns.startApp();
        Activity supply = CircleJobs.pickCircle(main, "供应圈");
        // The supply form's phone field starts filled with the logged-in account's number.
        assertEquals("13800000001", ((TextView) supply.findViewById(R.id.ed_dh)).getText().toString());
        String product = CircleJobs.unique("优质饲料玉米");
        type(supply, R.id.ed_mc, product);
        type(supply, R.id.ed_sl, "20吨");
        type(supply, R.id.ed_dj, "2.4元/公斤");
        type(supply, R.id.cir_content, "产地直供");
        addPhotoByCamera(supply);
        send(supply);
        String posts = circlePosts("7");
        assertTrue(posts.contains(product) && posts.contains("2.4元/公斤") && posts.contains("https://cdn.example/"));

        Activity buy = CircleJobs.pickCircle(main, "求购圈");
        // The buy form has no image grid to fill.
        assertEquals(View.GONE, buy.findViewById(R.id.cir_image).getVisibility());
        String wanted = CircleJobs.unique("求购断奶仔猪");
        type(buy, R.id.ed_mc, wanted);
        type(buy, R.id.ed_sl, "100头");
        type(buy, R.id.cir_content, "要求健康");
        send(buy);
        assertTrue(circlePosts("8").contains(wanted));
    }

    @Test
    public void C18_publishJobSeekerPost() {
        StandIns.login("13800000001", "123456");
        CircleJobs.join("9");
        Activity chooser = CircleJobs.pickCircle(StandIns.startApp(), "养殖人才");
        // This circle opens a post-type chooser; type a leads to the job-seeker form.
        assertTrue(chooser instanceof SelectPostTypeActivity);
        chooser.findViewById(R.id.ll_circle_select_post_type_a).performClick();
        Activity form = StandIns.follow();
        assertTrue(form instanceof IssueJobPostActivity);
        form.findViewById(R.id.bt_job_post_sex_male).performClick();
        form.findViewById(R.id.ll_job_post_birthdate).performClick();
        // The birth-date picker is answered by choosing the year "1990".
        CircleJobs.choose("1990");
        form.findViewById(R.id.ll_job_post_highest_education).performClick();
        CircleJobs.choose(form.getResources().getStringArray(R.array.job_post_highest_education)[2]);
        form.findViewById(R.id.ll_job_post_work_years).performClick();
        CircleJobs.choose(form.getResources().getStringArray(R.array.job_post_job_work_years)[1]);
        form.findViewById(R.id.ll_job_post_expected_salary).performClick();
        CircleJobs.choose(form.getResources().getStringArray(R.array.job_post_expected_salary)[1]);
        // The position picker returns the chosen position's name, which the assertion below finds
        // in the post as expectPositionName.
        pickPosition(form, R.id.ll_job_post_expected_position, "养殖技术", "兽医");
        pickWholeCountry(form, R.id.ll_job_post_expected_zone);
        String intro = CircleJobs.unique("五年猪场经验");
        type(form, R.id.et_job_post_self_introduction, intro);
        send(form);
        String posts = circlePosts("9");
        assertTrue(posts.contains(intro) && posts.contains("\"expectPositionName\":\"兽医\""));
    }

    @Test
    public void C19_publishJobAdPost() {
        StandIns.login("13800000001", "123456");
        CircleJobs.join("9");
        Activity chooser = CircleJobs.pickCircle(StandIns.startApp(), "养殖人才");
        // Type b on the same chooser leads to the recruitment form.
        chooser.findViewById(R.id.ll_circle_select_post_type_b).performClick();
        Activity form = StandIns.follow();
        assertTrue(form instanceof IssueRecruitPostActivity);
        String job = CircleJobs.unique("猪场技术员");
        type(form, R.id.et_recruitment_post_position_name, job);
        pickPosition(form, R.id.ll_recruitment_post_position_category, "经营管理", "场长");
        type(form, R.id.et_recruitment_post_company_name, "绿源养殖场");
        form.findViewById(R.id.ll_recruitment_post_salary_level).performClick();
        CircleJobs.choose(form.getResources().getStringArray(R.array.job_post_expected_salary)[2]);
        pickWholeCountry(form, R.id.ll_recruitment_post_work_zone);
        form.findViewById(R.id.ll_recruitment_post_work_years).performClick();
        CircleJobs.choose(form.getResources().getStringArray(R.array.job_post_recruit_work_years)[1]);
        type(form, R.id.et_recruitment_post_job_requirements, "吃苦耐劳");
        type(form, R.id.et_recruitment_post_person, "李经理");
        type(form, R.id.et_recruitment_post_phone, "13800000002");
        send(form);
        String posts = circlePosts("9");
        assertTrue(posts.contains(job) && posts.contains("绿源养殖场"));
    }

    @Test
    public void C20_webOnlyPostTypeOpensItsPage() {
        StandIns.login("13800000001", "123456");
        CircleJobs.join("10");
        Activity web = CircleJobs.pickCircle(StandIns.startApp(), "农事问答");
        assertTrue(web instanceof WebViewActivity);
        // Circle 10 opens a web page instead of a form, and its url extra carries type 9 and the
        // circle's id.
        assertEquals("https://m.platform.example/circle/ask?type=9&circleId=10", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void C21_shareImageOfPostIntoCircle() {
        StandIns.login("13800000001", "123456");
        // The write-storage permission is granted before the image is shared into a circle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a post of its own with a photo (the newest, so on the feed's first page whatever others posted)
        String source = CircleJobs.unique("有图的帖子");
        // Creates the source post through 020001 in circle 2 as postType 1, with a title, content
        // and one image whose small and big URLs are the same.
        JsonObject attrs = new JsonObject();
        attrs.addProperty("circleId", "2");
        attrs.addProperty("postType", 1);
        JsonObject detail = new JsonObject();
        detail.addProperty("title", source);
        detail.addProperty("content", "猪舍照片");
        JsonObject img = new JsonObject();
        img.addProperty("sImg", "https://static.example/seed/post1.png");
        img.addProperty("bImg", "https://static.example/seed/post1.png");
        com.google.gson.JsonArray imgs = new com.google.gson.JsonArray();
        imgs.add(img);
        JsonObject domains = new JsonObject();
        domains.add("detail", detail);
        domains.add("imgList", imgs);
        assertEquals(0, StandIns.api("020001", attrs, domains).code);
        ListView feed = CircleJobs.feed(StandIns.startApp(), source);
        Activity details = CircleJobs.open(feed, source);
        // The single-image view shows only once the post's details have loaded.
        StandIns.idleUntil(() -> details.findViewById(R.id.iv_post_single_image).getVisibility() == View.VISIBLE, 30000);
        // A long press on the image opens a menu whose "分享" choice brings up the share panel.
        CircleJobs.longPress(details.findViewById(R.id.iv_post_single_image));
        CircleJobs.choose("分享");
        Dialog panel = ShadowDialog.getLatestDialog();
        ((View) StandIns.find(panel.getWindow().getDecorView(), "分享到圈子")).performClick();
        Activity picker = StandIns.next();
        ListView circles = picker.findViewById(R.id.lv_pull_to_refresh_view);
        StandIns.idleUntil(() -> CircleJobs.row(circles, "养猪圈") >= 0, 30000);
        // Picking a circle opens an ordinary post form that already holds the shared image.
        Activity form = CircleJobs.open(circles, "养猪圈");
        assertTrue(form instanceof IssuePostActivity);
        // Two cells: the shared image plus the add-photo cell.
        assertEquals(2, ((GridView) form.findViewById(R.id.cir_image)).getCount());
        String title = CircleJobs.unique("转发图片");
        type(form, R.id.cir_title, title);
        send(form);
        String posts = circlePosts("2");
        // Sending the form uploads the shared image, so the new post carries an upload URL.
        assertTrue(posts, posts.contains(title) && posts.contains("https://cdn.example/"));
    }

    /** The position screens (028001): a category, then one of its positions; the choice goes back to form. */
    private static void pickPosition(Activity form, int row, String category, String position) {
        form.findViewById(row).performClick();
        // Opening the row starts the first picker screen, where categories load from 028001 before
        // one is tapped.
        Activity first = StandIns.follow();
        ListView categories = first.findViewById(R.id.lsExpectedPositionA);
        StandIns.idleUntil(() -> CircleJobs.row(categories, category) >= 0, 30000);
        Activity second = CircleJobs.open(categories, category);
        // The position is tapped on the second screen opened from the chosen category.
        CircleJobs.open(second.findViewById(R.id.lsExpectedPositionB), position);
        // Results go back in order: the second screen's choice to the first, then the first
        // screen's result to the form; sent the other way round, the form would get the first
        // screen's result before it holds the position.
        CircleJobs.deliver(first, second);
        CircleJobs.deliver(form, first);
    }

    /** The area screen: its first row (the whole country). */
    private static void pickWholeCountry(Activity form, int row) {
        form.findViewById(row).performClick();
        Activity area = StandIns.follow();
        // The province list is searched for "全国", and that row is tapped.
        CircleJobs.open(area.findViewById(R.id.lsvProvince), "全国");
        // The area screen's result is handed back to the form that started it.
        CircleJobs.deliver(form, area);
    }

    /** The device's media scanner (the camera intent's file:// output is scanned on its way out). */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every call with an empty Bundle rather than null.
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created.
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            // The remaining methods report nothing found or changed: null for queries, types and
            // inserts, and 0 for deletes and updates.
            return null;
        }

        @Override
        public String getType(android.net.Uri u) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Taps send on a form that must refuse it: the toast it shows; the form stays open. */
    private static String refused(Activity form) {
        form.findViewById(R.id.bar_btn).performClick();
        // idle lets the click's checks run before the state is read.
        CircleJobs.idle();
        // A refused form must still be open; a form that finished sent the post.
        assertTrue(!form.isFinishing());
        // The latest toast carries the refusal message the caller compares.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The forms' checks stop a post before anything is sent: an ordinary post without title, or
     * with neither text nor photo; a supply post whose product name is under 5 characters, that
     * lacks a unit price, or whose phone is no mobile number.
     */
    @Test
    public void postFormsRefuseIncompleteInput() {
        StandIns.login("13800000001", "123456");
        // Joins circle 7 so the supply checks below come from the form and not from a membership
        // refusal.
        CircleJobs.join("7");
        Activity main = StandIns.startApp();
        Activity form = CircleJobs.pickCircle(main, "养猪圈");
        // Content alone, without a title, is refused as a missing title.
        type(form, R.id.cir_content, "只有正文");
        assertEquals("发贴标题不能为空", refused(form));
        type(form, R.id.cir_title, "只有标题");
        // Content of only spaces counts as empty, and with no photo the form refuses it.
        type(form, R.id.cir_content, "  ");
        assertEquals("内容和图片不能都为空", refused(form));

        Activity supply = CircleJobs.pickCircle(main, "供应圈");
        String product = CircleJobs.unique("玉米");
        // A two-character product name is refused by the five-character minimum.
        type(supply, R.id.ed_mc, "玉米");
        type(supply, R.id.ed_sl, "20吨");
        type(supply, R.id.cir_content, "产地直供");
        assertEquals("商品名称不能少于5个字", refused(supply));
        // The product name is lengthened before the next check, so the refusal that follows can
        // come only from the missing unit price.
        type(supply, R.id.ed_mc, product + "饲料");
        assertEquals("请写下商品单价", refused(supply));
        type(supply, R.id.ed_dj, "2.4元/公斤");
        // Ten digits, one short of an eleven-digit mobile number, so the phone check refuses it.
        type(supply, R.id.ed_dh, "1380000000");
        assertEquals("手机号码不正确", refused(supply));
        // None of the refusals sent anything: the unique product name never appears in circle 7's
        // posts.
        assertTrue(!circlePosts("7").contains(product));
    }
}
