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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Industry news: the pig-market news list (C67) and a market-info column opened by a page (C68). */
@RunWith(RobolectricTestRunner.class)
public class IndustryNewsJobsTest {

    @Test
    public void C67_pigMarketNewsListOpensAnArticle() {
        Activity main = StandIns.startApp();
        Activity article = MediaJobs.articlePage(main);
        assertTrue(article instanceof WebViewActivity);
        assertTrue(article.getIntent().getStringExtra("url").startsWith("https://m.platform.example/news/"));
        assertTrue(MarketInfoDAL.getInstance().getAll().size() > 0);
    }

    @Test
    public void C68_pageOpensAMarketInfoColumn() {
        Activity main = StandIns.startApp();
        Activity article = MediaJobs.articlePage(main);
        MediaJobs.pageCalls(article, "{\"m\":\"news\",\"cmd\":\"openNewsList\",\"title\":\"行情\",\"columnCode\":\"hq\"}");
        Activity column = StandIns.follow();
        assertTrue(column instanceof MarketInfoListActivity);
        ListView list = column.findViewById(R.id.lv_market_info);
        StandIns.idleUntil(() -> StandIns.find(list, "本周生猪价格小幅上涨") != null, 30000);
        MediaJobs.click(list, "本周生猪价格小幅上涨");
        Activity web = StandIns.follow();
        assertEquals("https://m.platform.example/news/2", web.getIntent().getStringExtra("url"));
    }
}
