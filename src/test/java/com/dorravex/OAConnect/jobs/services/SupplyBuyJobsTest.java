/*
 * Tests supply offers and purchase requests, from posting through viewing, editing and deleting.
 * chooser creates a fresh user, makes a server call with circle id 4, then goes Circle tab, add
 * button, circle picker, 农机圈 and returns the post type chooser. Form tests fill
 * SupplyDemandActivity, set the position and area with placeAndArea, submit, and read back what
 * was saved through circlePosts. Detail tests create posts straight on the server with post()
 * (call 080001). They open the details screens with Robolectric.buildActivity and the extras id
 * and isSelf. Edits and deletions are confirmed through call 080002.
 */
package com.dorravex.OAConnect.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.circle.SelectPostTypeActivity;
import com.dorravex.OAConnect.ui.fragment.circle.CircleMainFragment;
import com.dorravex.OAConnect.ui.map.MapPositionMarkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.model.server.supply.SupplyBuyInfo;
import com.dorravex.OAConnect.ui.server.BuyDetailsActivity;
import com.dorravex.OAConnect.ui.server.SupplyDemandActivity;
import com.dorravex.OAConnect.ui.server.SupplyDetailsActivity;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** V11-V14: supply and purchase posts. */
@RunWith(RobolectricTestRunner.class)
public class SupplyBuyJobsTest {

