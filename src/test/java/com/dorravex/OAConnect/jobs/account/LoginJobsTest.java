/*
 * Covers logging in with a password, with an SMS code, and through WeChat and QQ. The WeChat case
 * also binds a phone to a first-time WeChat account. Each flow starts from a logged-out app;
 * loginScreen reaches the login screen through the Me tab. Success is checked through
 * LoginManager.isLoggedIn and the values LoginConfigStore.load returns: archive id, nickname and
 * login type. quickLogin and wechatBinding are helpers for other tests as well. wechatBinding
 * builds the same extras that NormalLoginFragment passes to the binding screen, so the screen can
 * be opened without WeChat.
 */
package com.dorravex.OAConnect.jobs.account;

import static com.dorravex.OAConnect.jobs.account.Steps.click;
import static com.dorravex.OAConnect.jobs.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.LoginType;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.register.QuickBindCellphoneActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in (S68-S71). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** The program's start (not logged in), then Me > "点击登录". */
    static Activity loginScreen() {
        Activity main = MeSettingsJobsTest.meTab();
        // The "点击登录" label confirms that no one is logged in before its tap opens the login
        // screen.
        assertEquals("点击登录", ((android.widget.TextView) main.findViewById(R.id.me_user_name)).getText().toString());
        main.findViewById(R.id.me_user_name).performClick();
        // follow returns the activity that the tap started. The next line asserts that it is the
        // login screen.
        Activity login = StandIns.follow();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void S68_loginWithAccountAndPassword() {
        Activity login = loginScreen();
        type(login, R.id.login_accounts_edittext, "13800000002");
        type(login, R.id.login_password_edittext, "123456");
        click(login, R.id.login_sumit_btn);
        // awaitFinish waits until the login request is answered and the screen closes itself. Only
        // after that is the stored login read.
        Steps.awaitFinish(login);
        assertTrue(LoginManager.create(login).isLoggedIn());
        // These are the expected archive id and nickname for the account 13800000002.
        // LoginType.NORMAL marks a password login.
        assertEquals("10002", LoginConfigStore.load().getArchiveId());
        assertEquals("李四", LoginConfigStore.load().getNickname());
        assertEquals(LoginType.NORMAL, LoginConfigStore.load().getLoginType());
    }

    /** Opens the quick-login page, asks for a code for phone and logs in with the SMS's code. */
    static Activity quickLogin(String phone) {
        Activity login = loginScreen();
        // Switches to the quick-login tab, where the phone and code fields are.
        click(login, R.id.tv_login_tab_quick);
        type(login, R.id.et_cellphone_number, phone);
        // requestCode taps the send button and returns the code the server sent to phone. That
        // code is typed straight into the code field.
        type(login, R.id.et_sms_verification_code, Steps.requestCode(login, R.id.bt_sms_verification_code, phone));
        // The "发送成功" toast confirms the send went through before the login button is tapped.
        Steps.awaitToast("发送成功");
        click(login, R.id.bt_quick_login);
        Steps.awaitFinish(login);
        return login;
    }

    @Test
    public void S69_loginWithPhoneAndSmsCode() {
        // The phone 13800000004 must log in as archive 10004 with LoginType.QUICK.
        Activity login = quickLogin("13800000004");
        assertTrue(LoginManager.create(login).isLoggedIn());
        assertEquals("10004", LoginConfigStore.load().getArchiveId());
        assertEquals(LoginType.QUICK, LoginConfigStore.load().getLoginType());
    }

    @Test
    public void S70_wechatAndQqNeedTheirApps() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.iv_login_weixin);
        // No WeChat app is present, so the toast asking to install it must appear right after the
        // tap.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100); // both buttons ignore a tap within a second of the last one
        click(login, R.id.iv_login_qq);
        assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
    }

    /** What NormalLoginFragment hands on after 001017 answers status 1 (a WeChat account without phone). */
    static Intent wechatBinding(String openid) {
        JsonObject attrs = new JsonObject();
        // platform 1 goes into attrsObj, as the extras that follow a WeChat status-1 answer.
        attrs.addProperty("platform", 1);
        // The nickname takes the first four characters of openid, so openid needs at least four.
        // For example, openid "1b2c3d4e5f" gives "微信用户1b2c".
        JsonObject info = StandIns.attrs("openid", openid, "unionid", "union-" + openid, "nickname", "微信用户" + openid.substring(0, 4),
                "headimgurl", "https://static.example/seed/avatar4.png");
        info.addProperty("sex", 0);
        JsonObject domains = new JsonObject();
        domains.add("info", info);
        // Both JSON objects travel as strings in the "attrsObj" and "domainsObj" extras of an
        // explicit intent to the binding screen.
        return new Intent(RuntimeEnvironment.getApplication(), QuickBindCellphoneActivity.class)
                .putExtra("attrsObj", attrs.toString()).putExtra("domainsObj", domains.toString());
    }

    @Test
    public void S71_bindPhoneAfterFirstWechatLogin() {
        StandIns.startApp();
        // A hex form of System.nanoTime gives an openid that differs from run to run and is long
        // enough for substring(0, 4).
        String phone = Steps.freshPhone(), openid = Long.toHexString(System.nanoTime());
        // The WeChat stand-in never answers (not installed): the binding screen as status 1 opens it.
        Activity bind = Robolectric.buildActivity(QuickBindCellphoneActivity.class, wechatBinding(openid)).setup().get();
        type(bind, R.id.et_cellphone_number, phone);
        type(bind, R.id.et_sms_verification_code, Steps.requestCode(bind, R.id.bt_sms_verification_code, phone));
        Steps.awaitToast("发送成功");
        // The server's hook records the code request for this phone. Its source must be "7".
        assertEquals("7", Steps.hook("/stub/sms?phone=" + phone).get("source").getAsString());
        click(bind, R.id.bt_bind_cellphone);
        Steps.awaitFinish(bind);
        assertTrue(LoginManager.create(bind).isLoggedIn());
        assertEquals(LoginType.WX, LoginConfigStore.load().getLoginType());
        // Binding ends on MainActivity, which is the next activity followed.
        assertEquals(MainActivity.class.getName(), StandIns.follow().getClass().getName());
        // The server account created for phone took the WeChat nickname built in wechatBinding.
        assertEquals("微信用户" + openid.substring(0, 4), StandIns.user(phone).get("nickName").getAsString());
        // the WeChat account now logs straight in (001017 status 2)
        JsonObject info = new JsonObject();
        info.addProperty("openid", openid);
        info.addProperty("unionid", "union-" + openid);
        JsonObject domains = new JsonObject();
        domains.add("info", info);
        // 001017 is called directly with the same openid and unionid. Status 2 shows that the
        // account is now bound.
        ApiResponse again = StandIns.api("001017", StandIns.attrs("platform", "1"), domains);
        assertEquals(2, again.attrs.get("status").getAsInt());
    }
}
