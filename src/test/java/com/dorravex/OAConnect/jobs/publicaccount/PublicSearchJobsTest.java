/*
 * Drives the public-account screens under Robolectric. Each test registers a user through PaJobs,
 * opens the list of accounts not yet followed from My accounts, and then searches for an account,
 * follows it or unfollows it. Every result is checked in three places: the screen that opens next,
 * the local PublicAccountDao, and the follow list that PaJobs.follows returns for the user's
 * phone. Views filled in asynchronously are polled with StandIns.idleUntil, up to 15 s, before any
 * assertion reads them.
 */
package com.dorravex.OAConnect.jobs.publicaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.noattentionpublic.SearchPublicActivity;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding public accounts, their detail page, following and unfollowing (jobs I50, I51). */
@RunWith(RobolectricTestRunner.class)
public class PublicSearchJobsTest {

    /** My accounts > "+" (accounts not yet followed); returns that screen. */
    static Activity notFollowed() {
        Activity app = PaJobs.myAccounts();
        // The title bar button is the "+". The next line returns the screen this click starts.
        app.findViewById(R.id.bar_btn).performClick();
        return StandIns.follow();
    }

    /**
     * Reads the title bar text, which shows the account a chat screen was opened for.
     */
    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.bar_title)).getText().toString();
    }

    /**
     * I50 searches by typing 养殖, with no Search key pressed. The only match is followed from its
     * row button, which opens the account's chat and turns the button into 进入.
     */
    @Test
    public void I50_searchAndFollowAnAccount() {
        String phone = PaJobs.newUser();
        notFollowed().findViewById(R.id.rl_search_public).performClick();
        Activity search = StandIns.follow();
        assertTrue(search instanceof SearchPublicActivity);
        ((EditText) search.findViewById(R.id.bar_serach_edit)).setText("养殖");
        ListView list = search.findViewById(R.id.listview);
        // Results arrive asynchronously, so the count is polled until it is non-zero, and then it
        // must be exactly one.
        StandIns.idleUntil(() -> list.getAdapter().getCount() > 0, 15000);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a new row from its current data instead of
        // reusing an old one.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("养殖技术", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("关注", ((Button) row.findViewById(R.id.button)).getText().toString());
        row.findViewById(R.id.button).performClick();

        Activity chat = StandIns.next();
        assertTrue(chat instanceof PublicChatActivity);
        assertEquals("养殖技术", title(chat));
        assertTrue(PublicAccountDao.getInstance().existsByAccountId("2"));
        // The id is matched with its quotes so that "2" cannot match inside another id such as
        // "12".
        assertTrue(PaJobs.follows(phone).contains("\"2\""));
        // Row 0 is rebuilt from the same adapter after the follow, and its button must now read
        // 进入.
        assertEquals("进入", ((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.button)).getText().toString());
    }

    /**
     * I51 opens 农业资讯 from the unfollowed list, dials its phone and follows it from the detail
     * page. It then reaches the detail page again from the chat's title bar and unfollows there.
     */
    @Test
    public void I51_detailPageFollowAndUnfollow() {
        String phone = PaJobs.newUser();
        Activity all = notFollowed();
        ListView list = all.findViewById(R.id.listview);
        StandIns.idleUntil(() -> StandIns.rowOf(list, "农业资讯") >= 0, 15000);
        StandIns.clickItem(list, "农业资讯");
        Activity detail = StandIns.follow();
        assertTrue(detail instanceof PublicAccountDetailActivity);
        // The function text appears only after the detail data has loaded, so the rows are not
        // clicked until it shows.
        StandIns.idleUntil(() -> "每日农业新闻与市场行情".contentEquals(((TextView) detail
                .findViewById(R.id.public_account_function_textView)).getText()), 15000);
        detail.findViewById(R.id.telephone_layout).performClick();
        // Dialling starts an outside activity, so its intent is read from the application shadow's
        // list of started activities.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:010-80000001", dial.getDataString());

        // This button both follows the account and opens its chat, and it shows the 关注公共号成功 toast.
        detail.findViewById(R.id.me_about_oaconnect_feedback_button1).performClick();
        Activity chat = StandIns.next();
        assertEquals("关注公共号成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PaJobs.follows(phone).contains("\"1\""));
        assertTrue(PublicAccountDao.getInstance().existsByAccountId("1"));

        // from the chat's title-right the detail page again: its menu unfollows
        chat.findViewById(R.id.bar_right).performClick();
        Activity again = StandIns.follow();
        // The menu button is polled until it is visible before it is clicked.
        StandIns.idleUntil(() -> again.findViewById(R.id.bar_right).getVisibility() == View.VISIBLE, 15000);
        again.findViewById(R.id.bar_right).performClick();
        PaJobs.clickInPopup("取消关注");
        StandIns.confirm();
        // The unfollow ends by finishing the detail page. The test waits for that before it checks
        // the toast and both stores.
        StandIns.idleUntil(again::isFinishing, 15000);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertFalse(PublicAccountDao.getInstance().existsByAccountId("1"));
        assertFalse(PaJobs.follows(phone).contains("\"1\""));
    }

    /** A search without a match shows the empty view; clearing the box goes back to the prompt. */
    @Test
    public void searchWithoutMatchAndClearing() {
        // The phone is not needed here because nothing gets followed.
        PaJobs.newUser();
        notFollowed().findViewById(R.id.rl_search_public).performClick();
        Activity search = StandIns.follow();
        ((EditText) search.findViewById(R.id.bar_serach_edit)).setText("没有这个公共号");
        View empty = search.findViewById(R.id.ll_empty_view);
        // The empty view appears asynchronously. The result layout must be hidden at the same
        // time.
        StandIns.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 15000);
        assertEquals(View.GONE, search.findViewById(R.id.layout).getVisibility());
        // The checks after this click run without waiting, so clearing the box must switch back to
        // the prompt at once.
        search.findViewById(R.id.bar_serach_del).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_search_prompt).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
