/*
 * Checks the industry news screens: the home news card leading to an article, a page's JS bridge
 * opening a market-info column, and a load-more sent before the list's first page arrives. Screens
 * are reached through the MediaJobs helpers and StandIns.follow, with idleUntil polling for
 * asynchronous results. settle waits until no OkHttp thread for the chat backend is alive, so row
 * counts are compared only after network work has ended.
 */
package com.dorravex.OAConnect.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.MarketInfoDAL;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.industry.MarketInfoListActivity;
import com.dorravex.OAConnect.ui.industry.PigNewsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Industry news: the pig-market news list (C67), a market-info column opened by a page (C68) and
 * more news asked for before the list's first page answers (C69).
 */
@RunWith(RobolectricTestRunner.class)
public class IndustryNewsJobsTest {

    @Test
    public void C67_pigMarketNewsListOpensAnArticle() {
        Activity main = StandIns.startApp();
        Activity article = MediaJobs.articlePage(main);
        assertTrue(article instanceof WebViewActivity);
        assertTrue(article.getIntent().getStringExtra("url").startsWith("https://m.platform.example/news/"));
        // Going through the list also fills MarketInfoDAL; a non-empty getAll shows the news was
        // stored locally.
        assertTrue(MarketInfoDAL.getInstance().getAll().size() > 0);
    }

    @Test
    public void C68_pageOpensAMarketInfoColumn() {
        Activity main = StandIns.startApp();
        Activity article = MediaJobs.articlePage(main);
        // A bridge request with m news and cmd openNewsList; columnCode hq chooses the column and
        // title labels it.
        MediaJobs.pageCalls(article, "{\"m\":\"news\",\"cmd\":\"openNewsList\",\"title\":\"行情\",\"columnCode\":\"hq\"}");
        Activity column = StandIns.follow();
        assertTrue(column instanceof MarketInfoListActivity);
        ListView list = column.findViewById(R.id.lv_market_info);
        // The column's rows load asynchronously, so the article title is awaited before
        // MediaJobs.click taps it.
        StandIns.idleUntil(() -> StandIns.find(list, "本周生猪价格小幅上涨") != null, 30000);
        MediaJobs.click(list, "本周生猪价格小幅上涨");
        Activity web = StandIns.follow();
        assertEquals("https://m.platform.example/news/2", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void C69_moreNewsBeforeTheFirstPageAnswersRepeatsNoNews() {
        StandIns.startApp();
        // A first activity fetches and stores page 1 and then settles, which gives the count a
        // later list should start from.
        ListView first = Robolectric.buildActivity(PigNewsListActivity.class).setup().get().findViewById(R.id.listview);
        StandIns.idleUntil(() -> first.getAdapter().getCount() > 0, 30000);
        settle();
        int shown = first.getAdapter().getCount();
        // the list opens with the stored page 1; the user pulls up at once
        PigNewsListActivity news = Robolectric.buildActivity(PigNewsListActivity.class).create().get();
        news.onLoadMore(news.getRefreshLayout());
        settle();
        // After settling, the count must equal the stored page's count, meaning the early
        // load-more added no repeated rows.
        assertEquals(shown, ((ListView) news.findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** Waits until no call to the backend stand-in runs (OkHttp names its thread after the call). */
    static void settle() {
        // quiet counts consecutive polls with no matching thread and resets to 0 when one appears;
        // busy, four quiet polls, busy, then five quiet polls ends the wait on the eleventh poll.
        int[] quiet = {0};
        StandIns.idleUntil(() -> (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp https://chat."))
                ? (quiet[0] = 0) : ++quiet[0]) >= 5, 30000);
    }
}
