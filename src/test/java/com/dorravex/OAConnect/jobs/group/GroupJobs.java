package com.dorravex.OAConnect.jobs.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.ChatGroupMsgAdapter;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.group.GroupDetailActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The group jobs' own steps (reaching the group screens as a user does). */
final class GroupJobs {

    private GroupJobs() {
    }

    /** Logged in as phone (password 123456), the app started from its launcher and its IM online. */
    static Activity signIn(String phone) {
        StandIns.login(phone, "123456");
        Activity main = StandIns.startApp();
        StandIns.startIm();
        return main;
    }

    /** The Messages tab's "+" menu, then the item titled title; returns the screen it opened. */
    static Activity plusMenu(Activity main, int title) {
        main.findViewById(R.id.rl1).performClick();
        StandIns.idleUntil(() -> main.findViewById(R.id.bar_main_chatmsglist_btn3) != null, 5000);
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        popupItem(main.getString(title));
        return StandIns.follow();
    }

    /** Clicks the row of the latest popup menu (PopMenuHelper) that shows text. */
    static void popupItem(String text) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) StandIns.find(pop.getContentView(), text).getParent()).performClick();
    }

    /**
     * Creates a group with the given friends (their phones) as the signed-in user: Messages "+" >
     * create group > "+" tile > tick the friends > confirm; returns the group chat that opens.
     */
    static GroupChatActivity createGroup(Activity main, String... phones) {
        GroupDetailActivity detail = (GroupDetailActivity) plusMenu(main, R.string.pop_build_group);
        Activity invite = gridTile(detail, addTile(detail));
        for (String phone : phones) {
            tick((AbsListView) invite.findViewById(R.id.chatgroup_contacts_listView), StandIns.user(phone).get("jid").getAsString(), R.id.cb_select_man);
        }
        invite.findViewById(R.id.bar_btn).performClick();
        StandIns.idleUntil(invite::isFinishing, 25000);
        returnResult(detail, invite);
        return (GroupChatActivity) StandIns.follow();
    }

    /** The add tile's position in GroupDetailActivity's member grid (right after the members; delete is next). */
    static int addTile(Activity detail) {
        return ((ChatGroupMsgAdapter) ((GridView) detail.findViewById(R.id.scrollViewGridView1)).getAdapter()).getItems().size();
    }

    /** Taps tile position of the member grid; returns the screen it opened. */
    static Activity gridTile(Activity detail, int position) {
        GridView grid = detail.findViewById(R.id.scrollViewGridView1);
        grid.performItemClick(null, position, position);
        return StandIns.follow();
    }

    /** Ticks the check box (checkBox, an id) of the row of list that shows text. */
    static void tick(AbsListView list, String text, int checkBox) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (StandIns.find(row, text) != null) {
                row.findViewById(checkBox).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Runs the main looper until the app starts an activity by class (replies on the way); returns it, set up. */
    static Activity awaitStarted(long timeoutMillis) {
        Intent[] next = new Intent[1];
        StandIns.idleUntil(() -> {
            Intent n;
            while (next[0] == null && (n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                next[0] = n.getComponent() != null ? n : null;
            }
            return next[0] != null;
        }, timeoutMillis);
        try {
            return org.robolectric.Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result child finished with to parent, which started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The group chat's title menu > 群详情 (GroupDetailActivity). */
    static GroupDetailActivity groupInfo(Activity chat) {
        chat.findViewById(R.id.bar_right).performClick();
        popupItem("群详情");
        GroupDetailActivity detail = (GroupDetailActivity) StandIns.follow();
        idleUntilNoDialog();
        return detail;
    }

    /** Group info > 群聊名称 > the new name > 确定 (the owner renames the group). */
    static void rename(Activity chat, String topic) {
        GroupDetailActivity detail = groupInfo(chat);
        detail.findViewById(R.id.group_name_layout).performClick();
        Activity rename = StandIns.follow();
        ((android.widget.EditText) rename.findViewById(R.id.editor_bottom_line_Text)).setText(topic);
        rename.findViewById(R.id.bar_btn).performClick();
        StandIns.idleUntil(rename::isFinishing, 15000);
    }

    /** The owner's join-approval switch in group info, turned on (the first time: its explanation, confirmed). */
    static void approvalOn(GroupDetailActivity detail) {
        detail.findViewById(R.id.switch_join_confirm_parent).performClick();
        confirm();
        StandIns.idleUntil(((android.support.v7.widget.SwitchCompat) detail.findViewById(R.id.switch_join_confirm))::isChecked, 15000);
    }

    /** Runs the main looper until no progress dialog (a MaterialDialog without buttons) shows. */
    static void idleUntilNoDialog() {
        StandIns.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        }, 20000);
    }

    /** Long-presses the row of list that shows text. */
    static void longClickItem(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (StandIns.find(row, text) != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Picks the item text of the latest list dialog (MaterialDialog items). */
    static void pick(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView items = d.getRecyclerView();
        items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1000, items.getMeasuredHeight());
        items.findViewHolderForAdapterPosition(d.getItems().indexOf(text)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the latest MaterialDialog (its positive button). */
    static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Another user (owner, a Peer) creates a group with members (JIDs) from their own client: the
     * create packet to the component; returns the new group's id from the component's echo.
     */
    static String peerCreates(StandIns.Peer owner, String topic, String... members) throws Exception {
        owner.send("nxincomponent.im.platform.example", 2, "type", "10", "toJID", String.join(",", members),
                "topic", StandIns.b64(topic), "content", "");
        String echo = owner.await(10000, "type='10'", StandIns.b64(topic));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("roomId=['\"](\\d+)").matcher(echo);
        if (!m.find()) {
            throw new AssertionError("no roomId in " + echo);
        }
        return m.group(1);
    }

    /** A group as the backend stand-in keeps it (GET /stub/room). */
    static JsonObject room(String roomId) {
        try (InputStream in = new URL("http://localhost/stub/room?id=" + roomId).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
