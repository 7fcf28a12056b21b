/*
 * Covers the organisation area from end to end. It lists and opens an organisation, creates one
 * through its form, invites and removes members, and opens the clients list, where a client is
 * added from a web form. It also covers organisation notices over IM, keeping picked friends
 * across a search, and the local organisation store. Tests run either as the seeded first account,
 * whose organisation and client already exist, or as a new user who creates an organisation
 * through API 103009 so member changes start from a known list. Child screens started for a result
 * have their result handed back with Org.returnResult after they finish. Server and local state
 * are then confirmed with API calls or the DAOs.
 */
package com.dorravex.OAConnect.jobs.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.c.organize.OrganizeDao;
import com.dorravex.OAConnect.manager.c.organize.OrganizeMsgDao;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.ui.contacts.notice.NoticeMessageActivity;
import com.dorravex.OAConnect.ui.organize.msg.OrganizeMsgActivity;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.ui.organize.MyOrganizationActivity;
import com.dorravex.OAConnect.ui.organize.create.CreateOrganizationActivity;
import com.dorravex.OAConnect.ui.organize.industry.OrganizationIndustryActivity;
import com.dorravex.OAConnect.ui.organize.member.InvitedOrganizeMembersActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizationClientsActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizeMemberListActivity;
import com.dorravex.OAConnect.ui.organize.member.SelectOrganizeMemberActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.webbrowse.WebJsInvoker;
import com.dorravex.OAConnect.webbrowse.callbacks.WebViewConfigurator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V24-V29: my organisations, creating one, its members and its clients. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationJobsTest {

    @Test
    public void V24_myOrganizationsListAndHomePage() {
        StandIns.login("13800000001", "123456");
        // Waits until the seeded organisation's row has loaded.
        MyOrganizationActivity my = Org.myOrganizations("丰收农业合作社");
        ListView list = my.findViewById(R.id.lv_organization);
        View row = Org.row(list, "丰收农业合作社");
        // The row shows its index letter, expected to be F, and the auth mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.organization_index).getVisibility());
        assertEquals("F", ((TextView) row.findViewById(R.id.organization_index)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_auth).getVisibility());
        // Loading the list also stores it locally, so some stored row must have oid 1 and this
        // title. The |= lets the loop check every stored row.
        boolean cached = false;
        for (OrganizeModel o : OrganizeDao.getInstance().queryAllOrganizations()) {
            cached |= "1".equals(o.getOid()) && "丰收农业合作社".equals(o.getTitle());
        }
        assertTrue(cached);

        // Unfolding the row shows the members and clients links. The info area then opens the home
        // page, which is expected to show the members-and-clients block once its name has loaded.
        row.findViewById(R.id.rl_pull_down).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_member_list).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_clients_list).getVisibility());
        row.findViewById(R.id.organization_info).performClick();
        CompanyHomeActivity home = StandIns.next(CompanyHomeActivity.class);
        Org.until(() -> "丰收农业合作社".equals(((TextView) home.findViewById(R.id.tv_company_name)).getText().toString()), 20000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_company_members_and_customers_list).getVisibility());
    }

    @Test
    public void V25_createAnOrganization() {
        // A new user has no organisations, so myOrganizations gets null and waits for no row.
        StandIns.newUser("建组人");
        MyOrganizationActivity my = Org.myOrganizations(null);
        Org.click(my.getWindow().getDecorView(), "创建组织");
        CreateOrganizationActivity create = StandIns.next(CreateOrganizationActivity.class);
        // Appending nanoTime mod 100000 gives each run its own organisation name.
        String name = "新建合作社" + System.nanoTime() % 100000;
        ((EditText) create.findViewById(R.id.create_organize_edit_name)).setText(name);

        create.findViewById(R.id.industry_view).performClick();
        OrganizationIndustryActivity industry = StandIns.next(OrganizationIndustryActivity.class);
        Org.clickRow(industry.findViewById(R.id.listview), "种植");
        // The industry picker is a result screen, and returnResult hands its pick back so the form
        // shows 种植.
        Org.returnResult(create, industry);
        assertEquals("种植", ((TextView) create.findViewById(R.id.industry_name_tv)).getText().toString());

        create.findViewById(R.id.area_view).performClick();
        AreaChoiceProvinceActivity areas = StandIns.next(AreaChoiceProvinceActivity.class);
        ListView provinces = areas.findViewById(R.id.lsvProvince);
        // The same ListView drills down three levels (province, city, then district), and the form
        // joins the three names with spaces.
        Org.clickRow(provinces, "河北省");
        Org.clickRow(provinces, "保定市");
        Org.clickRow(provinces, "竞秀区");
        Org.returnResult(create, areas);
        assertEquals("河北省 保定市 竞秀区", ((TextView) create.findViewById(R.id.area_tv)).getText().toString());

        // first member: typed in (name + phone, an account is opened for the phone)
        create.findViewById(R.id.member_add_tv).performClick();
        Org.clickRow(Org.dialog().findViewById(R.id.listview), "添加成员");
        View add = Org.dialog();
        ((EditText) add.findViewById(R.id.add_organize_edit_name)).setText("张小明");
        // The phone is 139 plus eight digits: nanoTime mod 10^8, zero-padded. A remainder of 4207,
        // for example, gives 13900004207.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) add.findViewById(R.id.add_organizer_edit_phone)).setText(phone);
        add.findViewById(R.id.btn_right).performClick();
        // The count of 2 is the creating user plus the member just typed in.
        assertEquals("成员（2人）", ((TextView) create.findViewById(R.id.member_count_tv)).getText().toString());

        // Creating finishes the form, and its result goes back to my organisations, which then
        // lists the new name. The server must also hold an account for the typed phone, with the
        // typed name as its nickname.
        create.findViewById(R.id.create_organization_btn).performClick();
        Org.until(create::isFinishing, 20000);
        Org.returnResult(my, create);
        Org.until(() -> Org.row(my.findViewById(R.id.lv_organization), name) != null, 5000);
        com.google.gson.JsonObject member = StandIns.user(phone);
        assertEquals("张小明", member.get("nickName").getAsString());
    }

    @Test
    public void V26_inviteMembersAsAdmin() {
        StandIns.newUser("邀请人");
        // createOrg makes the organisation through the API with no typed-in members, and its
        // creator is the current user.
        String title = Org.freshName("邀请社");
        Org.createOrg(title);
        MyOrganizationActivity my = Org.myOrganizations(title);
        Org.openRowLink(my, title, R.id.rl_member_list);
        OrganizeMemberListActivity members = StandIns.next(OrganizeMemberListActivity.class);
        Org.until(() -> members.findViewById(R.id.member_add_tv).getVisibility() == View.VISIBLE, 20000);
        members.findViewById(R.id.member_add_tv).performClick();
        InvitedOrganizeMembersActivity invite = StandIns.next(InvitedOrganizeMembersActivity.class);
        // the add sheet opens with the screen: type one in
        Org.clickRow(Org.dialog().findViewById(R.id.listview), "添加成员");
        View add = Org.dialog();
        // freshPhone draws random 139 numbers until one has no account, so the invite always opens
        // a new account.
        String phone = Org.freshPhone();
        ((EditText) add.findViewById(R.id.add_organize_edit_name)).setText("李小红");
        ((EditText) add.findViewById(R.id.add_organizer_edit_phone)).setText(phone);
        add.findViewById(R.id.btn_right).performClick();
        // The typed member is listed on the invite screen before anything is saved.
        assertNotNull(Org.row(invite.findViewById(R.id.listview), "李小红"));

        // Saving finishes the invite screen. Its result is handed back to the member list, which
        // must then show the member, and the new account carries the typed nickname.
        invite.findViewById(R.id.bar_btn).performClick();
        Org.until(invite::isFinishing, 20000);
        Org.returnResult(members, invite);
        ListView list = members.findViewById(R.id.listview);
        Org.until(() -> Org.row(list, "李小红") != null, 20000);
        assertEquals("李小红", StandIns.user(phone).get("nickName").getAsString());
    }

    @Test
    public void V27_membersListOpensProfiles() {
        StandIns.login("13800000001", "123456");
        MyOrganizationActivity my = Org.myOrganizations("丰收农业合作社");
        Org.openRowLink(my, "丰收农业合作社", R.id.rl_member_list);
        OrganizeMemberListActivity members = StandIns.next(OrganizeMemberListActivity.class);
        ListView list = members.findViewById(R.id.listview);
        Org.until(() -> Org.row(list, "李四") != null, 20000);
        // Row 0 shows the logged-in account's own name, and that account sees the add button.
        assertNotNull(StandIns.find(list.getAdapter().getView(0, null, list), "张三"));
        assertEquals(View.VISIBLE, members.findViewById(R.id.member_add_tv).getVisibility());

        // Another member's row opens their contact card, with archiveId 10002. The account's own
        // row opens the own-profile screen instead.
        Org.clickRow(list, "李四");
        assertEquals("10002", StandIns.next(ContactInfoActivity.class).getIntent().getStringExtra("archiveId"));
        Org.clickRow(list, "张三");
        StandIns.next(Me_UserInfo_V2.class);
    }

    /** A member opens the members from the home page (a notice's link) before My organisation stored the list. */
    @Test
    public void V27_membersFromTheHomePageOfAnOrganisationNotStoredYet() {
        // The second seeded account has never opened My organisation in this run, so the local
        // store has no list yet.
        StandIns.login("13800000002", "123456");
        StandIns.startApp();
        // The home page is built directly with 1 as its i1 extra.
        CompanyHomeActivity home = org.robolectric.Robolectric.buildActivity(CompanyHomeActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), CompanyHomeActivity.class).putExtra("i1", "1")).setup().get();
        Org.until(() -> home.findViewById(R.id.ll_company_members_and_customers_list).getVisibility() == View.VISIBLE, 20000);
        home.findViewById(R.id.rl_company_members_list).performClick();
        // The member list is expected to close itself straight away.
        assertTrue(StandIns.next(OrganizeMemberListActivity.class).isFinishing());
    }

    @Test
    public void V28_removeMembersAsAdmin() {
        StandIns.newUser("清理人");
        String title = Org.freshName("清理社");
        // Two members are created with fresh phones. The oid is kept so that API 103013 can list
        // the members afterwards.
        String oid = Org.createOrg(title, "周大海", Org.freshPhone(), "吴小河", Org.freshPhone());
        MyOrganizationActivity my = Org.myOrganizations(title);
        Org.openRowLink(my, title, R.id.rl_member_list);
        OrganizeMemberListActivity members = StandIns.next(OrganizeMemberListActivity.class);
        ListView list = members.findViewById(R.id.listview);
        Org.until(() -> Org.row(list, "吴小河") != null, 20000);

        // bar_btn is pressed before a row's checkbox is ticked and the delete button is used.
        members.findViewById(R.id.bar_btn).performClick();
        ((CheckBox) Org.row(list, "周大海").findViewById(R.id.cb_select_man)).setChecked(true);
        members.findViewById(R.id.btn_delete_member).performClick();
        // After 确定, the local list must drop only the ticked member, and the server list through
        // 103013 must agree.
        Org.click(Org.dialog(), "确定");
        Org.until(() -> Org.row(list, "周大海") == null, 20000);
        assertNotNull(Org.row(list, "吴小河"));
        String stored = StandIns.api("103013", StandIns.attrs("oid", oid)).domains.toString();
        assertTrue(stored.contains("吴小河"));
        assertTrue(!stored.contains("周大海"));
    }

    @Test
    public void V29_clientsListAndNewClientFromTheWebForm() {
        StandIns.login("13800000001", "123456");
        MyOrganizationActivity my = Org.myOrganizations("丰收农业合作社");
        Org.openRowLink(my, "丰收农业合作社", R.id.rl_clients_list);
        OrganizationClientsActivity clients = StandIns.next(OrganizationClientsActivity.class);
        ListView list = clients.findViewById(R.id.client_listview);
        Org.until(() -> Org.row(list, "绿源养殖场") != null, 20000);

        // The client's home page opens with 2 as its i2 extra and is expected to show the 客户
        // label.
        Org.clickRow(list, "绿源养殖场");
        CompanyHomeActivity client = StandIns.next(CompanyHomeActivity.class);
        assertEquals("2", client.getIntent().getStringExtra("i2"));
        Org.until(() -> "客户".equals(((TextView) client.findViewById(R.id.tv_company_customer_label)).getText().toString()), 20000);

        clients.findViewById(R.id.client_add_tv).performClick();
        WebViewActivity form = StandIns.next(WebViewActivity.class);
        // The add button opens the client form in a web activity, and only its url extra is
        // checked.
        assertEquals("https://mqlw.platform.example/JXC/Customer/AddCustomer?boid=10001&entID=1", form.getIntent().getStringExtra("url"));
        // the form's page reports the client it created
        WebView web = (WebView) ((ViewGroup) form.findViewById(R.id.webview)).getChildAt(0);
        ((WebJsInvoker) shadowOf(web).getJavascriptInterface(WebViewConfigurator.JS_BRIDGE_NAME)).invoke(
                "{\"m\":\"qlw\",\"cmd\":\"qlwNotifyRefresh\",\"func\":\"create_client\",\"extra\":"
                        + "{\"oid\":\"77\",\"name\":\"东风饲料厂\",\"headIcon\":\"\",\"auth\":\"-1\"}}");
        // The form's create_client notice closes the form and adds the named client to the clients
        // list.
        Org.until(form::isFinishing, 5000);
        assertNotNull(Org.row(list, "东风饲料厂"));
    }

    @Test
    public void V30_organisationNoticesArriveOverImAndAreDeleted() {
        // newUser's return value serves both as the member's phone for createOrg and as the login
        // name.
        String member = StandIns.newUser("通知成员");
        // The admin account is made last, and the notice text expected below names it as the
        // inviter.
        StandIns.newUser("通知管理员");
        String title = Org.freshName("通知社");
        String oid = Org.createOrg(title, "通知成员", member);
        StandIns.login(member, "123456");
        android.app.Activity main = StandIns.startApp();
        // IM is started so that the organisation notice can arrive.
        StandIns.startIm();
        // Messages tab > the contacts button
        main.findViewById(R.id.rl1).performClick();
        Org.until(() -> main.findViewById(R.id.bar_main_chatmsglist_btn1) != null, 20000);
        main.findViewById(R.id.bar_main_chatmsglist_btn1).performClick();
        android.app.Activity contactsScreen = StandIns.follow();
        ListView contacts = contactsScreen.findViewById(R.id.lv_contacts);
        // The notice entry is inside the first row of the contacts list, so row 0 is bound to
        // reach it.
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.rl_contacts_notice).performClick();
        NoticeMessageActivity notices = StandIns.next(NoticeMessageActivity.class);
        Org.clickRow(notices.findViewById(R.id.listview), "组织消息");
        OrganizeMsgActivity msgs = StandIns.next(OrganizeMsgActivity.class);
        ListView list = msgs.findViewById(R.id.listview);
        // Once the notice shows, the organisation must be stored locally under its title, and no
        // notice may remain unread.
        Org.until(() -> Org.row(list, "通知管理员邀请你加入了" + title) != null, 20000);
        assertEquals(title, OrganizeDao.getInstance().findByOid(oid).title);
        assertEquals(0, OrganizeMsgDao.getInstance().countUnread());

        // Deleting the only message through a long press hides the list and leaves no message
        // stored.
        Org.row(list, title).findViewById(R.id.item_organize_msg).performLongClick();
        Org.clickRow(Org.dialog().findViewById(R.id.listview), "删除");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, OrganizeMsgDao.getInstance().queryAllMessages().size());
    }

    /** Friends ticked before a search are returned with the one ticked in the search. */
    @Test
    public void friendsPickedBeforeASearchAreKept() {
        StandIns.login("13800000001", "123456");
        // An empty joined list and a blank OrganizeModel are the extras used to build the picker
        // directly.
        android.content.Intent pick = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectOrganizeMemberActivity.class)
                .putStringArrayListExtra("intent_joined_jids_key", new java.util.ArrayList<>()).putExtra("intent_organize_model_key", new OrganizeModel());
        SelectOrganizeMemberActivity select = org.robolectric.Robolectric.buildActivity(SelectOrganizeMemberActivity.class, pick).setup().get();
        ListView list = select.findViewById(R.id.chatgroup_contacts_listView);
        // One friend is ticked and then the list is filtered by a search. A second friend ticked
        // there must come back alongside the first, making 2 picked.
        Org.row(list, "李四").findViewById(R.id.cb_select_man).performClick();
        EditText search = select.findViewById(R.id.et_invite);
        search.setText("王五");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Org.row(list, "王五").findViewById(R.id.cb_select_man).performClick();
        select.findViewById(R.id.bar_btn).performClick();
        java.util.List<?> picked = (java.util.List<?>) shadowOf(select).getResultIntent().getSerializableExtra("intent_select_model_key");
        assertEquals(2, picked.size());
    }

    /** A stored organisation read back, renamed and saved keeps its time and join flag. */
    @Test
    public void storedOrganisationSavedAgainKeepsTimeAndJoinFlag() {
        StandIns.login("13800000001", "123456");
        OrganizeModel org = new OrganizeModel();
        // A 9 followed by a nanoTime remainder gives a fresh oid for this row.
        org.setOid("9" + System.nanoTime() % 100000);
        org.setTitle("旧名社");
        org.setDatetime("1700000000000");
        org.setIsJoin("0");
        OrganizeDao.getInstance().save(org);
        OrganizeModel read = OrganizeDao.getInstance().findByOid(org.getOid());
        read.setTitle("新名社");
        // The saved object is the one read back, with only its title changed. Its datetime and its
        // join flag of 0 must survive the second save.
        OrganizeDao.getInstance().save(read);
        OrganizeModel stored = OrganizeDao.getInstance().findByOid(org.getOid());
        assertEquals("1700000000000", stored.getDatetime());
        assertEquals("0", stored.isJoin);
    }
}
