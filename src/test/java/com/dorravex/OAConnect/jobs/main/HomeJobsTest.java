/*
 * Checks the Home tab under Robolectric by driving the app's screens and reading what their views
 * show. Most checks wait for a text anywhere in an activity's window through shows, while the
 * price and function block checks build a view directly and bind JSON to it. Industry choice and
 * login come from StandIns.startApp and StandIns.login, and web content is judged by the URL
 * MainJobs.loadedUrl reports or by the url extra of the screen a click opens.
 */
package com.dorravex.OAConnect.jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.industry.MarketInfoListActivity;
import com.dorravex.OAConnect.ui.industry.PigNewsListActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.search.SearchActivity;
import com.dorravex.OAConnect.util.ShareUtilService;
import com.dorravex.OAConnect.view.serviceview.ServiceItemView;
import com.dorravex.OAConnect.view.serviceview.ServicePriceView;
import com.dorravex.OAConnect.webbrowse.WebJsInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home tab: industry page, web portal, news, market columns, search, company portal. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static View shows(Activity activity, String text) {
        // Polls the window's view tree for up to 20 s until some view shows text, then looks it up
        // again and returns it, so callers can assert on it or click it.
        StandIns.idleUntil(() -> StandIns.find(activity.getWindow().getDecorView(), text) != null, 20000);
        return StandIns.find(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void S11_industryHomeShowsItsBlocksAndWorksOffline() {
        Activity main = StandIns.startApp();
        for (String text : new String[]{"今日猪价", "外三元", "15.20", "行情", "生猪价格指数", "行业资讯", "晴"}) {
            // The text is also the assertion message, so a failure names the missing block.
            assertNotNull(text, shows(main, text));
        }
        // The price reply is kept under the key 育肥猪; the empty default makes a missing entry fail
        // the check instead of throwing.
        assertTrue(ShareUtilService.getString("育肥猪", "").contains("x_price"));
        // without a network the next start shows the last reply of this product
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved and then cleared, so a new MainActivity starts offline and
        // must still show 外三元 from the kept reply.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shows(offline, "外三元"));
        // a planting industry's Home shows its own blocks, not the pig page
        shadowOf(cm).setActiveNetworkInfo(network);
        // The saved network is restored before the industry is switched.
        offline.findViewById(R.id.change_left).performClick();
        Activity picker = StandIns.follow();
        for (String label : new String[]{"种植", "玉米"}) {
            // Each label is awaited in turn and its parent row clicked: first the industry, then
            // the crop.
            StandIns.idleUntil(() -> StandIns.find(picker.getWindow().getDecorView(), label) != null, 10000);
            ((View) StandIns.find(picker.getWindow().getDecorView(), label).getParent()).performClick();
        }
        picker.findViewById(R.id.bt_industry_confirm).performClick();
        for (String text : new String[]{"今日粮价", "小麦", "2.80", "种植资讯"}) {
            assertNotNull(text, shows(offline, text));
        }
        for (String text : new String[]{"今日猪价", "外三元", "生猪价格指数"}) {
            // The pig blocks are checked at once; the awaited planting texts above already show
            // the page was rebuilt.
            assertNull(text, StandIns.find(offline.getWindow().getDecorView(), text));
        }
    }

    /** A price block whose reply holds no prices stays empty. */
    @Test
    public void S11_priceBlockWithoutPricesStaysEmpty() {
        ServicePriceView prices = new ServicePriceView(StandIns.startApp());
        prices.setData("{\"type\":\"x_price\",\"title\":\"今日猪价\",\"data\":[]}");
        // An empty data array must give no child views at all.
        assertEquals(0, prices.getChildCount());
    }

    /** A price block given its prices again shows one section. */
    @Test
    public void S11_priceBlockBoundAgainShowsOneSection() {
        ServicePriceView prices = new ServicePriceView(StandIns.startApp());
        String data = "{\"type\":\"x_price\",\"title\":\"今日猪价\",\"data\":[{\"type\":\"外三元\",\"data\":\"15.20\"}]}";
        prices.setData(data);
        prices.setData(data);
        // Binding the same prices twice must replace, not append: one section remains.
        assertEquals(1, prices.getChildCount());
    }

    /** The function block bound again, as after a login, shows one grid. */
    @Test
    public void S11_functionBlockBoundAgainShowsOneGrid() {
        ServiceItemView functions = new ServiceItemView(StandIns.startApp());
        String data = "{\"type\":\"x_funtion\",\"col\":4,\"data\":[{\"id\":\"4\",\"title\":\"商城\",\"url\":\"https://bao.platform.example/app/index\"}]}";
        functions.bindData(false, data);
        functions.bindData(true, data);
        // Bound first with false and then with true, the block still holds a single grid.
        assertEquals(1, functions.getChildCount());
    }

    @Test
    public void S12_industryPortalAsksForLoginThenShowsThePage() {
        Activity main = StandIns.startApp("养殖", "肉牛");
        MainJobs.idle();
        View panel = main.findViewById(R.id.chat_msg_list_not_login_layout);
        // Before login the beef portal shows the not-logged-in panel, yet its web page is already
        // loaded.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("https://chat.platform.example/portal/beef/index.html", MainJobs.loadedUrl(main));
        panel.findViewById(R.id.login_sumit_btn).performClick();
        LoginActivity login = (LoginActivity) StandIns.follow();
        ((EditText) login.findViewById(R.id.login_accounts_edittext)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("123456");
        login.findViewById(R.id.login_sumit_btn).performClick();
        // The login screen finishing, within 30 s, marks a successful login; the panel must then
        // be gone and the portal URL unchanged.
        StandIns.idleUntil(login::isFinishing, 30000);
        StandIns.idleUntil(() -> main.findViewById(R.id.chat_msg_list_not_login_layout).getVisibility() == View.GONE, 20000);
        assertEquals("https://chat.platform.example/portal/beef/index.html", MainJobs.loadedUrl(main));
    }

    @Test
    public void S13_newsBatchChangesAndFullListOpens() {
        Activity main = StandIns.startApp();
        shows(main, "规模猪场环保改造补贴政策解读");
        MainJobs.tap(main, "换一换");
        shows(main, "母猪产后护理要点");
        // 换一换 swaps the news batch: the new headline appears and the first one is gone.
        assertEquals(null, StandIns.find(main.getWindow().getDecorView(), "规模猪场环保改造补贴政策解读"));
        MainJobs.tap(main, "更多");
        Activity list = StandIns.follow();
        assertTrue(list instanceof PigNewsListActivity);
        // The full list must hold at least four items before a story is picked, which opens
        // WebViewActivity with the story's address as its url extra.
        StandIns.idleUntil(() -> ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount() >= 4, 20000);
        StandIns.clickItem((ListView) list.findViewById(R.id.listview), "非洲猪瘟防控十要点");
        Activity page = StandIns.follow();
        assertTrue(page instanceof WebViewActivity);
        assertEquals("https://m.platform.example/news/3", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void S14_webPageOpensAMarketColumn() {
        StandIns.login("13800000002", "123456");
        Activity main = StandIns.startApp("养殖", "肉牛");
        MainJobs.idle();
        WebView portal = MainJobs.webView(main.getWindow().getDecorView());
        // The portal's JavaScript bridge is taken from the shadow WebView by its name and called
        // with the JSON a page script would pass, here to open the 行情快讯 column.
        WebJsInvoker bridge = (WebJsInvoker) shadowOf(portal).getJavascriptInterface("oatongJSBridge");
        bridge.invoke("{\"m\":\"cb1\",\"cmd\":\"openNewsList\",\"title\":\"行情快讯\",\"columnCode\":\"hq\"}");
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume the
        // screen follow then takes.
        StandIns.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        Activity column = StandIns.follow();
        assertTrue(column instanceof MarketInfoListActivity);
        ListView list = column.findViewById(R.id.lv_market_info);
        // More than one row is awaited before a headline is clicked.
        StandIns.idleUntil(() -> list.getAdapter().getCount() > 1, 20000);
        StandIns.clickItem(list, "本周生猪价格小幅上涨");
        Activity page = StandIns.follow();
        assertEquals("https://m.platform.example/news/2", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void S15_searchOpensFromHome() {
        Activity main = StandIns.startApp();
        Activity search = MainJobs.open(main, R.id.search_layout);
        assertTrue(search instanceof SearchActivity);
        // The search screen must be told it came from Home through the from extra.
        assertEquals("SEARCH_ALL_FROM_HOME", search.getIntent().getStringExtra("from"));
    }

    @Test
    public void S16_companyPortalSwitchesCompany() {
        StandIns.login("13800000002", "123456");
        Activity main = StandIns.startApp("企业");
        StandIns.idleUntil(() -> MainJobs.loadedUrl(main) != null, 20000);
        // The portal first loads for organizeId=1; picking another company from the switch popup
        // reloads it with organizeId=2.
        assertEquals("https://mqlw.platform.example/home/index.html?organizeId=1", MainJobs.loadedUrl(main));
        main.findViewById(R.id.company_switch).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StandIns.clickItem((ListView) popup.getContentView().findViewById(R.id.mycompany_pop_listview), "绿源养殖场");
        assertEquals("https://mqlw.platform.example/home/index.html?organizeId=2", MainJobs.loadedUrl(main));
        main.findViewById(R.id.addCompany).performClick();
        // The add-company button opens a web screen with the add-company address as its url extra.
        assertEquals("https://m.platform.example/org/addCompany", StandIns.follow().getIntent().getStringExtra("url"));
    }

    @Test
    public void S16_companySearchWithoutMatchKeepsTheShownRows() {
        StandIns.login("13800000002", "123456");
        Activity main = StandIns.startApp("企业");
        StandIns.idleUntil(() -> MainJobs.loadedUrl(main) != null, 20000);
        main.findViewById(R.id.company_switch).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText search = popup.findViewById(R.id.company_serach_edit);
        search.setText("绿源");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("没有这家");
        // A second search with no match must keep the rows of the first one, so 绿源养殖场 can still be
        // clicked and loads organizeId=2.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIns.clickItem((ListView) popup.findViewById(R.id.mycompany_pop_listview), "绿源养殖场");
        assertEquals("https://mqlw.platform.example/home/index.html?organizeId=2", MainJobs.loadedUrl(main));
    }
}
