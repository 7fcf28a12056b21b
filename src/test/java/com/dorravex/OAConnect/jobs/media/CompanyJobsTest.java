/*
 * Robolectric tests of a company's home page, its name-card dialog and what admins and members can
 * do from it. Read-only tests log in to fixed accounts and open a seeded certified company. Tests
 * that change state first build a fresh uncertified company with companyOf, then read its title
 * and oid back with detailTitle and oidOf. They log in as the admin or a member, open the page
 * through openCompany and act on it. The outcome is then checked with server calls (detail,
 * oidOf), not only with the UI.
 */
package com.dorravex.OAConnect.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.company.CompanyDetailsActivity;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.note.NoteAnyTimeActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizationClientsActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizeMemberListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs C59-C66: a company's home page, its name card, and what members and admins do there. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    /** Me tab > 我的组织 > the company's row: its home page once the details arrived. */
    static CompanyHomeActivity openCompany(String title) {
        Activity main = StandIns.startApp();
        // meRow opens the Me tab's organization list, and the company is chosen by tapping the
        // text of its title.
        Activity list = MediaJobs.meRow(main, R.id.me_organization_layout);
        MediaJobs.click(list.getWindow().getDecorView(), title);
        CompanyHomeActivity home = (CompanyHomeActivity) StandIns.follow();
        // The name view starts without the title, so waiting until it matches means the company
        // details have arrived.
        StandIns.idleUntil(() -> title.contentEquals(((TextView) home.findViewById(R.id.tv_company_name)).getText()), 30000);
        return home;
    }

    /** A fresh company of a fresh admin (not certified), with the given members; the app logs in as the admin. */
    static MediaJobs.Peer companyOf(String title, MediaJobs.Peer... members) {
        // The admin's name uses the title's first two characters, so titles must have at least
        // two.
        MediaJobs.Peer admin = MediaJobs.Peer.register("管理员" + title.substring(0, 2));
        JsonArray ids = new JsonArray();
        for (MediaJobs.Peer m : members) {
            ids.add(m.id);
        }
        // Members go in one part of type "user" listing their ids; with no members the id array is
        // empty.
        JsonObject part = MediaJobs.attrs("type", "user", "data", ids);
        JsonArray parts = new JsonArray();
        parts.add(part);
        admin.call("103009", MediaJobs.attrs("title", title, "industry", "1", "province", "110000", "city", "110100",
                "country", "110101", "members", parts), null);
        // The admin peer is returned, not the company; callers read the title and oid back from
        // the server.
        return admin;
    }

    static JsonObject detail(MediaJobs.Peer viewer, String oid) {
        // Returns the "info" object of the company's details as the given viewer receives them.
        return viewer.call("103014", MediaJobs.attrs("oid", oid), null).getAsJsonObject("domains").getAsJsonObject("info");
    }

    static String oidOf(MediaJobs.Peer member, String title) {
        // Scans the viewer's organization list for an exact title match.
        for (com.google.gson.JsonElement e : member.call("103019", null, null).getAsJsonObject("domains").getAsJsonArray("organizationList")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject().get("oid").getAsString();
            }
        }
        // Null means the viewer no longer belongs to any company with that title; C63 and C64 use
        // this to prove a disband or a leave.
        return null;
    }

    @Test
    public void C59_companyHomeShowsTheCompanyAsItsAdminSeesIt() {
        StandIns.login("13800000001", "123456");
        CompanyHomeActivity home = openCompany("丰收农业合作社");
        assertEquals("北京市东城区丰收路1号", ((TextView) home.findViewById(R.id.tv_company_address)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_company_certified_status).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_company_members_and_customers_list).getVisibility());
        // certified: the admin can no longer disband it
        assertEquals(View.GONE, home.findViewById(R.id.bt_company_dissolution).getVisibility());
    }

    @Test
    public void C60_enterpriseWindowOfAClientCompanyOpensItsShortcuts() {
        StandIns.login("13800000001", "123456");
        CompanyHomeActivity own = openCompany("丰收农业合作社");
        // From the customers list, a client company's home page is opened; its enterprise window
        // should hold two shortcuts.
        own.findViewById(R.id.rl_company_customers_list).performClick();
        Activity clients = StandIns.follow();
        assertTrue(clients instanceof OrganizationClientsActivity);
        MediaJobs.click(clients.getWindow().getDecorView(), "绿源养殖场");
        CompanyHomeActivity client = (CompanyHomeActivity) StandIns.follow();
        GridView grid = client.findViewById(R.id.gv_company_enterprise_window);
        // The grid adapter fills asynchronously, so the test waits for both items before clicking
        // them by position.
        StandIns.idleUntil(() -> grid.getAdapter().getCount() == 2, 30000);
        assertEquals(View.VISIBLE, client.findViewById(R.id.ll_company_enterprise_window).getVisibility());
        // Position 0 should open a web page and position 1 a note screen; a null view is enough
        // for performItemClick.
        grid.performItemClick(null, 0, 0);
        Activity web = StandIns.follow();
        assertTrue(web instanceof WebViewActivity);
        grid.performItemClick(null, 1, 0);
        assertTrue(StandIns.follow() instanceof NoteAnyTimeActivity);
    }

    @Test
    public void C61_nameCardSharesCallsAndMessagesTheAdmin() {
        StandIns.login("13800000002", "123456");
        CompanyHomeActivity home = openCompany("丰收农业合作社");
        // The card is tapped again before each icon, so getLatestDialog returns a newly shown
        // dialog each time.
        home.findViewById(R.id.rl_company_name_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_company_name_card_menu).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShiftSendListActivity_V2.class.getName(), share.getComponent().getClassName());
        // The share intent's content must mention the company's name.
        assertTrue(share.getStringExtra("keyShiftContent").contains("丰收农业合作社"));
        home.findViewById(R.id.rl_company_name_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_company_name_card_phone).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-80000002", dial.getDataString());
        home.findViewById(R.id.rl_company_name_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_company_name_card_chat).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must target the admin account's jid, looked up from the server through
        // MediaJobs.user.
        assertEquals(MediaJobs.user("13800000001").get("jid").getAsString(), chat.getStringExtra("toJid"));
    }

    @Test
    public void C62_adminEditsCompanyDetails() {
        // A three-digit suffix keeps the new company's title unique enough across runs.
        MediaJobs.Peer admin = companyOf("编辑测试农场" + System.nanoTime() % 1000);
        // The title is read back from the server rather than reused, so later lookups match what
        // the server stored.
        String title = detailTitle(admin);
        StandIns.login(admin.phone, admin.password);
        CompanyHomeActivity home = openCompany(title);
        home.findViewById(R.id.rl_company_details).performClick();
        CompanyDetailsActivity details = (CompanyDetailsActivity) StandIns.follow();
        TextView bar = details.findViewById(R.id.bar_btn);
        // The first click on the bar button switches to editing, and the second click saves.
        bar.performClick();
        ((EditText) details.findViewById(R.id.et_company_details_office_address)).setText("北京市东城区新路8号");
        ((EditText) details.findViewById(R.id.et_company_details_phone)).setText("010-66668888");
        bar.performClick();
        // The button's text turning back to "编辑" marks the end of the save, so the server check
        // below sees the new values.
        StandIns.idleUntil(() -> "编辑".contentEquals(bar.getText()), 30000);
        JsonObject info = detail(admin, oidOf(admin, title));
        assertEquals("北京市东城区新路8号", info.get("address").getAsString());
        assertEquals("010-66668888", info.get("tel").getAsString());
    }

    static String detailTitle(MediaJobs.Peer admin) {
        // Takes the first organization, which is only right for an account in one organization,
        // such as the fresh admin from companyOf.
        return admin.call("103019", null, null).getAsJsonObject("domains").getAsJsonArray("organizationList")
                .get(0).getAsJsonObject().get("title").getAsString();
    }

    @Test
    public void C63_adminDisbandsTheCompany() {
        MediaJobs.Peer admin = companyOf("解散测试农场" + System.nanoTime() % 1000);
        String title = detailTitle(admin);
        String oid = oidOf(admin, title);
        StandIns.login(admin.phone, admin.password);
        CompanyHomeActivity home = openCompany(title);
        // For the admin, the dissolution button disbands the company after StandIns.confirm; the
        // page finishing marks completion.
        home.findViewById(R.id.bt_company_dissolution).performClick();
        StandIns.confirm();
        StandIns.idleUntil(home::isFinishing, 30000);
        assertEquals(null, oidOf(admin, title));
    }

    @Test
    public void C64_memberLeavesTheCompany() {
        MediaJobs.Peer member = MediaJobs.Peer.register("成员");
        MediaJobs.Peer admin = companyOf("退出测试农场" + System.nanoTime() % 1000, member);
        String title = detailTitle(admin);
        StandIns.login(member.phone, member.password);
        CompanyHomeActivity home = openCompany(title);
        // A member does not see the details-and-certification section.
        assertEquals(View.GONE, home.findViewById(R.id.ll_company_details_and_certification).getVisibility());
        // For a member, the same button leaves the company. Afterward the member no longer lists
        // it, while the admin still does.
        home.findViewById(R.id.bt_company_dissolution).performClick();
        StandIns.confirm();
        StandIns.idleUntil(home::isFinishing, 30000);
        assertEquals(null, oidOf(member, title));
        assertEquals(title, detailTitle(admin));
    }

    @Test
    public void C65_adminOfAnUncertifiedCompanyStartsCertification() {
        MediaJobs.Peer admin = companyOf("认证测试农场" + System.nanoTime() % 1000);
        String title = detailTitle(admin);
        StandIns.login(admin.phone, admin.password);
        CompanyHomeActivity home = openCompany(title);
        // The certification row is enabled only while the company is uncertified. Here it must
        // open a web page at ApiConfig.authorizationUrl followed by the oid.
        assertTrue(home.findViewById(R.id.rl_company_certification).isEnabled());
        home.findViewById(R.id.rl_company_certification).performClick();
        Activity web = StandIns.follow();
        assertTrue(web instanceof WebViewActivity);
        assertEquals(ApiConfig.authorizationUrl + oidOf(admin, title), web.getIntent().getStringExtra("url"));
    }

    @Test
    public void C66_membersAndCustomersOfTheCompany() {
        StandIns.login("13800000001", "123456");
        CompanyHomeActivity home = openCompany("丰收农业合作社");
        home.findViewById(R.id.rl_company_members_list).performClick();
        Activity members = StandIns.follow();
        assertTrue(members instanceof OrganizeMemberListActivity);
        // Both lists load asynchronously, so the test waits for a known member's name and then for
        // the client company's name.
        StandIns.idleUntil(() -> StandIns.find(members.getWindow().getDecorView(), "李四") != null, 30000);
        home.findViewById(R.id.rl_company_customers_list).performClick();
        Activity clients = StandIns.follow();
        StandIns.idleUntil(() -> StandIns.find(clients.getWindow().getDecorView(), "绿源养殖场") != null, 30000);
    }
}
