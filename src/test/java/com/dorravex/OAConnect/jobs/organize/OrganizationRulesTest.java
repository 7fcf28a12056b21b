/*
 * Checks the refusals of three organisation jobs, each read back from the latest toast or the
 * screen's state: creating an organisation, adding a typed-in member while creating one, and
 * managing the member list. Each test starts from a fresh login, so the checks do not depend on
 * what earlier tests created. The create test tries the checks one at a time on a single create
 * screen, so the typed name and the chosen industry stay in place between submits. The checks run
 * in order: empty name, name length, missing industry, then the server's reply.
 */
package com.dorravex.OAConnect.jobs.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.organize.MyOrganizationActivity;
import com.dorravex.OAConnect.ui.organize.create.CreateOrganizationActivity;
import com.dorravex.OAConnect.ui.organize.industry.OrganizationIndustryActivity;
import com.dorravex.OAConnect.ui.organize.member.InvitedOrganizeMembersActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizeMemberListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules and error replies the organisation jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationRulesTest {

    /**
     * Sets the name field and taps create. The until call passes a condition that already holds
     * and a zero limit, and it comes before every toast read that follows a submit.
     */
    static void submit(CreateOrganizationActivity create, String name) {
        ((EditText) create.findViewById(R.id.create_organize_edit_name)).setText(name);
        create.findViewById(R.id.create_organization_btn).performClick();
        Org.until(() -> true, 0);
    }

    /** Name 3-20 characters and an industry; a name the server already has is refused by its reply. */
    @Test
    public void createOrganizationRefusesBadNameMissingIndustryAndTakenName() {
        StandIns.newUser("规则人");
        MyOrganizationActivity my = Org.myOrganizations(null);
        Org.click(my.getWindow().getDecorView(), "创建组织");
        CreateOrganizationActivity create = StandIns.next(CreateOrganizationActivity.class);

        // A name of only spaces gets the empty-name message, not the length message, so the name
        // is trimmed before it is checked.
        submit(create, "  ");
        assertEquals("请输入组织名称", ShadowToast.getTextOfLatestToast());
        // Two characters is below the 3-20 range, so the length message is shown.
        submit(create, "合作");
        assertEquals("组织名称为3-20个字", ShadowToast.getTextOfLatestToast());
        // freshName gives a name of valid length, so the next check in line, the missing industry,
        // is the one that fails.
        submit(create, Org.freshName("合作社"));
        assertEquals("请选择行业", ShadowToast.getTextOfLatestToast());

        // The industry is picked on its own screen, and returnResult hands that screen's result
        // back to the create screen before the next submit.
        create.findViewById(R.id.industry_view).performClick();
        OrganizationIndustryActivity industry = StandIns.next(OrganizationIndustryActivity.class);
        Org.clickRow(industry.findViewById(R.id.listview), "养殖");
        Org.returnResult(create, industry);
        submit(create, "丰收农业合作社");
        // A name the server already holds passes every local check, so the refusal arrives only
        // with the reply; the wait allows up to 20000 ms.
        Org.until(() -> "该组织名称已存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000);
        assertFalse(create.isFinishing());
        // Code 103019 with an empty body lists the user's organisations. The user is new, so a
        // count of zero means the refused create left nothing behind.
        assertEquals(0, StandIns.api("103019", new com.google.gson.JsonObject()).domains.getAsJsonArray("organizationList").size());
    }

    /** A typed-in member needs a 2-5 character name and a mobile number not in the list yet. */
    @Test
    public void typedInMemberNeedsFullNameValidPhoneAndNoRepeat() {
        // newUser returns the new user's mobile number, which is used at 80 as the number that is
        // already taken.
        String me = StandIns.newUser("查重人");
        MyOrganizationActivity my = Org.myOrganizations(null);
        Org.click(my.getWindow().getDecorView(), "创建组织");
        CreateOrganizationActivity create = StandIns.next(CreateOrganizationActivity.class);
        create.findViewById(R.id.member_add_tv).performClick();
        // Adding a member opens a choice dialog first; picking its add row opens the entry dialog
        // that Org.dialog() returns next.
        Org.clickRow(Org.dialog().findViewById(R.id.listview), "添加成员");
        View add = Org.dialog();
        EditText name = add.findViewById(R.id.add_organize_edit_name), phone = add.findViewById(R.id.add_organizer_edit_phone);

        // The phone is valid here, so only the one-character name can cause the refusal.
        name.setText("王");
        phone.setText("13912345678");
        add.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入完整的姓名", ShadowToast.getTextOfLatestToast());
        name.setText("王小二");
        phone.setText("1391234");
        add.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The creator's own number counts as already added.
        phone.setText(me);
        add.findViewById(R.id.btn_right).performClick();
        assertEquals("该成员已经添加过了", ShadowToast.getTextOfLatestToast());
        // After three refusals the list still holds one entry, the creator.
        assertEquals(1, create.members.size());
    }

    /** Only the admin (the first member) manages; deleting or inviting nobody is refused. */
    @Test
    public void onlyTheAdminManagesAndEmptyActionsAreRefused() {
        // Logs in as an existing account that belongs to the seeded organisation but is not its
        // first member.
        StandIns.login("13800000002", "123456");
        MyOrganizationActivity my = Org.myOrganizations("丰收农业合作社");
        Org.openRowLink(my, "丰收农业合作社", R.id.rl_member_list);
        OrganizeMemberListActivity asMember = StandIns.next(OrganizeMemberListActivity.class);
        ListView list = asMember.findViewById(R.id.listview);
        Org.until(() -> Org.row(list, "李四") != null, 20000);
        // Both the add and the manage controls are hidden from a non-admin.
        assertEquals(View.GONE, asMember.findViewById(R.id.member_add_tv).getVisibility());
        assertEquals(View.GONE, asMember.findViewById(R.id.bar_btn).getVisibility());

        // A new user creates its own organisation with one other member, so this user is the
        // admin.
        StandIns.newUser("空操作人");
        String title = Org.freshName("空操作社");
        Org.createOrg(title, "孙小梅", Org.freshPhone());
        my = Org.myOrganizations(title);
        Org.openRowLink(my, title, R.id.rl_member_list);
        OrganizeMemberListActivity asAdmin = StandIns.next(OrganizeMemberListActivity.class);
        ListView members = asAdmin.findViewById(R.id.listview);
        Org.until(() -> Org.row(members, "孙小梅") != null, 20000);
        // The first tap enters manage mode. Deleting with no member selected is refused, and a
        // second tap leaves the mode, so the label reads 管理 again.
        asAdmin.findViewById(R.id.bar_btn).performClick();
        asAdmin.findViewById(R.id.btn_delete_member).performClick();
        assertEquals("请选择要删除的成员", ShadowToast.getTextOfLatestToast());
        asAdmin.findViewById(R.id.bar_btn).performClick();
        assertEquals("管理", ((TextView) asAdmin.findViewById(R.id.bar_btn)).getText().toString());

        asAdmin.findViewById(R.id.member_add_tv).performClick();
        InvitedOrganizeMembersActivity invite = StandIns.next(InvitedOrganizeMembersActivity.class);
        Org.dialog();
        // Confirming with no one added is refused, and the invite screen stays open.
        invite.findViewById(R.id.bar_btn).performClick();
        assertEquals("请添加成员", ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());
    }
}