    /** A new user who joined 农机圈 (supply and purchase posts): Circle tab > + > 农机圈 > the post type chooser. */
    static SelectPostTypeActivity chooser(String nickname) {
        Steps.grantPermissions();
        StandIns.newUser(nickname, ServiceJobsTest.AVATAR);
        // Uses id 4, the same circle id that circlePosts reads back.
        StandIns.api("024003", StandIns.attrs("id", "4"), null);
        Activity main = StandIns.startApp();
        main.findViewById(R.id.rl2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the last CircleMainFragment it finds. If there is none, circle stays null and the
        // next line throws.
        CircleMainFragment circle = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleMainFragment) {
                circle = (CircleMainFragment) f;
            }
        }
        ViewPager pager = circle.getViewPager();
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so this
        // reaches the view of the page at position 0.
        View add = circle.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0")
                .getView().findViewById(R.id.circle_add_image);
        add.performClick();
        Activity picker = StandIns.follow();
        // A null result means the first tap opened no picker. The test waits for the profile sync
        // flag and then taps again.
        if (picker == null) {
            // the profile sync this tap started has to end first
            StandIns.idleUntil(() -> ShareUtilUser.getBoolean("userInfo", false), 30000);
            add.performClick();
            picker = StandIns.follow();
        }
        ListView circles = picker.findViewById(R.id.lv_pull_to_refresh_view);
        // rowOf returns a negative index until the circle list has loaded a 农机圈 row.
        Steps.until(() -> StandIns.rowOf(circles, "农机圈") >= 0, 30000);
        StandIns.clickItem(circles, "农机圈");
        return StandIns.next(SelectPostTypeActivity.class);
    }

    /** My position (the map pin, 确定) and the area (province > city) on the form. */
    static void placeAndArea(SupplyDemandActivity form, String province, String city) {
        // This row opens the map position picker. Its result comes back through returnResult, as
        // with the area chooser below.
        form.findViewById(R.id.address_layout2).performClick();
        MapPositionMarkActivity mark = StandIns.next(MapPositionMarkActivity.class);
        // the pin onto 王府井百货大楼
        Steps.dragMapTo(mark.findViewById(R.id.map), new com.amap.api.maps.model.LatLng(39.914430, 116.410310));
        // A non-empty address under the pin shows that the dragged position has been resolved.
        // Only then does bar_btn confirm it.
        Steps.until(() -> ((TextView) mark.findViewById(R.id.map_postion_adre)).getText().length() > 0, 20000);
        mark.findViewById(R.id.bar_btn).performClick();
        Steps.returnResult(form, mark);
        form.findViewById(R.id.supply_layout).performClick();
        AreaChoiceProvinceActivity areas = StandIns.next(AreaChoiceProvinceActivity.class);
        // The same list shows provinces and then the chosen province's cities, so two clicks pick
        // province then city.
        Steps.clickRow((ListView) areas.findViewById(R.id.lsvProvince), province);
        Steps.clickRow((ListView) areas.findViewById(R.id.lsvProvince), city);
        Steps.returnResult(form, areas);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The circle's posts as the stand-in lists them (020002). */
    static String circlePosts() {
        // Returns the circle's posts as a JSON string, so tests check them by substring.
        return StandIns.api("020002", StandIns.attrs("circleId", "4"), null).domains.toString();
    }

    @Test
    public void V11_postASupplyOffer() {
        SelectPostTypeActivity chooser = chooser("供货人");
        chooser.findViewById(R.id.ll_circle_select_post_type_a).performClick();
        SupplyDemandActivity form = StandIns.next(SupplyDemandActivity.class);
        // The supply title shows that the form opened in supply mode; V12 checks the purchase
        // title the same way.
        Steps.text(form, form.getString(R.string.gy_title));
        type(form, R.id.ed_mc, "二手拖拉机");
        type(form, R.id.ed_sl, "2台");
        type(form, R.id.ed_dj, "3万元/台");
        type(form, R.id.cir_content, "九成新，可试车");
        placeAndArea(form, "河南省", "郑州市");
        // The area reads province and city joined by a single space.
        assertEquals("河南省 郑州市", ((TextView) form.findViewById(R.id.supply_text)).getText().toString());

        GridView photos = form.findViewById(R.id.cir_image);
        // The grid cell at position 0 starts the photo source dialog.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Steps.clickDialog("立即拍照");
        // outsideAppAnswers writes a 64x48 JPEG to the file in the "output" extra and answers
        // RESULT_OK.
        Steps.outsideAppAnswers(form);
        // A count of 2 after one photo shows that the photo joined the grid.
        assertEquals(2, photos.getAdapter().getCount());

        form.findViewById(R.id.bar_btn).performClick();
        // Submitting uploads and saves asynchronously; the form finishing marks success.
        Steps.until(form::isFinishing, 30000);
        assertTrue(ShadowToast.shownToastCount() > 0);
        String posts = circlePosts();
        // Checks the name, the price and the area code the form sent for the chosen city.
        assertTrue(posts, posts.contains("二手拖拉机") && posts.contains("3万元/台") && posts.contains("410100"));
        // An upload host URL in the saved post shows the photo was uploaded, not just kept
        // locally.
        assertTrue(posts, posts.contains("http://upload.platform.example/"));
    }

    @Test
    public void V12_postAPurchaseRequest() {
        SelectPostTypeActivity chooser = chooser("采购人");
        chooser.findViewById(R.id.ll_circle_select_post_type_b).performClick();
        SupplyDemandActivity form = StandIns.next(SupplyDemandActivity.class);
        Steps.text(form, form.getString(R.string.qg_title));
        // The purchase form hides the unit price row.
        assertEquals(View.GONE, form.findViewById(R.id.dj_layout).getVisibility());
        type(form, R.id.ed_mc, "玉米收割机");
        type(form, R.id.ed_sl, "1台");
        type(form, R.id.cir_content, "要求带割台");
        form.findViewById(R.id.bar_btn).performClick();
        // Submitting without a position is refused with a toast and the form stays open;
        // placeAndArea then fills the position and area.
        assertEquals("我的位置不能为空", ShadowToast.getTextOfLatestToast());
        placeAndArea(form, "山东省", "济南市");
        form.findViewById(R.id.bar_btn).performClick();
        Steps.until(form::isFinishing, 30000);
        String posts = circlePosts();
        assertTrue(posts, posts.contains("玉米收割机") && posts.contains("370100"));
    }

    /** A post of the user logged in (080001 as the form sends it: type 1 supply, 2 purchase); its id. */
    static String post(int type, String product, String price) {
        // Detail fields as the form sends them. The price is added only when given, because
        // purchase posts have none.
        JsonObject detail = StandIns.attrs("productName", product, "total", "50头", "phone", "13912345678",
                "content", "品种纯正", "area", "410100", "lng", "116.41031", "lat", "39.91443", "address", "王府井");
        if (price != null) {
            detail.addProperty("unitPrice", price);
        }
        JsonObject domains = new JsonObject();
        domains.add("detail", detail);
        domains.add("imgList", new com.google.gson.JsonArray());
        // Returns the new post's id from the response attrs.
        return StandIns.api("080001", StandIns.attrs("type", String.valueOf(type)), domains).attrs.get("id").getAsString();
    }

    /**
     * The details screen of a post, opened as the supply/purchase list would open it (extras id and
     * isSelf): no list of the source starts it (the list whose rows are SupplyDemandModel is absent).
     */
    static <T extends Activity> T details(Class<T> type, String id, boolean isSelf) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
        intent.putExtra("id", id);
        intent.putExtra("isSelf", isSelf);
        // setup() takes the activity through create, start and resume, so its load begins as a
        // list would start it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void V13_viewASupplyOrPurchasePostAndContactThePoster() {
        Steps.grantPermissions();
        String seller = StandIns.newUser("卖猪人", ServiceJobsTest.AVATAR);
        String supplyId = post(1, "长白仔猪", "15元/斤");
        String buyId = post(2, "种公猪", null);
        JsonObject poster = StandIns.user(seller);
        // Logging in as another account makes the post someone else's, so the contact bar is
        // shown.
        StandIns.login("13800000001", "123456");
        StandIns.startApp();

        SupplyDetailsActivity supply = details(SupplyDetailsActivity.class, supplyId, false);
        Steps.text(supply, "长白仔猪");
        assertEquals("15元/斤", ((TextView) supply.findViewById(R.id.tv_supply_details_price)).getText().toString());
        assertEquals("卖猪人", ((TextView) supply.findViewById(R.id.tv_supply_details_nickname)).getText().toString());
        assertEquals(View.VISIBLE, supply.findViewById(R.id.ll_supply_details_bottom_layout).getVisibility());
        supply.findViewById(R.id.ll_supply_buy_details_phone).performClick();
        // The phone action starts an intent whose data is a tel: URI built from the post's phone.
        assertEquals("tel:13912345678", Steps.nextIntent().getDataString());
        supply.findViewById(R.id.ll_supply_buy_details_chat).performClick();
        // Chat is addressed to the poster's jid and the avatar opens the poster's profile by
        // archive id.
        assertEquals(poster.get("jid").getAsString(), StandIns.next(ChatActivity.class).getIntent().getStringExtra("toJid"));
        supply.findViewById(R.id.iv_supply_details_headicon).performClick();
        assertEquals(poster.get("id").getAsString(), StandIns.next(ContactInfoActivity.class).getIntent().getStringExtra("archiveId"));

        BuyDetailsActivity buy = details(BuyDetailsActivity.class, buyId, false);
        Steps.text(buy, "种公猪");
        assertEquals("50头", ((TextView) buy.findViewById(R.id.tv_buy_details_amount)).getText().toString());
        buy.findViewById(R.id.ll_supply_buy_details_chat).performClick();
        assertEquals(poster.get("jid").getAsString(), StandIns.next(ChatActivity.class).getIntent().getStringExtra("toJid"));
    }

    /** A post of two days ago tells how many days ago it was posted. */
    @Test
    public void V13_postOfTwoDaysAgoShowsDaysAgo() {
        StandIns.newUser("看帖人", ServiceJobsTest.AVATAR);
        String id = post(1, "大白猪", "12元/斤");
        StandIns.startApp();
        SupplyDetailsActivity supply = details(SupplyDetailsActivity.class, id, false);
        Steps.text(supply, "大白猪");
        // 49 hours ago rather than 48 keeps the timestamp an hour clear of the two-day boundary.
        String twoDaysAgo = String.valueOf(System.currentTimeMillis() - 49 * 3600 * 1000L);
        // Only datetime is set, so only the time label is checked.
        supply.fillDetails(new com.google.gson.Gson().fromJson(StandIns.attrs("datetime", twoDaysAgo), SupplyBuyInfo.class));
        assertEquals("2天前", ((TextView) supply.findViewById(R.id.tv_supply_details_time)).getText().toString());
    }

    @Test
    public void V14_editThenDeleteMyPost() {
        Steps.grantPermissions();
        StandIns.newUser("改帖人", ServiceJobsTest.AVATAR);
        String id = post(1, "杜洛克种猪", "30元/斤");
        StandIns.startApp();
        SupplyDetailsActivity mine = details(SupplyDetailsActivity.class, id, true);
        Steps.text(mine, "杜洛克种猪");
        // On one's own post (isSelf true) the contact bar is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.ll_supply_details_bottom_layout).getVisibility());

        mine.findViewById(R.id.bar_btn).performClick();
        SupplyDemandActivity form = StandIns.next(SupplyDemandActivity.class);
        assertEquals("杜洛克种猪", ((EditText) form.findViewById(R.id.ed_mc)).getText().toString());
        type(form, R.id.ed_dj, "28元/斤");
        // Saving an edit uses button_save, not bar_btn.
        form.findViewById(R.id.button_save).performClick();
        Steps.until(form::isFinishing, 30000);
        // the details screen reloads the edited post
        Steps.text(mine, "28元/斤");
        // The server copy holds the new price as well as the screen.
        assertTrue(StandIns.api("080002", StandIns.attrs("id", id), null).domains.toString().contains("28元/斤"));

        mine.findViewById(R.id.bar_btn).performClick();
        form = StandIns.next(SupplyDemandActivity.class);
        form.findViewById(R.id.button_delete).performClick();
        // Deletion waits for the confirm dialog; nothing is deleted before this click.
        Steps.clickDialog(form.getString(R.string.confirm));
        Steps.until(form::isFinishing, 30000);
        // Deleting also finishes the details screen that opened the form.
        assertTrue(mine.isFinishing());
        // Reading a deleted post returns this message instead of data.
        assertEquals("该帖子已删除", StandIns.api("080002", StandIns.attrs("id", id), null).msg);
    }

    /** V14: a photo deleted in the edit form leaves the others with their own thumbnails. */
    @Test
    public void V14_deletingAPhotoKeepsTheOthersPaired() {
        Steps.grantPermissions();
        StandIns.newUser("删图人", ServiceJobsTest.AVATAR);
        JsonObject domains = new JsonObject();
        domains.add("detail", StandIns.attrs("productName", "长白仔猪", "total", "20头", "phone", "13912345678",
                "content", "品种纯正", "area", "410100", "lng", "116.41031", "lat", "39.91443", "address", "王府井", "unitPrice", "25元/斤"));
        com.google.gson.JsonArray imgs = new com.google.gson.JsonArray();
        imgs.add(StandIns.attrs("small", "https://static.example/seed/cover1.png", "big", "https://static.example/seed/circle1.png"));
        imgs.add(StandIns.attrs("small", "https://static.example/seed/cover2.png", "big", "https://static.example/seed/circle2.png"));
        domains.add("imgList", imgs);
        String id = StandIns.api("080001", StandIns.attrs("type", "1"), domains).attrs.get("id").getAsString();
        StandIns.startApp();
        SupplyDetailsActivity mine = details(SupplyDetailsActivity.class, id, true);
        Steps.text(mine, "长白仔猪");
        mine.findViewById(R.id.bar_btn).performClick();
        SupplyDemandActivity form = StandIns.next(SupplyDemandActivity.class);
        ((GridView) form.findViewById(R.id.cir_image)).performItemClick(null, 0, 0);
        Activity preview = StandIns.next();
        // The preview's menu offers 删除, which removes the shown photo from the form.
        preview.findViewById(R.id.pageMenuView).performClick();
        Steps.clickDialog("删除");
        form.findViewById(R.id.button_save).performClick();
        Steps.until(form::isFinishing, 30000);
        String kept = StandIns.api("080002", StandIns.attrs("id", id), null).domains.get("imgList").toString();
        // Only the second pair remains, with its small and big URLs still together.
        assertEquals("[{\"small\":\"https://static.example/seed/cover2.png\",\"big\":\"https://static.example/seed/circle2.png\"}]", kept);
    }

    /** Error paths of the details screens: a post deleted meanwhile, and no network (retry). */
    @Test
    public void detailsOfADeletedPostOrWithoutNetwork() {
        Steps.grantPermissions();
        StandIns.newUser("删帖人", ServiceJobsTest.AVATAR);
        String id = post(2, "二手料槽", null);
        // Call 080003 deletes the post before its details screen opens.
        StandIns.api("080003", StandIns.attrs("id", id), null);
        StandIns.startApp();
        BuyDetailsActivity gone = details(BuyDetailsActivity.class, id, false);
        Steps.text(gone, gone.getString(R.string.buy_details_info_delete_warning));
        // The content area is hidden and the deleted warning is shown instead.
        assertEquals(View.GONE, gone.findViewById(R.id.rl_buy_details_content).getVisibility());
        assertEquals("该帖子已删除", ShadowToast.getTextOfLatestToast());

        // offline, the contact bar refuses and says why
        String live = post(1, "保育料", "5元/斤");
        SupplyDetailsActivity supply = details(SupplyDetailsActivity.class, live, false);
        Steps.text(supply, "保育料");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) supply.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline. finally restores the old
        // value even if an assertion fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            supply.findViewById(R.id.ll_supply_buy_details_phone).performClick();
            assertEquals(supply.getString(R.string.chat_net_fail), ShadowToast.getTextOfLatestToast());
            // Offline, tapping the phone action starts no dial intent.
            assertEquals(null, Steps.nextIntent());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }
}
