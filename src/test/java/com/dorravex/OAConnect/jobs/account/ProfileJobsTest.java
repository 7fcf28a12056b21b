package com.dorravex.OAConnect.jobs.account;

import static com.dorravex.OAConnect.jobs.account.Steps.click;
import static com.dorravex.OAConnect.jobs.account.Steps.returnTo;
import static com.dorravex.OAConnect.jobs.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.area.ChooseAddressActivity;
import com.dorravex.OAConnect.ui.me.CityActivity;
import com.dorravex.OAConnect.ui.me.GenderActivity;
import com.dorravex.OAConnect.ui.me.Me_EditNickName;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_Editor;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.me.ProvinceActivity;
import com.dorravex.OAConnect.ui.server.IssueServiceActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile editors opened from Me > my info (S78-S82) and the nearby-address picker (S83). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** The program's start, Me > the user's name: my info. */
    static Activity myInfo() {
        // Reuses MeSettingsJobsTest's path to the Me tab. If tapping the name view does not open
        // Me_UserInfo_V2, the assertion stops the test here rather than at a later findViewById.
        Activity main = MeSettingsJobsTest.meTab();
        main.findViewById(R.id.me_user_name).performClick();
        Activity info = StandIns.follow();
        assertTrue(info instanceof Me_UserInfo_V2);
        return info;
    }

    static String text(Activity a, int id) {
        // Casts without a check, so id must name a TextView (an EditText also qualifies) in a's
        // current layout; a missing view fails with a NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JsonObject profile(String phone) {
        return StandIns.user(phone).getAsJsonObject("profile");
    }

    /** Opens the editor of the info row titled type, saves value and returns to my info. */
    static void edit(Activity info, String type, String value) {
        // Rows are matched by their title text, so type must equal a visible row label exactly,
        // for example 邮箱 or 姓名.
        StandIns.clickItem((ListView) info.findViewById(R.id.lv_userinfo), type);
        Activity editor = StandIns.follow();
        assertTrue(editor instanceof Me_UserInfo_Editor);
        type(editor, R.id.me_userinfoeditText1, value);
        click(editor, R.id.bar_btn);
        // Polls up to 30 s until the editor is finishing, which comes after the save reply;
        // calling returnTo before that would hand back no result.
        Steps.awaitFinish(editor);
        returnTo(info, editor);
        // returnTo only delivers the result and does not run info's lifecycle, so onResume is
        // driven by hand to let the screen refresh from the saved values.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
    }

    @Test
    public void S78_editNickname() {
        // The name passed to newUser is expected to appear pre-filled in the nickname editor.
        String phone = StandIns.newUser("旧昵称");
        Activity info = myInfo();
        click(info, R.id.rl_userinfo_nickname);
        Activity editor = StandIns.follow();
        assertTrue(editor instanceof Me_EditNickName);
        assertEquals("旧昵称", text(editor, R.id.me_userinfoeditText1));
        type(editor, R.id.me_userinfoeditText1, "新昵称");
        click(editor, R.id.bar_btn);
        Steps.awaitFinish(editor);
        // The backend and LoginConfigStore are checked straight after the editor finishes, without
        // returnTo; info is then resumed by hand so that its nickname label refreshes.
        assertEquals("新昵称", profile(phone).get("nickName").getAsString());
        assertEquals("新昵称", LoginConfigStore.load().getNickname());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        assertEquals("新昵称", text(info, R.id.tv_userinfo_nickname));
    }

    @Test
    public void S79_editEmail() {
        String phone = StandIns.newUser("邮箱用户");
        Activity info = myInfo();
        // The email must then appear in the backend profile, in the stored login user info and as
        // the text of some row of lv_userinfo; a negative rowOf fails the last check.
        edit(info, "邮箱", "farmer@example.com");
        assertEquals("farmer@example.com", profile(phone).get("email").getAsString());
        assertEquals("farmer@example.com", LoginConfigStore.load().getLoginUserInfo().getemail());
        assertTrue(StandIns.rowOf((ListView) info.findViewById(R.id.lv_userinfo), "farmer@example.com") >= 0);
    }

    @Test
    public void S80_editNameCompanyDepartmentPosition() {
        String phone = StandIns.newUser("资料用户");
        Activity info = myInfo();
        // Four edits run in a row on the same info instance, and each one resumes info, so every
        // editor opens from a refreshed list.
        edit(info, "姓名", "刘备");
        edit(info, "公司", "桃园农场");
        edit(info, "部门", "生产部");
        edit(info, "岗位", "场长");
        JsonObject p = profile(phone);
        assertEquals("刘备", p.get("realName").getAsString());
        assertEquals("桃园农场", p.get("enterpriseName").getAsString());
        assertEquals("生产部", p.get("departmentName").getAsString());
        // Of the four fields, only the position is also checked in LoginConfigStore.
        assertEquals("场长", p.get("postionName").getAsString());
        assertEquals("场长", LoginConfigStore.load().getLoginUserInfo().getpostionName());
    }

    @Test
    public void S81_chooseGender() {
        String phone = StandIns.newUser("性别用户");
        Activity info = myInfo();
        click(info, R.id.rl_userinfo_sex);
        Activity gender = StandIns.follow();
        assertTrue(gender instanceof GenderActivity);
        // Tapping the female row finishes GenderActivity at once, so the save and the label update
        // come after the picker has closed, which is why the next checks poll.
        click(gender, R.id.rlFemale);
        assertTrue(gender.isFinishing());
        returnTo(info, gender);
        // The female choice is expected as sex "0" in the backend and as 女 on the screen; each is
        // polled for up to 30 s.
        StandIns.idleUntil(() -> "0".equals(profile(phone).get("sex").getAsString()), 30000);
        StandIns.idleUntil(() -> "女".equals(text(info, R.id.tv_userinfo_sex)), 30000);
        assertEquals("0", LoginConfigStore.load().getLoginUserInfo().getSex());
    }

    @Test
    public void S82_chooseProvinceAndCity() {
        String phone = StandIns.newUser("地区用户");
        Activity info = myInfo();
        click(info, R.id.rl_userinfo_area);
        Activity province = StandIns.follow();
        assertTrue(province instanceof ProvinceActivity);
        StandIns.clickItem(province.findViewById(R.id.lsvProvince), "河北省");
        Activity city = StandIns.follow();
        assertTrue(city instanceof CityActivity);
        StandIns.clickItem(city.findViewById(R.id.lsvCity), "石家庄市");
        // Province is expected to finish only once it receives the city's result, so
        // returnTo(province, city) must come before the isFinishing check and before province's
        // own hand-back to info.
        returnTo(province, city);
        assertTrue(province.isFinishing());
        returnTo(info, province);
        // The area id is compared with a fixed expected value. The shown area is the province and
        // city joined by one space, and areaName must hold the same text.
        StandIns.idleUntil(() -> "130100".equals(profile(phone).get("areaId").getAsString()), 30000);
        StandIns.idleUntil(() -> "河北省 石家庄市".equals(text(info, R.id.tv_userinfo_area)), 30000);
        assertEquals("河北省 石家庄市", profile(phone).get("areaName").getAsString());
    }

    @Test
    public void S83_pickNearbyAddressForServiceListing() {
        // 李四 has no service yet: Me > my service > publish, then the address row
        StandIns.login("13800000002", "123456");
        // All four permissions are granted before the screens start, so the picker runs with
        // location available; the next test denies location instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = MeSettingsJobsTest.meTab();
        main.findViewById(R.id.me_fw_layout).performClick();
        Activity details = StandIns.follow();
        // Polls until the empty-state publish button is visible before tapping it.
        StandIns.idleUntil(() -> details.findViewById(R.id.bt_my_service_empty).isShown(), 30000);
        click(details, R.id.bt_my_service_empty);
        Activity issue = StandIns.follow();
        assertTrue(issue instanceof IssueServiceActivity);
        click(issue, R.id.ll_issue_service_position);
        Activity choose = StandIns.follow();
        assertTrue(choose instanceof ChooseAddressActivity);
        ListView list = choose.findViewById(R.id.circle_fragment_listview);
        // More than two rows must arrive before the tap; row 1 is chosen, passing 1 as both
        // position and id.
        StandIns.idleUntil(() -> list.getAdapter().getCount() > 2, 30000);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(choose.isFinishing());
        // The picker must hand back its choice in the address extra with result code 200. The
        // address contains a • separator, which the publishing screen drops when it shows the
        // text.
        String address = shadowOf(choose).getResultIntent().getStringExtra("address");
        assertEquals(200, shadowOf(choose).getResultCode());
        returnTo(issue, choose);
        assertTrue(address.contains("•"));
        assertEquals(address.replace("•", ""), text(issue, R.id.tv_issue_service_position));
    }

    @Test
    public void S83_deniedLocationDoesNotBlockTheAddressPicker() {
        StandIns.login("13800000002", "123456");
        // Location is granted first so that the Me and service screens start normally. It is
        // denied only once IssueServiceActivity is open, just before the picker is launched.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = MeSettingsJobsTest.meTab();
        main.findViewById(R.id.me_fw_layout).performClick();
        Activity details = StandIns.follow();
        StandIns.idleUntil(() -> details.findViewById(R.id.bt_my_service_empty).isShown(), 30000);
        click(details, R.id.bt_my_service_empty);
        Activity issue = StandIns.follow();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        click(issue, R.id.ll_issue_service_position);
        Activity choose = StandIns.follow();
        // The picker must be showing a dialog. Every permission named in its last request is then
        // answered with PERMISSION_DENIED through PermissionRequests.handleRequestResult, and the
        // dialog must close.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String[] asked = shadowOf(choose).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        PermissionRequests.handleRequestResult(asked, denied);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
