/*
 * Drives the services map screen end to end under Robolectric and checks what a user sees there.
 * openMap grants permissions, logs in, starts the app, opens the Services tab, taps a function
 * item and returns the map activity that tap started; every test here begins with it. marker finds
 * a marker on screen by its title. Markers, lists and popups fill only after asynchronous loads,
 * so the tests poll with Steps.until, which idles the main looper in 100 ms slices, rather than
 * asserting at once. When a child screen returns a result, Steps.returnResult hands it back to the
 * map by hand.
 */
package com.dorravex.OAConnect.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item_Menu;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item_Menu_Mode;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.server.ServiceDetailsActivity;
import com.dorravex.OAConnect.ui.server.list.ZntServerListActivity;
import com.dorravex.OAConnect.ui.server.map.MainServerMapActivity;
import com.dorravex.OAConnect.view.ZntServerMapFunctionRightMenuView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V1-V5: the services map, its point cards, area, tools and the services list. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMapJobsTest {

    /** The vet service of seed user 13800000003 (王五). */
    private static final LatLng VET = new LatLng(39.86, 116.38);

    /** Services tab > a function item > the map, logged in as 13800000001. */
    static MainServerMapActivity openMap(String item) {
        // Granted before the app starts, so no permission request interrupts the flow; the same
        // call also registers the media scanner provider.
        Steps.grantPermissions();
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        main.findViewById(R.id.rl5).performClick();
        Steps.click(main, item);
        return StandIns.next(MainServerMapActivity.class);
    }

    /**
     * A linear scan of the markers now on screen that returns the first whose title matches, or
     * null. Callers poll it to wait for a marker to appear or disappear. Calling title.equals
     * means a marker with a null title never throws, but title itself must not be null.
     */
    static Marker marker(MapView map, String title) {
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void V1_mapShowsTheServicesNearMe() {
        MainServerMapActivity map = openMap("养殖服务");
        MapView mapView = map.findViewById(R.id.map);
        // The vet's marker appears only after the map's layer has loaded, so the test waits up to
        // 20 s before it asserts.
        Steps.until(() -> marker(mapView, "王五") != null, 20000);
        assertEquals("北京市", ((TextView) map.findViewById(R.id.bar_left_location_textview)).getText().toString());
        // LatLng equality is exact, so the marker must sit precisely at VET.
        assertEquals(VET, marker(mapView, "王五").getPosition());

        // the planting tab: the server's layer for it holds no vet
        Steps.click(map, "种植服务");
        // The marker disappearing shows that the layer was swapped for the planting tab.
        Steps.until(() -> marker(mapView, "王五") == null, 20000);
    }

    @Test
    public void V2_pointCardOpensTheServiceDetails() {
        MainServerMapActivity map = openMap("养殖服务");
        MapView mapView = map.findViewById(R.id.map);
        Steps.until(() -> marker(mapView, "王五") != null, 20000);
        // tapMap projects VET to screen pixels and taps 5 px above that point, which opens the
        // point card checked on the next lines.
        Steps.tapMap(mapView, VET);
        Steps.text(map, "上门诊疗");
        assertNotNull(StandIns.find(map.findViewById(R.id.server_bottom), "100元/次"));
        assertNotNull(StandIns.find(map.findViewById(R.id.server_bottom), "王五"));

        // Tapping the top of the bottom card opens that service's details screen.
        map.findViewById(R.id.zntserver_map_bottom_top_layout).performClick();
        ServiceDetailsActivity details = StandIns.next(ServiceDetailsActivity.class);
        Steps.text(details, "专业猪病诊疗，24小时上门");
        assertEquals("王五", ((TextView) details.findViewById(R.id.tv_service_details_nickname)).getText().toString());
    }

    @Test
    public void V3_mapMovesToTheChosenCity() {
        MainServerMapActivity map = openMap("养殖服务");
        MapView mapView = map.findViewById(R.id.map);
        Steps.until(() -> marker(mapView, "王五") != null, 20000);
        map.findViewById(R.id.bar_right).performClick();
        AreaChoiceProvinceActivity areas = StandIns.next(AreaChoiceProvinceActivity.class);
        ListView list = areas.findViewById(R.id.lsvProvince);
        // A count above 1 shows the province list has loaded.
        Steps.until(() -> list.getAdapter().getCount() > 1, 20000);
        // The same ListView lists provinces first and then, after a province is chosen, that
        // province's cities.
        Steps.clickRow(list, "山东省");
        Steps.clickRow(list, "青岛市");
        // Picking a city finishes the chooser. Robolectric does not pass the result back by
        // itself, so the next line delivers it.
        assertTrue(areas.isFinishing());
        Steps.returnResult(map, areas);

        assertEquals("青岛市", ((TextView) map.findViewById(R.id.bar_left_location_textview)).getText().toString());
        LatLng centre = mapView.getMap().getCameraPosition().target;
        // A tolerance of 0.01 degrees, about a kilometre, covers rounding in the city's stored
        // centre.
        assertEquals(36.07, centre.latitude, 0.01);
        assertEquals(120.38, centre.longitude, 0.01);
        // the layer is asked again for Qingdao, where there is no service
        Steps.until(() -> marker(mapView, "王五") == null, 20000);
    }

    @Test
    public void V4_mapToolsOpenTheGuideListAndMyService() {
        MainServerMapActivity map = openMap("养殖服务");
        // The started page is read from the intent without running the activity, so only its class
        // and "url" extra are checked.
        map.findViewById(R.id.map_left_float_iv).performClick();
        Intent page = Steps.nextIntent();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://chat.platform.example/activity/guide.html", page.getStringExtra("url"));

        Steps.click(map, "列表");
        Steps.text(StandIns.next(ZntServerListActivity.class), "养殖服务");
        Steps.click(map, "服务");
        ServiceDetailsActivity mine = StandIns.next(ServiceDetailsActivity.class);
        // 13800000001 has published no service: my service's empty state with its publish button
        Steps.until(() -> mine.findViewById(R.id.bt_my_service_empty).isShown(), 20000);
    }

    /** The planting tab has no left tool, so its icon goes (a tap would read the missing list). */
    @Test
    public void V4_leftToolIconGoesOnATabWithoutOne() {
        MainServerMapActivity map = openMap("养殖服务");
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_left_float_iv).getVisibility());
        Steps.click(map, "种植服务");
        // pass(500) runs five 100 ms idle slices, so the tab switch's posted work finishes before
        // visibility is read.
        Steps.pass(500);
        assertEquals(View.GONE, map.findViewById(R.id.map_left_float_iv).getVisibility());
    }

    /** A server's list entry whose url is not a built-in type opens the list at its default type. */
    @Test
    public void V4_listEntryOfAnotherTypeOpensTheList() {
        MainServerMapActivity map = openMap("养殖服务");
        // A right-menu entry is built by hand and installed with setMenu, so that the list branch
        // for a url that is not a built-in type is exercised.
        ZntServerFunction_Item_Menu_Mode entry = new ZntServerFunction_Item_Menu_Mode();
        entry.setTitle("全部列表");
        entry.setIcon("list");
        entry.setUrl("https://chat.platform.example/activity/list.html");
        ZntServerFunction_Item_Menu menu = new ZntServerFunction_Item_Menu();
        menu.setRight(Collections.singletonList(entry));
        ((ZntServerMapFunctionRightMenuView) map.findViewById(R.id.RightMenuView)).setMenu(menu, "3");
        Steps.click(map, "全部列表");
        // A default of -100 tells a missing "type" extra apart from the expected type 0.
        assertEquals(0, StandIns.next(ZntServerListActivity.class).getIntent().getIntExtra("type", -100));
    }

    @Test
    public void V5_servicesListFiltersByAreaAndServiceType() {
        MainServerMapActivity map = openMap("养殖服务");
        Steps.click(map, "列表");
        ZntServerListActivity list = StandIns.next(ZntServerListActivity.class);
        ListView rows = list.findViewById(R.id.zntserver_listview);
        Steps.until(() -> StandIns.find(rows, "王五") != null, 20000);

        // area popup: 山东省 > 全省: no service there
        list.findViewById(R.id.zntserver_list_left_tab_layout).performClick();
        PopupWindow areas = Steps.popup();
        // The first list picks the province and the second picks the scope within it.
        Steps.clickRow((ListView) areas.getContentView().findViewById(R.id.first_listview), "山东省");
        Steps.clickRow((ListView) areas.getContentView().findViewById(R.id.second_listview), "全省");
        Steps.until(() -> StandIns.find(rows, "王五") == null, 20000);

        // back to 北京市 (全省 of a municipality is 全市), and the vet's item 防疫注射
        list.findViewById(R.id.zntserver_list_left_tab_layout).performClick();
        areas = Steps.popup();
        Steps.clickRow((ListView) areas.getContentView().findViewById(R.id.first_listview), "北京市");
        Steps.clickRow((ListView) areas.getContentView().findViewById(R.id.second_listview), "全市");
        Steps.until(() -> StandIns.find(rows, "王五") != null, 20000);
        list.findViewById(R.id.zntserver_list_right_tab_layout).performClick();
        PopupWindow types = Steps.popup();
        // The service type list loads after the popup opens, so the test waits for more than one
        // row.
        Steps.until(() -> ((ListView) types.getContentView().findViewById(R.id.first_listview)).getAdapter().getCount() > 1, 20000);
        Steps.clickRow((ListView) types.getContentView().findViewById(R.id.first_listview), "防疫注射");
        // The vet's row is expected to stay, so there is no change to poll for; a fixed second
        // lets the filter's reload run.
        Steps.pass(1000);
        assertNotNull(StandIns.find(rows, "王五"));

        // clickRow builds each row from the adapter and clicks the first one that shows the text.
        Steps.clickRow(rows, "王五");
        ServiceDetailsActivity details = StandIns.next(ServiceDetailsActivity.class);
        Steps.text(details, "专业猪病诊疗，24小时上门");
    }
}
