/*
 * Checks two map tools: directions to a service provider handed to an outside map app, and
 * measuring a field's area by walking its boundary. Map apps are simulated by registering packages
 * and intent filters in Robolectric's package manager, so the app's implicit navigation intents
 * resolve just as they would on a device with those apps installed, or fail to resolve without
 * them. The measuring tests supply the walk through the system property oaconnect.location and
 * clear it in a finally block. They then read the area, the perimeter and the javascript callback
 * that the web page receives.
 */
package com.dorravex.OAConnect.jobs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.map.MapGeoAreaActivity;
import com.dorravex.OAConnect.ui.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.ui.server.map.MainServerMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** V15-V16: a place on a map with directions in a map app, and measuring a field's area. */
@RunWith(RobolectricTestRunner.class)
public class MapToolsJobsTest {

    /** A map app on the device, with the activity that takes its navigation links. */
    static void install(String pkg, String scheme) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // installPackage only makes the package known. An implicit VIEW intent resolves only to an
        // activity whose filter matches, so an activity and its filter are added as well.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName c = new ComponentName(pkg, pkg + ".MapActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed because startActivity adds it to implicit intents; a filter
        // without it would never match.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
        } catch (Exception e) {
            // The shadow method declares a checked exception. Rethrowing it as an AssertionError
            // fails the test without adding a throws clause to install.
            throw new AssertionError(e);
        }
    }

    /** The address icon, then the row of the map app in the navigation dialog. */
    static void navigateWith(MapNavigationLocationActivity nav, String app) {
        nav.findViewById(R.id.map_postion_adre_icon).performClick();
        // The row is picked by the app name shown in the dialog's list.
        Steps.clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), app);
    }

    @Test
    public void V15_placeOnAMapWithDirectionsInAMapApp() {
        MainServerMapActivity map = ServiceMapJobsTest.openMap("养殖服务");
        MapView mapView = map.findViewById(R.id.map);
        // The marker for 王五 appears only once the server data has loaded, so it is polled for up
        // to 20 s before its position is tapped.
        Steps.until(() -> ServiceMapJobsTest.marker(mapView, "王五") != null, 20000);
        Steps.tapMap(mapView, ServiceMapJobsTest.marker(mapView, "王五").getPosition());
        Steps.text(map, "上门诊疗");
        map.findViewById(R.id.map_pig_bottom_top_go_layout).performClick();
        MapNavigationLocationActivity nav = StandIns.next(MapNavigationLocationActivity.class);
        assertEquals("王五", ((TextView) nav.findViewById(R.id.map_postion_adre)).getText().toString());
        // The camera is centred on the provider, at latitude 39.86 to within 0.001.
        assertEquals(39.86, nav.aMap.getCameraPosition().target.latitude, 0.001);
        // The Baidu link below checks an origin of latlng:39.9, so the device location must be
        // known before navigating.
        Steps.until(() -> nav.myLatLng != null, 20000);

        // no map app: its download page opens in the browser
        navigateWith(nav, "百度地图");
        assertEquals("https://map.baidu.com/", Steps.nextIntent().getDataString());

        // Both apps are installed with the schemes their links use, so each choice now goes to its
        // own package instead of the browser.
        install("com.autonavi.minimap", "androidamap");
        install("com.baidu.BaiduMap", "bdapp");
        navigateWith(nav, "高德地图");
        Intent gaode = Steps.nextIntent();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // The link itself is the failure message. lat=39.86 is the provider latitude seen on the
        // camera.
        assertTrue(gaode.getDataString(), gaode.getDataString().startsWith("androidamap://navi?") && gaode.getDataString().contains("lat=39.86"));
        navigateWith(nav, "百度地图");
        Intent baidu = Steps.nextIntent();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertTrue(baidu.getDataString(), baidu.getDataString().contains("direction?origin=latlng:39.9") && baidu.getDataString().contains("mode=driving"));
    }

    @Test
    public void V16_measureAFieldByWalkingItsBoundary() {
        WebViewActivity page = Steps.webPage();
        // GPS is turned on in the location manager shadow, so measuring starts without the
        // settings dialog that the error test goes through.
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String shown;
        // the walk: the four corners of a rhombic field, diagonals 111 m and 119 m (about 10 mu)
        System.setProperty("oaconnect.location", "39.9110,116.4006;39.9105,116.4013;39.9100,116.4006;39.9105,116.3999");
        try {
            Steps.js(page, "{\"m\":\"area1\",\"cmd\":\"measureArea\"}");
            MapGeoAreaActivity measure = StandIns.next(MapGeoAreaActivity.class);
            TextView area = measure.findViewById(R.id.area_value);
            // The area grows as corners are recorded. Polling until it passes 8 avoids asserting
            // on a walk that is only partly done.
            Steps.until(() -> Double.parseDouble(area.getText().toString()) > 8, 30000);
            assertEquals(9.96, Double.parseDouble(area.getText().toString()), 0.5);
            TextView perimeter = measure.findViewById(R.id.zhouchang_value);
            assertTrue(perimeter.getText().toString().endsWith("米"));

            measure.findViewById(R.id.btn2).performClick(); // recording pauses here
            // The value is read after the pause, so it is the perimeter on screen when recording
            // stopped.
            shown = perimeter.getText().toString().replace("米", "");
            Steps.clickDialog(measure.getString(R.string.confirm));
            assertTrue(measure.isFinishing());
        } finally {
            // Cleared in finally so the walk cannot leak into later tests in the same JVM.
            System.clearProperty("oaconnect.location");
        }
        // the result goes back to the page
        Steps.until(() -> String.valueOf(shadowOf(Steps.webView(page)).getLastLoadedUrl()).contains("circumference"), 10000);
        String reply = shadowOf(Steps.webView(page)).getLastLoadedUrl();
        // The callback is named after the "m" value area1 in the command. Points come back as
        // longitude,latitude, the reverse of the property's order.
        assertTrue(reply, reply.startsWith("javascript:znt.fn.area1(") && reply.contains("116.3999,39.9105"));
        // the page gets the perimeter the screen showed (the walked path, not 0)
        String sent = reply.replaceAll(".*\"circumference\":\"([^\"]*)\".*", "$1");
        assertEquals(reply, Double.parseDouble(shown), Double.parseDouble(sent), 0.005);
    }

    /** A field walked due east, south and west: sides along a parallel or a meridian count too. */
    @Test
    public void V16_measureAFieldWhoseSidesRunNorthSouthAndEastWest() {
        WebViewActivity page = Steps.webPage();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // sides 85.3 m, 111.2 m, 85.3 m: about 14.2 mu
        System.setProperty("oaconnect.location", "39.9110,116.4000;39.9110,116.4010;39.9100,116.4010;39.9100,116.4000");
        try {
            Steps.js(page, "{\"m\":\"area3\",\"cmd\":\"measureArea\"}");
            MapGeoAreaActivity measure = StandIns.next(MapGeoAreaActivity.class);
            TextView perimeter = measure.findViewById(R.id.zhouchang_value);
            Steps.until(() -> Double.parseDouble(perimeter.getText().toString().replace("米", "")) > 280, 30000);
            // 85.3 + 111.2 + 85.3 = 281.8 m counts only the three walked legs, not a closing side
            // back to the start.
            assertEquals(281.8, Double.parseDouble(perimeter.getText().toString().replace("米", "")), 1);
            // The area is the full rectangle: 85.3 × 111.2 ≈ 9485 m² ≈ 14.2 mu.
            assertEquals(14.2, Double.parseDouble(((TextView) measure.findViewById(R.id.area_value)).getText().toString()), 0.5);
        } finally {
            System.clearProperty("oaconnect.location");
        }
    }

    /** Error paths of measuring: GPS off (the page offers the settings first), and no fix within 30 s. */
    @Test
    public void measuringWithGpsOffOrWithoutAFix() {
        WebViewActivity page = Steps.webPage();
        // With GPS off, the command first asks about the location settings. Answering yes sends
        // the settings intent.
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Steps.js(page, "{\"m\":\"area2\",\"cmd\":\"measureArea\"}");
        Steps.clickDialog(page.getString(R.string.dialog_yes));
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, Steps.nextIntent().getAction());

        // The value none supplies no locations. The 60 s wait below covers the 30 s limit named in
        // the heading comment.
        System.setProperty("oaconnect.location", "none");
        try {
            Steps.js(page, "{\"m\":\"area2\",\"cmd\":\"measureArea\"}");
            // GPS is still off, so the same dialog appears again. Answering no goes on to the
            // measuring screen anyway.
            Steps.clickDialog(page.getString(R.string.dialog_no));
            MapGeoAreaActivity measure = StandIns.next(MapGeoAreaActivity.class);
            Steps.until(measure::isFinishing, 60000);
            // The screen gives up showing an area of 0.00.
            assertEquals("0.00", ((TextView) measure.findViewById(R.id.area_value)).getText().toString());
        } finally {
            System.clearProperty("oaconnect.location");
        }
    }
}
