/*
 * Covers a service provider's page from two sides: a visitor who views and rates the seed vet 王五's
 * service, and new users who publish, edit and delete their own service. Helpers reach these pages
 * the way a user would, through the services map card or the Me tab, while Steps.until polls the
 * screens for server answers. Choice screens for area, address and project hand their result back
 * with Steps.returnResult to the publishing screen that opened them. Checks end on what the server
 * keeps, read through StandIns.user or StandIns.api, as well as on what the screens show.
 */
package com.dorravex.OAConnect.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.appraise.AppraiseActivity;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.area.ChooseAddressActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.image.ShowChooseImageActivity;
import com.dorravex.OAConnect.ui.server.IssueServiceActivity;
import com.dorravex.OAConnect.ui.server.MyServiceActivity;
import com.dorravex.OAConnect.ui.server.ServiceDetailsActivity;
import com.dorravex.OAConnect.ui.server.ServicePerfectInfoActivity;
import com.dorravex.OAConnect.ui.server.SetServiceProjectActivity;
import com.dorravex.OAConnect.ui.server.map.MainServerMapActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** V6-V10: a service's details and ratings, publishing, completing the profile, editing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * New users with this avatar go straight to publishing, while V9's user with none must first
     * complete the profile. V10 also uses this URL as the service's picture.
     */
    static final String AVATAR = "https://static.example/seed/label1.png";

    /** The vet's service (seed user 王五) from the services map card. */
    static ServiceDetailsActivity vetService(MainServerMapActivity map) {
        MapView mapView = map.findViewById(R.id.map);
        // The marker exists only after the server data loads, so it is polled before its position
        // is tapped.
        Steps.until(() -> ServiceMapJobsTest.marker(mapView, "王五") != null, 20000);
        Steps.tapMap(mapView, ServiceMapJobsTest.marker(mapView, "王五").getPosition());
        Steps.click(map, "上门诊疗");
        ServiceDetailsActivity details = StandIns.next(ServiceDetailsActivity.class);
        // Waiting for the service description means callers receive a page that has finished
        // loading.
        Steps.text(details, "专业猪病诊疗，24小时上门");
        return details;
    }

    /** Me tab > 我的服务. */
    static ServiceDetailsActivity myService() {
        Activity main = StandIns.startApp();
        main.findViewById(R.id.rl4).performClick();
        // me_fw_layout can be null until the Me tab's view is built, so it is checked for null
        // before isShown.
        Steps.until(() -> main.findViewById(R.id.me_fw_layout) != null && main.findViewById(R.id.me_fw_layout).isShown(), 20000);
        main.findViewById(R.id.me_fw_layout).performClick();
        return StandIns.next(ServiceDetailsActivity.class);
    }

    /** A tap on the stars of a rating bar (4 of 5). */
    static void rate(View bar) {
        // Both events share the down time t. The up event follows 50 ms later at the same point.
        long t = SystemClock.uptimeMillis();
        // Three quarters of the width lies in the fourth fifth (0.6 to 0.8), which is the fourth
        // star of five.
        float x = bar.getWidth() * 0.75f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void V6_serviceDetailsShowItemsRatingsAndContacts() {
        ServiceDetailsActivity details = vetService(ServiceMapJobsTest.openMap("养殖服务"));
        View root = details.getWindow().getDecorView();
        assertNotNull(StandIns.find(root, "上门诊疗"));
        assertNotNull(StandIns.find(root, "来得及时，技术好"));
        // The area text is compared after trimming.
        assertEquals("北京市 西城区", ((TextView) details.findViewById(R.id.tv_service_details_area)).getText().toString().trim());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_service_details_bottom_layout).getVisibility());

        details.findViewById(R.id.ll_service_details_phone).performClick();
        Intent dial = Steps.nextIntent();
        // ACTION_DIAL opens the dialer with 王五's number and does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());

        details.findViewById(R.id.ll_service_details_chat).performClick();
        ChatActivity chat = StandIns.next(ChatActivity.class);
        assertEquals(StandIns.user("13800000003").get("jid").getAsString(), chat.getIntent().getStringExtra("toJid"));

        details.findViewById(R.id.iv_service_details_headicon).performClick();
        // The head icon opens the contact card of archive 10003.
        assertEquals("10003", StandIns.next(ContactInfoActivity.class).getIntent().getStringExtra("archiveId"));
    }

    /**
     * V7 rates the vet once, likes another user's rating, and deletes its own rating, after which
     * rating is allowed again.
     */
    @Test
    public void V7_rateTheServiceThenLikeAndDeleteRatings() {
        Steps.grantPermissions();
        StandIns.newUser("评价人", AVATAR);
        Activity main = StandIns.startApp();
        // The rl5 tab holds the 养殖服务 entry that opens the services map.
        main.findViewById(R.id.rl5).performClick();
        Steps.click(main, "养殖服务");
        ServiceDetailsActivity details = vetService(StandIns.next(MainServerMapActivity.class));

        details.findViewById(R.id.ll_service_details_appraise).performClick();
        AppraiseActivity appraise = StandIns.next(AppraiseActivity.class);
        rate(appraise.findViewById(R.id.rb_appraise_star));
        ((EditText) appraise.findViewById(R.id.et_appraise_description)).setText("上门很快，打针也很仔细，推荐");
        appraise.findViewById(R.id.bar_btn).performClick();
        // The rating is sent to the server; the appraise screen is expected to finish within 20 s.
        Steps.until(appraise::isFinishing, 20000);
        Steps.text(details, "上门很快，打针也很仔细，推荐");
        // rated once: the button now refuses
        details.findViewById(R.id.ll_service_details_appraise).performClick();
        assertEquals(details.getString(R.string.appraise_already_warning), ShadowToast.getTextOfLatestToast());

        // like 13800000001's rating: my name joins its likes
        LinearLayout list = details.findViewById(R.id.ll_appraise_list);
        // findViewById searches only descendants. Climbing from the text until an ancestor holds a
        // like box stops at this rating's own row, not at the whole list.
        View other = (View) StandIns.find(list, "来得及时，技术好").getParent();
        while (other.findViewById(R.id.cb_appraise_item_praise) == null) {
            other = (View) other.getParent();
        }
        other.findViewById(R.id.cb_appraise_item_praise).performClick();
        // other is reassigned in the loop, so the lambda below needs a final copy.
        final View liked = other;
        Steps.until(() -> StandIns.find(liked, "评价人") != null, 20000);

        // delete mine
        View mine = (View) StandIns.find(list, "上门很快，打针也很仔细，推荐").getParent();
        // The same climb as for the like box, this time to the delete link in the user's own row.
        while (mine.findViewById(R.id.tv_appraise_item_delete) == null) {
            mine = (View) mine.getParent();
        }
        mine.findViewById(R.id.tv_appraise_item_delete).performClick();
        Steps.clickDialog("删除");
        Steps.until(() -> StandIns.find(list, "上门很快，打针也很仔细，推荐") == null, 20000);
        details.findViewById(R.id.ll_service_details_appraise).performClick();
        // With the rating gone, the button opens AppraiseActivity again instead of showing the
        // warning toast.
        StandIns.next(AppraiseActivity.class);
    }

    @Test
    public void V8_publishMyService() {
        Steps.grantPermissions();
        StandIns.newUser("赵农机", AVATAR);
        ServiceDetailsActivity mine = myService();
        // A new user has no service, so the empty-state button shows once loading ends.
        Steps.until(() -> mine.findViewById(R.id.bt_my_service_empty).isShown(), 20000);
        mine.findViewById(R.id.bt_my_service_empty).performClick();
        IssueServiceActivity issue = StandIns.next(IssueServiceActivity.class);
        // The contact field starts out with the user's nickname.
        assertEquals("赵农机", ((EditText) issue.findViewById(R.id.et_issue_service_person)).getText().toString());

        issue.findViewById(R.id.ll_issue_service_zone).performClick();
        AreaChoiceProvinceActivity areas = StandIns.next(AreaChoiceProvinceActivity.class);
        ListView provinces = areas.findViewById(R.id.lsvProvince);
        // The province and the city are both chosen in the same list, which lists 保定市 after the
        // province tap.
        Steps.clickRow(provinces, "河北省");
        Steps.clickRow(provinces, "保定市");
        // The area screen's result is passed back to issue, as onActivityResult would do.
        Steps.returnResult(issue, areas);
        assertEquals("河北省 保定市", ((TextView) issue.findViewById(R.id.tv_issue_service_zone)).getText().toString());

        issue.findViewById(R.id.ll_issue_service_position).performClick();
        ChooseAddressActivity address = StandIns.next(ChooseAddressActivity.class);
        ListView places = address.findViewById(R.id.circle_fragment_listview);
        // At least three places must be listed before index 2 is clicked.
        Steps.until(() -> places.getAdapter() != null && places.getAdapter().getCount() > 2, 20000);
        // performItemClick goes through the ListView's item-click listener, with position and id
        // both 2.
        places.performItemClick(places.getAdapter().getView(2, null, places), 2, 2);
        Steps.returnResult(issue, address);
        assertFalse(((TextView) issue.findViewById(R.id.tv_issue_service_position)).getText().toString().isEmpty());

        issue.findViewById(R.id.ll_issue_service_project).performClick();
        SetServiceProjectActivity project = StandIns.next(SetServiceProjectActivity.class);
        Steps.click(project, "耕地");
        // Climbs from the project name to the row that holds its price field.
        View row = (View) StandIns.find(project.getWindow().getDecorView(), "耕地").getParent();
        while (row.findViewById(R.id.et_set_service_project_price) == null) {
            row = (View) row.getParent();
        }
        ((EditText) row.findViewById(R.id.et_set_service_project_price)).setText("80");
        project.findViewById(R.id.bt_set_service_project_confirm).performClick();
        // Confirming the projects also needs 确定 in the dialog.
        Steps.clickDialog("确定");
        Steps.returnResult(issue, project);
        // The 80 entered appears as 80元/亩 on the publishing screen.
        assertNotNull(StandIns.find(issue.findViewById(R.id.ll_issue_service_project_items), "80元/亩"));

        ((EditText) issue.findViewById(R.id.et_issue_service_description)).setText("代耕代收，价格公道");
        issue.findViewById(R.id.bt_issue_service_submit).performClick();
        Steps.until(issue::isFinishing, 30000);
        // A non-empty serviceId in the sp_ad preferences shows that the new service received an
        // id.
        String sid = issue.getSharedPreferences("sp_ad", Context.MODE_PRIVATE).getString("serviceId", "");
        assertFalse(sid.isEmpty());

        // my service shows what the server keeps
        Steps.text(mine, "代耕代收，价格公道");
        assertNotNull(StandIns.find(mine.getWindow().getDecorView(), "80元/亩"));
        assertEquals("河北省 保定市", ((TextView) mine.findViewById(R.id.tv_service_details_area)).getText().toString().trim());
    }

    /** V8: a price that is not a full number (a lone decimal point) is refused with a toast. */
    @Test
    public void V8_aPriceThatIsNotANumberIsRefused() {
        Steps.grantPermissions();
        StandIns.newUser("周农机", AVATAR);
        ServiceDetailsActivity mine = myService();
        Steps.until(() -> mine.findViewById(R.id.bt_my_service_empty).isShown(), 20000);
        mine.findViewById(R.id.bt_my_service_empty).performClick();
        StandIns.next(IssueServiceActivity.class).findViewById(R.id.ll_issue_service_project).performClick();
        SetServiceProjectActivity project = StandIns.next(SetServiceProjectActivity.class);
        Steps.click(project, "耕地");
        View row = (View) StandIns.find(project.getWindow().getDecorView(), "耕地").getParent();
        while (row.findViewById(R.id.et_set_service_project_price) == null) {
            row = (View) row.getParent();
        }
        ((EditText) row.findViewById(R.id.et_set_service_project_price)).setText(".");
        // A lone "." is not a number, so confirming shows the price warning toast.
        project.findViewById(R.id.bt_set_service_project_confirm).performClick();
        assertEquals(project.getString(R.string.set_service_project_service_price_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void V9_completeProfileBeforePublishing() {
        Steps.grantPermissions();
        // With a null avatar, the service button leads to the profile step before publishing.
        StandIns.newUser("钱兽医", null);
        ServiceDetailsActivity mine = myService();
        Steps.until(() -> mine.findViewById(R.id.bt_my_service_empty).isShown(), 20000);
        mine.findViewById(R.id.bt_my_service_empty).performClick();
        ServicePerfectInfoActivity info = StandIns.next(ServicePerfectInfoActivity.class);

        // Next without a picture is refused with the image warning.
        info.findViewById(R.id.bt_service_perfect_info_next).performClick();
        assertEquals(info.getString(R.string.service_perfect_info_image_empty_warning), ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.iv_service_perfect_info_image).performClick();
        Steps.clickDialog("立即拍照");
        Steps.outsideAppAnswers(info);   // the camera
        Steps.outsideAppAnswers(info);   // the system crop
        // The logo path becomes an http URL once the photo is uploaded, so it is polled for up to
        // 30 s.
        Steps.until(() -> com.dorravex.OAConnect.manager.dao.LoginConfigStore.load().getUserLogoPath().startsWith("http"), 30000);

        EditText nickname = info.findViewById(R.id.et_service_perfect_info_nickname);
        assertEquals("钱兽医", nickname.getText().toString());
        nickname.setText("钱大夫");
        // Next saves the changed nickname and then opens IssueServiceActivity.
        info.findViewById(R.id.bt_service_perfect_info_next).performClick();
        Steps.until(info::isFinishing, 20000);
        IssueServiceActivity issue = StandIns.next(IssueServiceActivity.class);
        assertEquals("钱大夫", ((EditText) issue.findViewById(R.id.et_issue_service_person)).getText().toString());
        // The server's record of this user is fetched by archiveId to check both the new nickname
        // and the uploaded avatar's host.
        JsonObject me = StandIns.user(com.dorravex.OAConnect.manager.dao.LoginConfigStore.load().getArchiveId());
        assertEquals("钱大夫", me.get("nickName").getAsString());
        assertTrue(me.toString().contains("http://upload.platform.example/"));
    }

    @Test
    public void V10_editThenDeleteMyService() {
        Steps.grantPermissions();
        StandIns.newUser("孙师傅", AVATAR);
        // The service is created directly through the API, skipping the publishing screens. It has
        // one project item with id 102 at 60 and one picture from AVATAR, and the call must return
        // code 0.
        JsonObject domains = new JsonObject();
        JsonArray items = new JsonArray();
        items.add(StandIns.attrs("id", "102", "price", "60"));
        domains.add("service", items);
        JsonArray imgs = new JsonArray();
        imgs.add(StandIns.attrs("small", AVATAR, "big", AVATAR));
        domains.add("imgList", imgs);
        assertEquals(0, StandIns.api("030002", StandIns.attrs("sid", "", "contact", "孙师傅", "phoneno", "13900000001", "area", "130602",
                "address", "保定市竞秀区", "longitude", "115.45", "latitude", "38.87", "desc", "收割服务"), domains).code);

        ServiceDetailsActivity mine = myService();
        Steps.text(mine, "收割服务");
        // bar_btn on the service page opens the edit screen.
        mine.findViewById(R.id.bar_btn).performClick();
        MyServiceActivity edit = StandIns.next(MyServiceActivity.class);
        Steps.until(() -> "收割服务".equals(((EditText) edit.findViewById(R.id.et_my_service_description)).getText().toString()), 20000);
        // the service's picture (downloaded) and the add cell; tapping the picture shows it
        GridView pictures = edit.findViewById(R.id.gv_my_service_picture);
        Steps.until(() -> pictures.getAdapter().getCount() == 2, 20000);
        // Position 0 is the downloaded picture, not the add cell. performItemClick is given a null
        // view.
        pictures.performItemClick(null, 0, 0);
        ShowChooseImageActivity preview = StandIns.next(ShowChooseImageActivity.class);
        // With one picture, the pager reads 1/1 and holds a single page.
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.pageNumberTextView)).getText().toString());
        assertEquals(1, ((ViewGroup) preview.findViewById(R.id.pagerImage)).getChildCount());
        preview.findViewById(R.id.image_content_layout).performClick();
        // Tapping the image finishes the preview.
        assertTrue(preview.isFinishing());
        ((EditText) edit.findViewById(R.id.et_my_service_description)).setText("收割服务，全天可约");
        edit.findViewById(R.id.bt_my_service_save_modify).performClick();
        // Saving needs confirming with 保存 in the dialog.
        Steps.clickDialog("保存");
        Steps.until(edit::isFinishing, 30000);
        Steps.text(mine, "收割服务，全天可约");

        mine.findViewById(R.id.bar_btn).performClick();
        MyServiceActivity again = StandIns.next(MyServiceActivity.class);
        Steps.until(() -> ((EditText) again.findViewById(R.id.et_my_service_description)).getText().length() > 0, 20000);
        again.findViewById(R.id.bt_my_service_delete).performClick();
        // Deleting needs confirming with 删除 in the dialog.
        Steps.clickDialog("删除");
        Steps.until(again::isFinishing, 30000);
        // With no service left, the page shows the empty-state button again.
        Steps.until(() -> mine.findViewById(R.id.bt_my_service_empty).isShown(), 20000);
        // After the delete, the server query with an empty sid returns no attributes.
        assertEquals(0, StandIns.api("030004", StandIns.attrs("sid", ""), null).attrs.size());
    }
}
