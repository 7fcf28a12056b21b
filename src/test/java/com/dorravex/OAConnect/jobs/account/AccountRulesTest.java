/*
 * Drives the login, registration and nickname screens under Robolectric, and checks what the app
 * does when the session expires. Each test types into fields with Steps.type, taps with click or
 * submit, and then checks one of three things: the latest toast, the dialog text, or the record
 * the server keeps (StandIns.user). Refusals checked on the screen itself are read at once after
 * the tap. Refusals that come from a server request are awaited with idleUntil or awaitToast. Each
 * test reaches its first screen through its own app start.
 */
package com.dorravex.OAConnect.jobs.account;

import static com.dorravex.OAConnect.jobs.account.Steps.click;
import static com.dorravex.OAConnect.jobs.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.dao.LogOutConfigStore;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.register.NicknameActivity;
import com.dorravex.OAConnect.ui.register.RegisterCommitVerificationCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks and error replies logging in, registering and the session rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /** Taps the screen's button after the time a user takes (the login button ignores a tap within 300 ms of wall-clock time). */
    static void submit(Activity screen, int button) {
        // Waiting 400 ms puts each tap past the 300 ms window. Without the wait, the second or
        // third submit in one test could be ignored, and the latest toast would still be the
        // earlier one.
        Steps.pause(400);
        click(screen, button);
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersRefusal() {
        Activity login = LoginJobsTest.loginScreen();
        // The toast is read right after the tap with no waiting. A name made only of spaces must
        // therefore be refused as empty by the screen's own check.
        type(login, R.id.login_accounts_edittext, "  ");
        type(login, R.id.login_password_edittext, "123456");
        submit(login, R.id.login_sumit_btn);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // With a valid account filled in, the next refusal can only come from the blank password.
        type(login, R.id.login_accounts_edittext, "13800000002");
        type(login, R.id.login_password_edittext, "   ");
        submit(login, R.id.login_sumit_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // a wrong password: 001002's refusal in a dialog, the user stays logged out on the screen
        type(login, R.id.login_password_edittext, "654321");
        submit(login, R.id.login_sumit_btn);
        // The wrong password's refusal appears in a dialog, not a toast, so this polls
        // Steps.dialogText for up to 20000 ms while the request completes.
        StandIns.idleUntil(() -> "密码错误，请重新输入".equals(Steps.dialogText()), 20000);
        assertFalse(login.isFinishing());
        // The refusal must leave the app logged out as well as keep the screen open.
        assertFalse(LoginManager.create(login).isLoggedIn());
    }

    @Test
    public void registerChecksPhoneAndPasswordOnScreenAndAtTheServer() {
        Activity register = RegisterJobsTest.registerScreen();
        type(register, R.id.edtPhoneNo, " ");
        type(register, R.id.edtpwd, "123456");
        click(register, R.id.btnNext);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // Seven digits is not empty, so this input reaches the format check instead of the empty
        // check.
        type(register, R.id.edtPhoneNo, "1380000");
        click(register, R.id.btnNext);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        String phone = Steps.freshPhone();
        type(register, R.id.edtPhoneNo, phone);
        type(register, R.id.edtpwd, "  ");
        click(register, R.id.btnNext);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // too short: 001014's answer as a toast, the screen stays and takes another try
        type(register, R.id.edtpwd, "123");
        click(register, R.id.btnNext);
        // awaitToast waits because this answer arrives after a request rather than from a check on
        // the screen.
        Steps.awaitToast("密码长度为6-20位");
        assertFalse(register.isFinishing());
        // The Next button must be enabled again after the refusal, or the user could not retry.
        assertTrue(register.findViewById(R.id.btnNext).isEnabled());
        // the code screen: no code, then a wrong one (001008 refuses it); no account is made
        type(register, R.id.edtpwd, "123456");
        click(register, R.id.btnNext);
        // A valid number and password move on: the register screen finishes and follow returns the
        // screen it started.
        Steps.awaitFinish(register);
        Activity code = StandIns.follow();
        // The failure message is the started activity itself, so a wrong screen shows up by name.
        assertTrue(String.valueOf(code), code instanceof RegisterCommitVerificationCodeActivity);
        click(code, R.id.btnSubmit);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // requestCode returns the code actually sent to phone. The next line types a code that is
        // sure to differ: if 000000 was sent it types 111111, otherwise 000000.
        String sent = Steps.requestCode(code, R.id.btnGetVC, phone);
        type(code, R.id.edtVC, "000000".equals(sent) ? "111111" : "000000");
        click(code, R.id.btnSubmit);
        Steps.awaitToast("验证码错误或已过期");
        assertFalse(code.isFinishing());
        // The server's record for phone has no "id", which shows the refused code created no
        // account.
        assertFalse(StandIns.user(phone).has("id"));
    }

    @Test
    public void nicknameRefusesEmptySpacedAndSpecialNames() {
        StandIns.startApp();
        String phone = Steps.freshPhone();
        Steps.register(phone);
        // A freshly registered account has no nickname, so logging in leads to the nickname screen
        // checked below.
        StandIns.login(phone, "123456");
        Activity nickname = StandIns.follow();
        assertTrue(String.valueOf(nickname), nickname instanceof NicknameActivity);
        // Each pair holds an input and the toast it must raise: a blank name, a name with an inner
        // space, and a name with "!".
        String[][] refused = {{" ", "请输入昵称"}, {"新 农人", "昵称不能含有空格"}, {"新农人!", "昵称不能含有特殊字符"}};
        for (String[] r : refused) {
            type(nickname, R.id.edtNickName, r[0]);
            click(nickname, R.id.btnSubmit);
            // The input is the assertion message, so a failure names the nickname that got
            // through.
            assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(nickname.isFinishing());
        // The stored nickName is still the empty string, so none of the three refused names was
        // saved.
        assertEquals("", StandIns.user(phone).getAsJsonObject("profile").get("nickName").getAsString());
    }

    @Test
    public void expiredSessionLogsOutWithANotice() {
        // newUser's return value is the name the test later expects to find stored as the last
        // logged-out account.
        String phone = StandIns.newUser("会话过期");
        Activity main = StandIns.startApp();
        Steps.hook("/stub/expire?name=" + phone);
        // the next request (the Me tab's 002009) is answered with code 3
        main.findViewById(R.id.rl4).performClick();
        // Logout happens only after the Me tab's request returns code 3, so this polls for up to
        // 20000 ms.
        StandIns.idleUntil(() -> !LoginManager.create(main).isLoggedIn(), 20000);
        assertEquals(phone, LogOutConfigStore.getInstance().load().getLogOutName());
        Activity again = StandIns.follow();
        assertTrue(again instanceof MainActivity);
        // The default of 0 makes a missing extra fail. An expired session must pass logout_type 3.
        assertEquals(3, again.getIntent().getIntExtra("logout_type", 0));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.token_expired)));
        // type 3 only tells: no login screen opens by itself
        for (Activity next; (next = StandIns.follow()) != null; ) {
            assertFalse(next instanceof LoginActivity);
        }
    }
}
