/*
 * Drives three device-bound flows through their screens, each only as far as the hardware or a
 * licence check lets it go. The first is a web page's bridge call that opens the label-print
 * screen with a paired printer that cannot be reached. The second is the ultrasound guide's buy
 * link and probe start, and the third is the face-liveness screen when the licence is refused.
 * page() logs in and opens the client window's product page, and pageCalls() feeds a JSON command
 * into that page's JavaScript bridge the way page script would. Bluetooth state is set on the
 * shadow default adapter before a screen is opened, because the print screen is expected to read
 * the bonded devices and the enabled flag when it starts.
 */
package com.dorravex.OAConnect.jobs.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.facerecognition.FaceLivenessExpActivity;
import com.dorravex.OAConnect.ui.other.B_UltrasoundGuideActivity;
import com.dorravex.OAConnect.ui.xlw.DLWPrintActivity;
import com.dorravex.OAConnect.webbrowse.WebJsInvoker;
import com.dorravex.OAConnect.webbrowse.callbacks.WebViewConfigurator;
import com.sonopteklibrary.SmartVUSView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/** V34-V36: label printing, the ultrasound probe and face liveness: up to where the device or licence answers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /** A page of the site (绿源养殖场's 产品展示, from its window) that calls the app's bridge. */
    static WebViewActivity page() {
        // The login has to come first, because clientWindow walks the organisation screens as the
        // logged-in account.
        StandIns.login("13800000001", "123456");
        Org.clientWindow("产品展示");
        return StandIns.next(WebViewActivity.class);
    }

    /**
     * The WebView is the first child of the R.id.webview container. The object registered under
     * JS_BRIDGE_NAME is cast to WebJsInvoker and given the JSON unchanged. The final idle runs
     * whatever the bridge posted to the main thread, so an activity it starts is in place before
     * the caller looks for it.
     */
    static void pageCalls(WebViewActivity web, String json) {
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webview)).getChildAt(0);
        ((WebJsInvoker) shadowOf(view).getJavascriptInterface(WebViewConfigurator.JS_BRIDGE_NAME)).invoke(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void V34_printTraceLabelsRunsUpToTheAbsentPrinter() {
        // the phone is paired with a label printer (an imaging-class device) that is switched off
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The name and the imaging major class are what the print screen is expected to list. The
        // BluetoothClass is built through ReflectionHelpers from the raw int class value.
        shadowOf(printer).setName("DLW-Printer");
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        // The adapter starts disabled, so the later isEnabled check shows that opening the print
        // screen turned Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        // The command carries the trace code and a count of 3. Only the code is checked
        // afterwards, as the i1 extra of the print screen's intent.
        pageCalls(page(), "{\"m\":\"dlw\",\"cmd\":\"dlwPrintTraceCode\",\"code\":\"TC2024060100012\",\"count\":3}");
        DLWPrintActivity print = StandIns.next(DLWPrintActivity.class);
        assertEquals("TC2024060100012", print.getIntent().getStringExtra("i1"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The spinner item is the device name followed by its address in brackets.
        assertEquals("DLW-Printer [00:11:22:33:44:55]", ((Spinner) print.findViewById(R.id.spSelector)).getSelectedItem());
        // The print button starts out disabled, before any connection attempt.
        assertFalse(print.findViewById(R.id.buttonSimple).isEnabled());

        // Connecting to the switched-off printer is expected to fail. Org.until advances the main
        // looper in 100 ms steps until tvInfo reads 打印机已断开, and throws an AssertionError after 20
        // seconds of wall time.
        print.findViewById(R.id.buttonConnect).performClick();
        TextView status = print.findViewById(R.id.tvInfo);
        Org.until(() -> "打印机已断开".contentEquals(status.getText()), 20000);
        // The failed connection leaves the print button disabled.
        assertFalse(print.findViewById(R.id.buttonSimple).isEnabled());
    }

    /** Bluetooth off when the screen opens: the paired printer is listed once the adapter has turned on. */
    @Test
    public void V34_printerListedOnceBluetoothHasTurnedOn() {
        // while Bluetooth is turning on, the system lists no paired device yet
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // Bluetooth is off and nothing is bonded when the screen is built, so the connect button
        // begins disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The screen is built directly, with only the trace-code extra and no web bridge. setup()
        // takes it through create, start and resume.
        ActivityController<DLWPrintActivity> print = Robolectric.buildActivity(DLWPrintActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DLWPrintActivity.class).putExtra("i1", "TC2024060100012")).setup();
        assertFalse(print.get().findViewById(R.id.buttonConnect).isEnabled());
        // The printer is bonded only after the screen is up. The STATE_ON broadcast stands for the
        // adapter finishing its start-up, so the button can only become enabled if the screen
        // re-reads the bonded devices on that broadcast.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("DLW-Printer");
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The idle delivers the broadcast to the screen's receiver on the main looper before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(print.get().findViewById(R.id.buttonConnect).isEnabled());
    }

    @Test
    public void V35_ultrasoundGuideBuyAndStartTheProbe() {
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        // The main screen loads its entries asynchronously, so this waits up to 30 seconds for a
        // view showing B超.
        Org.until(() -> StandIns.find(main.getWindow().getDecorView(), "B超") != null, 30000);
        android.view.View item = StandIns.find(main.getWindow().getDecorView(), "B超");
        // The match is a text view inside a row. Walking up its parents reaches the adapter view
        // that holds it, which clickRow needs.
        while (!(item instanceof android.widget.AdapterView)) {
            item = (android.view.View) item.getParent();
        }
        Org.clickRow((android.widget.AdapterView<?>) item, "B超");
        android.app.Dialog shortcut = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Tapping the entry may show a shortcut dialog. It is dismissed with 取消 only if it is
        // showing, so the test passes whether or not the dialog appears.
        if (shortcut != null && shortcut.isShowing()) {
            Org.click(shortcut.getWindow().getDecorView(), "取消");
        }
        B_UltrasoundGuideActivity guide = StandIns.next(B_UltrasoundGuideActivity.class);
        guide.findViewById(R.id.b_ultrasound_guide_buy).performClick();
        // Only the url extra of the web activity opened by the buy button is checked.
        assertEquals("https://sc.platform.example/mob/goods/detail/126407?fromShopId=1299128",
                StandIns.next(WebViewActivity.class).getIntent().getStringExtra("url"));
        // Start opens the probe view, which is expected to show the no-probe message (Org.text
        // waits up to 20 seconds), and the guide finishes itself.
        guide.findViewById(R.id.b_ultrasound_guide_start).performClick();
        SmartVUSView probe = StandIns.next(SmartVUSView.class);
        Org.text(probe, "未检测到B超探头，请连接探头后重试");
        assertTrue(guide.isFinishing());
    }

    @Test
    public void V36_faceLivenessRunsUpToTheRefusedLicence() {
        // Camera and storage are granted before the page opens, so the flow under test stops at
        // the licence check rather than at a permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        WebViewActivity web = page();
        pageCalls(web, "{\"m\":\"face\",\"cmd\":\"livenessDetect\"}");
        FaceLivenessExpActivity face = StandIns.next(FaceLivenessExpActivity.class);
        // The SDK reports the licence as invalid, and the screen must show exactly the error text
        // the SDK returns.
        assertFalse(FaceSDKManager.getInstance().isLicenseValid());
        Org.text(face, FaceSDKManager.getInstance().getLicenseError());
        // The face config is still populated even though the licence was refused: its liveness
        // random count is expected to be 2.
        assertEquals(2, FaceSDKManager.getInstance().getFaceConfig().getLivenessRandomCount());
        // No result intent means the screen has sent no liveness result back.
        assertNull(shadowOf(face).getResultIntent());
    }
}
