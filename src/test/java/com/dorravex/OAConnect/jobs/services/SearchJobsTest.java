/*
 * Exercises the search reached from the Messages tab in two ways: one query across device contacts
 * and online content, and a search within one kind opened from the kind buttons. search() logs in
 * a seed user and returns the SearchActivity. find() types a query and submits it through the
 * editor action. tapRow and found read result rows back from the list adapter. Results load
 * asynchronously, so checks on them wait in Steps.until with a time limit.
 */
package com.dorravex.OAConnect.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.fragment.FragmentMsg;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.search.SearchActivity;
import com.dorravex.OAConnect.ui.search.SearchMoreActivity;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** V22-V23: searching everything at once, and within one kind. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** Messages tab > the search bar, as 13800000001 (whose contacts are on the device). */
    static SearchActivity search() {
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        main.findViewById(R.id.rl1).performClick();
        // Idling the main looper runs the work queued by the tab click, so the fragments exist
        // before they are listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMsg) {
                f.getView().findViewById(R.id.search_layout).performClick();
            }
        }
        return StandIns.next(SearchActivity.class);
    }

    /** Types key and presses the keyboard's Search. */
    static void find(Activity a, String key) {
        EditText box = a.findViewById(R.id.bar_serach_edit);
        box.setText(key);
        // The query is submitted through the editor action, as the keyboard's Search key would do.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A tap on the result row that shows text. */
    static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built fresh with a null convertView. performClick on such a row reaches
            // only the listeners the adapter set on that view, not the ListView's item-click
            // listener.
            View row = adapter.getView(i, null, list);
            if (StandIns.find(row, text) != null) {
                row.performClick();
                return;
            }
        }
        // The message names the missing text.
        throw new AssertionError("no row " + text);
    }

    /** How many of the eleven posts the list shows. */
    static int found(ListView list, String word) {
        int n = 0;
        // Checks the names word+"猪"+0 through word+"猪"+10, for example 品123456猪0 to 品123456猪10,
        // counting one for each name listed.
        for (int i = 0; i < 11; i++) {
            n += StandIns.rowOf(list, word + "猪" + i) >= 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void V22_searchContactsAndOnlineContentAtOnce() {
        SearchActivity search = search();
        find(search, "王");
        ListView list = search.findViewById(R.id.listview);
        // The test waits on the server row 王兽医. The device contact 王五 is then asserted without
        // waiting.
        Steps.until(() -> StandIns.rowOf(list, "王兽医") >= 0, 20000);
        // the contact from the device and the expert from the server
        assertTrue(StandIns.rowOf(list, "王五") >= 0);
        // The kind buttons are hidden once results are shown.
        assertEquals(View.GONE, search.findViewById(R.id.search_type_ll).getVisibility());

        tapRow(list, "王五");
        // Tapping a contact opens a chat whose toJid is that seed user's jid.
        assertEquals(StandIns.user("13800000003").get("jid").getAsString(), StandIns.next(ChatActivity.class).getIntent().getStringExtra("toJid"));
        tapRow(list, "王兽医");
        // Tapping the online expert opens the expert's page in a WebViewActivity.
        assertEquals("https://m.platform.example/expert/1", StandIns.next(WebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void V23_searchOneKindWithPaging() {
        // eleven supply posts of a new seller whose product names share a fresh word
        String word = "品" + ThreadLocalRandom.current().nextInt(100000, 999999);
        // A random six-digit word makes it unlikely that the query matches posts left by earlier
        // runs.
        StandIns.newUser("多货卖家", ServiceJobsTest.AVATAR);
        for (int i = 0; i < 11; i++) {
            SupplyBuyJobsTest.post(1, word + "猪" + i, "10元/斤");
        }
        // search() logs in as 13800000001, so the seller's posts are found by a different user.
        SearchActivity search = search();

        // 用户: on the device only
        search.findViewById(R.id.search_contacts_tv).performClick();
        SearchMoreActivity users = StandIns.next(SearchMoreActivity.class);
        find(users, "李");
        ListView userList = users.findViewById(R.id.listview);
        Steps.until(() -> StandIns.rowOf(userList, "李四") >= 0, 10000);

        // 商品: online, ten a page, the next page on loading more
        search.findViewById(R.id.search_goods_tv).performClick();
        SearchMoreActivity goods = StandIns.next(SearchMoreActivity.class);
        find(goods, word);
        ListView goodsList = goods.findViewById(R.id.listview);
        Steps.until(() -> found(goodsList, word) == 10, 20000);
        // onLoadMore is called directly with the activity's refresh layout, as pulling up the list
        // would do.
        goods.onLoadMore(goods.getRefreshLayout());
        Steps.until(() -> found(goodsList, word) == 11, 20000);
        // 猪10 is the eleventh post, so it is listed only after the second page loads.
        tapRow(goodsList, word + "猪10");
        String url = StandIns.next(WebViewActivity.class).getIntent().getStringExtra("url");
        assertTrue(url, url.contains("/circle/postDetail.action?postId="));
    }

    /** Error paths of searching: a blank query is refused, a word nothing matches shows the empty notice. */
    @Test
    public void blankOrUnmatchedQueries() {
        SearchActivity search = search();
        // A query of only spaces is refused with the input_search_content toast, and the kind
        // buttons stay visible.
        find(search, "   ");
        assertEquals(search.getString(R.string.input_search_content), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_type_ll).getVisibility());
        find(search, "鸵鸟蛋");
        // A word with no match still hides the kind buttons once the answer arrives. The empty
        // notice then takes the list's place.
        Steps.until(() -> search.findViewById(R.id.search_type_ll).getVisibility() == View.GONE, 20000);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_empty_view).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.listview).getVisibility());
    }
}
