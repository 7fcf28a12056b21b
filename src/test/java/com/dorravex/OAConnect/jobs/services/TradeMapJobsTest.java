package com.dorravex.OAConnect.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.pig.PigMapMarkLocation;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.map.PigMapTradeActivity;
import com.dorravex.OAConnect.view.dialog.JingjiaTipDialog;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** V17-V21: the trade map a web page opens (ZJS host). */
@RunWith(RobolectricTestRunner.class)
public class TradeMapJobsTest {

    static final String ZJS = "https://zjs.platform.example/znt/";

    /** A web page of the app calls openZjsWin with its map settings and links. */
    static PigMapTradeActivity tradeMap(String level) {
        WebViewActivity page = Steps.webPage();
        String urls = "{\"listMode\":\"" + ZJS + "listMode\",\"areaChoose\":\"" + ZJS + "area\",\"bottom_dsz\":\"" + ZJS + "dsz\","
                + "\"bottom_mddz\":\"" + ZJS + "mddz\",\"bottom_mjzx\":\"" + ZJS + "mjzx\",\"buy\":\"" + ZJS + "buy\","
                + "\"recharge\":\"" + ZJS + "recharge\",\"selling\":\"" + ZJS + "selling\",\"goodsLoad\":\"" + ZJS + "goods?from=map\","
                + "\"auctionURL\":\"" + ZJS + "auction?goodsId=\",\"auctionMy\":\"" + ZJS + "auctionMy\",\"auctionNotice\":\"" + ZJS
                + "notice\",\"shopUrl\":\"https://sc.platform.example/mob/shop/\"}";
        Steps.js(page, "{\"m\":\"zjs1\",\"cmd\":\"openZjsWin\",\"areaName\":\"北京市\",\"lat\":\"39.95\",\"lon\":\"116.40\",\"level\":\""
                + level + "\",\"categoryId\":\"24\",\"categoryList\":[{\"categoryId\":\"24\",\"categoryName\":\"生猪\"},"
                + "{\"categoryId\":\"25\",\"categoryName\":\"竞价\"}],\"filter\":\"" + ZJS + "filter\",\"urls\":" + urls + "}");
        assertTrue(page.isFinishing());
        PigMapTradeActivity map = StandIns.next(PigMapTradeActivity.class);
        settle();
        return map;
    }

    /**
     * Waits until the map's first loads are answered: it asks for its goods more than once as it
     * opens, and a reply that lands after a later step (a search clears the markers) would redraw
     * the old goods. A call runs on a thread named after its host (OkHttp).
     */
    static void settle() {
        int[] quiet = {0};
        Steps.until(() -> (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp https://zjs."))
                ? (quiet[0] = 0) : ++quiet[0]) >= 3, 20000);
    }

    static Marker marker(PigMapTradeActivity map, Predicate<PigMapMarkLocation> which) {
        for (Marker m : ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof PigMapMarkLocation && which.test((PigMapMarkLocation) m.getObject())) {
                return m;
            }
        }
        return null;
    }

    static Marker awaitMarker(PigMapTradeActivity map, Predicate<PigMapMarkLocation> which) {
        Steps.until(() -> marker(map, which) != null, 20000);
        return marker(map, which);
    }

    static void tap(PigMapTradeActivity map, Marker m) {
        Steps.tapMap(map.findViewById(R.id.map), m.getPosition());
        Steps.pass(300);
    }

    /** The URL of the next web page the app opened. */
    static String opened() {
        Intent i = Steps.nextIntent();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url");
    }

    /** A tap on the row of the search popup that shows text. */
    static void clickPopupRow(PopupWindow popup, String text) {
        ListView list = popup.getContentView().findViewById(R.id.map_pig_search_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (StandIns.find(row, text) != null) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The search popup once it shows text. */
    static PopupWindow awaitPopup(String text) {
        Steps.until(() -> Steps.popup() != null && Steps.popup().isShowing() && StandIns.find(Steps.popup().getContentView(), text) != null, 20000);
        return Steps.popup();
    }

    /** The shown farm sheet (whichever dialog was shown after it), or null. */
    static View farmSheet() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && StandIns.find(d.getWindow().getDecorView(), "外三元育肥猪") != null) {
                return d.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** A choice in the picker dialog shown last (产地 / 生产商), then OK. */
    static void pick(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.np_picker)).setValue(index);
        d.findViewById(R.id.tv_picker_ok).performClick();
    }

    @Test
    public void V17_browseGoodsOnTheTradeMap() {
        PigMapTradeActivity map = tradeMap("8");
        assertEquals("北京市", ((android.widget.TextView) map.findViewById(R.id.tv_pig_map_area)).getText().toString());
        // zoomed out: one marker per area with its head count
        Marker chaoyang = awaitMarker(map, m -> "110105".equals(m.areaId));
        assertEquals("120", ((PigMapMarkLocation) chaoyang.getObject()).count);
        // a tap on the area zooms in to its farms
        tap(map, chaoyang);
        awaitMarker(map, m -> "1".equals(m.manuId));
        assertTrue(((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().zoom >= 9);
    }

    @Test
    public void V18_searchTheTradeMap() {
        PigMapTradeActivity map = tradeMap("10");
        EditText box = map.findViewById(R.id.et_pig_map_search);
        box.setText("绿源");
        clickPopupRow(awaitPopup("绿源养殖场"), "绿源养殖场");
        Marker farm = awaitMarker(map, m -> "1".equals(m.manuId));
        assertNull(marker(map, m -> "2".equals(m.manuId)));
        // a moment later: the suggestion check the pick's text change scheduled (1 s) has passed;
        // emptying the box before it would let it ask for suggestions of the picked text
        Steps.pass(1100);

        // the hints of an empty box hold the search; 清空 clears them
        box.setText("");
        box.performClick();
        Steps.until(() -> Steps.popup() != null && Steps.popup().isShowing() && StandIns.find(Steps.popup().getContentView(), "绿源养殖场") != null
                && Steps.popup().getContentView().findViewById(R.id.map_pig_search_clear).getVisibility() == View.VISIBLE, 20000);
        PopupWindow hints = Steps.popup();
        hints.getContentView().findViewById(R.id.map_pig_search_clear).performClick();
        Steps.until(() -> "[]".equals(StandIns.api("ZJS003", new com.google.gson.JsonObject(), null).attrs.get("hintList").toString()), 10000);
        assertNotNull(farm);
    }

    @Test
    public void V19_farmSheetAndItsGoodsAndShop() {
        PigMapTradeActivity map = tradeMap("10");
        tap(map, awaitMarker(map, m -> "1".equals(m.manuId)));
        Steps.until(() -> farmSheet() != null, 20000);
        View sheet = farmSheet();
        assertNotNull(StandIns.find(sheet, "绿源养殖场小店"));
        View row = StandIns.find(sheet, "外三元育肥猪");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals(ZJS + "goods?from=map&goodsId=1", opened());
        sheet.findViewById(R.id.map_pig_bottom_shop_layout).performClick();
        assertEquals("https://sc.platform.example/mob/shop/10002", opened());
    }

    @Test
    public void V20_dailyAuctionListWithFilters() {
        PigMapTradeActivity map = tradeMap("10");
        Steps.click(map, "竞价");
        ListView lots = map.findViewById(R.id.lv_pig_auction_goods);
        Steps.until(() -> StandIns.rowOf(lots, "淘汰母猪竞价") >= 0 && StandIns.rowOf(lots, "育肥猪竞价") >= 0, 20000);
        assertEquals(View.GONE, map.findViewById(R.id.rl_pig_map_layout).getVisibility());

        // 产地: 海淀区 (the second entry after 全部地区)
        map.findViewById(R.id.spinner1).performClick();
        pick(2);
        Steps.until(() -> StandIns.rowOf(lots, "育肥猪竞价") < 0, 20000);
        assertTrue(StandIns.rowOf(lots, "淘汰母猪竞价") >= 0);
        StandIns.clickItem(lots, "淘汰母猪竞价");
        assertEquals(ZJS + "auction?goodsId=4", opened());
        map.findViewById(R.id.tv_pig_auction_my).performClick();
        assertEquals(ZJS + "auctionMy", opened());
    }

    @Test
    public void V21_tradeMapButtonsOpenTheTradePages() {
        PigMapTradeActivity map = tradeMap("10");
        Steps.pass(500);
        map.findViewById(R.id.tv_pig_map_list_mode).performClick();
        String list = opened();
        assertTrue(list, list.startsWith(ZJS + "listMode?pigType=24&xy=39.95"));
        map.findViewById(R.id.tv_pig_map_area).performClick();
        assertEquals(ZJS + "area?categoryId=24", opened());
        map.findViewById(R.id.tv_pig_map_dsz).performClick();
        assertEquals(ZJS + "dsz", opened());
        map.findViewById(R.id.ll_pig_map_cart).performClick();
        assertEquals(ZJS + "buy", opened());
        map.findViewById(R.id.tv_pig_map_selling).performClick();
        WebViewActivity selling = StandIns.next(WebViewActivity.class);
        assertEquals(ZJS + "selling", selling.getIntent().getStringExtra("url"));
        // the page is done: closeZjsWin loads its requestUrl and the map closes
        Steps.js(selling, "{\"m\":\"zjs2\",\"cmd\":\"closeZjsWin\",\"requestUrl\":\"" + ZJS + "sold\"}");
        Steps.until(map::isFinishing, 10000);
        assertEquals(ZJS + "sold", org.robolectric.Shadows.shadowOf(Steps.webView(selling)).getLastLoadedUrl());
    }

    /** The auction tips show once a day, also when the page gave no tips of its own. */
    @Test
    public void auctionTipsShowOnceADay() {
        PigMapTradeActivity map = tradeMap("10");
        Steps.click(map, "竞价");
        Steps.click(map, "竞价");
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof JingjiaTipDialog).count());
    }

    /** A second tap on the area name opens the area page with one categoryId, not two. */
    @Test
    public void areaTappedAgainOpensOneCategory() {
        PigMapTradeActivity map = tradeMap("10");
        map.findViewById(R.id.tv_pig_map_area).performClick();
        opened();
        map.findViewById(R.id.tv_pig_map_area).performClick();
        assertEquals(ZJS + "area?categoryId=24", opened());
    }

    /** Error paths of the trade map search: an empty box, and a word that finds nothing. */
    @Test
    public void tradeMapSearchWithNothingToFind() {
        PigMapTradeActivity map = tradeMap("10");
        awaitMarker(map, m -> "1".equals(m.manuId));
        map.findViewById(R.id.tv_pig_map_search).performClick();
        assertEquals(map.getString(R.string.map_pig_search_not_data_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) map.findViewById(R.id.et_pig_map_search)).setText("鸵鸟");
        map.findViewById(R.id.tv_pig_map_search).performClick();
        Steps.until(() -> "没有找到相关信息".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertNull(marker(map, m -> "1".equals(m.manuId)));
    }
}
