/*
 * End-to-end tests of the account management screens: showing the bound phone, changing the
 * password with an SMS code, binding a phone to an account without one, and replacing the bound
 * phone. Each test logs in or creates a user and opens account management from settings through
 * accountManagement. It moves through the screens with the Steps helpers and StandIns.follow, then
 * checks the screen state, the SMS hook, the stored user record, or a login with the new
 * credentials.
 */
package com.dorravex.OAConnect.jobs.account;

import static com.dorravex.OAConnect.jobs.account.Steps.click;
import static com.dorravex.OAConnect.jobs.account.Steps.open;
import static com.dorravex.OAConnect.jobs.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.findpassword.ResetPasswordActivity;
import com.dorravex.OAConnect.ui.findpassword.SetPasswordCommitVerificationCodeActivity;
import com.dorravex.OAConnect.ui.me.accountmanger.AccountManagementActivity;
import com.dorravex.OAConnect.ui.me.accountmanger.BindCellPhoneNumberActivity;
import com.dorravex.OAConnect.ui.me.accountmanger.BindCellphoneCommitVerificationCodeActivity;
import com.dorravex.OAConnect.ui.me.accountmanger.ChangeCellphoneCommitVerificationCodeActivity;
import com.dorravex.OAConnect.ui.me.accountmanger.ChangeCellphoneNumberActivity;
import com.dorravex.OAConnect.util.ShareUtilUser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Me > settings > account management (S64-S67). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Settings > 账号管理, once its 002020 reply arrived (the screen keeps the state it read). */
    static Activity accountManagement() {
        Activity account = open(MeSettingsJobsTest.settings(), "账号管理");
        assertTrue(String.valueOf(account), account instanceof AccountManagementActivity);
        // Readiness is found by polling the private authorizedState field through reflection until
        // it is set, giving up after 30000 ms.
        StandIns.idleUntil(() -> {
            try {
                java.lang.reflect.Field f = AccountManagementActivity.class.getDeclaredField("authorizedState");
                f.setAccessible(true);
                return f.get(account) != null;
            } catch (ReflectiveOperationException e) {
                // A renamed or missing field fails the test at once instead of waiting for the
                // timeout.
                throw new AssertionError(e);
            }
        }, 30000);
        return account;
    }

    @Test
    public void S64_accountShowsBoundPhoneState() {
        StandIns.login("13800000001", "123456");
        click(accountManagement(), R.id.layout);
        Activity phone = StandIns.follow();
        assertTrue(String.valueOf(phone), phone instanceof ChangeCellphoneNumberActivity);
        // The phone number is masked to its first three and last four digits: 13800000001 becomes
        // 138****0001.
        assertEquals("当前绑定的手机号：138****0001", ((TextView) phone.findViewById(R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.btn1).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.btn2).getVisibility());
        // The default of -1 makes the assertion fail if the key was never stored.
        assertEquals(1, ShareUtilUser.getInt("isAuthorized", -1));
    }

    @Test
    public void S65_changePasswordWithSmsCode() {
        String phone = StandIns.newUser("改密码");
        Activity account = accountManagement();
        click(account, R.id.rl_modify_password);
        Activity code = StandIns.follow();
        assertTrue(code instanceof SetPasswordCommitVerificationCodeActivity);
        enterCode(code, R.id.btnGetVC, phone);
        // The SMS hook is expected to report source 4 for a code requested from this screen.
        assertEquals("4", Steps.hook("/stub/sms?phone=" + phone).get("source").getAsString());
        click(code, R.id.btnNext);
        Steps.awaitFinish(code);
        Activity reset = StandIns.follow();
        assertTrue(reset instanceof ResetPasswordActivity);
        type(reset, R.id.edtNewPwd, "abc12345");
        type(reset, R.id.edtReNewPwd, "abc12345");
        click(reset, R.id.btnSubmit);
        Steps.awaitToast(reset.getString(R.string.re_pwd_update_success));
        // Two seconds of main-looper time let the screen finish after the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(reset.isFinishing());
        // Logging in with the new password shows that the change reached the backend.
        StandIns.login(phone, "abc12345");
    }

    @Test
    public void S65_newPasswordWithATrailingSpaceLogsInTrimmed() {
        String phone = StandIns.newUser("改密码空格");
        click(accountManagement(), R.id.rl_modify_password);
        Activity code = StandIns.follow();
        enterCode(code, R.id.btnGetVC, phone);
        click(code, R.id.btnNext);
        Steps.awaitFinish(code);
        Activity reset = StandIns.follow();
        // The test expects the trailing space in the first field to be trimmed, so the
        // confirmation without the space still succeeds and abc12345 then logs in.
        type(reset, R.id.edtNewPwd, "abc12345 ");
        type(reset, R.id.edtReNewPwd, "abc12345");
        click(reset, R.id.btnSubmit);
        Steps.awaitToast(reset.getString(R.string.re_pwd_update_success));
        StandIns.login(phone, "abc12345");
    }

    /** Asks for a code on screen (button getCode) and types what the SMS to phone says. */
    static void enterCode(Activity screen, int getCode, String phone) {
        type(screen, R.id.edtVC, Steps.requestCode(screen, getCode, phone));
    }

    @Test
    public void S66_bindPhoneNumber() {
        // qianqi: an old account with a login name and no phone (seed data)
        StandIns.login("qianqi", "123456");
        String phone = Steps.freshPhone();
        click(accountManagement(), R.id.layout);
        Activity change = StandIns.follow();
        assertTrue(String.valueOf(change), change instanceof ChangeCellphoneNumberActivity);
        assertEquals("你还没有绑定手机号", ((TextView) change.findViewById(R.id.text1)).getText().toString());
        assertEquals(View.GONE, change.findViewById(R.id.btn1).getVisibility());
        click(change, R.id.btn2);
        Activity bind = StandIns.follow();
        assertTrue(String.valueOf(bind), bind instanceof BindCellPhoneNumberActivity);
        type(bind, R.id.edp, phone);
        click(bind, R.id.btnSubmit);
        Activity verify = StandIns.next();
        assertTrue(String.valueOf(verify), verify instanceof BindCellphoneCommitVerificationCodeActivity);
        enterCode(verify, R.id.btnGetVC, phone);
        click(verify, R.id.btnSubmit);
        // Waits for the verification screen to close before the success toast is checked.
        Steps.awaitFinish(verify);
        assertEquals("手机号绑定成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The stored user record confirms that the binding was saved for the account.
        assertEquals(phone, StandIns.user("qianqi").get("phone").getAsString());
        assertEquals(1, ShareUtilUser.getInt("isAuthorized", 0));
    }

    @Test
    public void S67_changeBoundPhoneNumber() {
        String phone = StandIns.newUser("换手机"), newPhone = Steps.freshPhone();
        click(accountManagement(), R.id.layout);
        Activity change = StandIns.follow();
        // The expected mask is rebuilt from the generated number: digits 0 to 2, four stars, then
        // digits 7 onward.
        assertEquals("当前绑定的手机号：" + phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) change.findViewById(R.id.text1)).getText().toString());
        click(change, R.id.btn1);
        Activity old = StandIns.follow();
        assertTrue(old instanceof BindCellphoneCommitVerificationCodeActivity);
        enterCode(old, R.id.btnGetVC, phone);
        // For the code sent to the old phone, the hook is expected to report source 5, where the
        // password reset gave 4.
        assertEquals("5", Steps.hook("/stub/sms?phone=" + phone).get("source").getAsString());
        click(old, R.id.btnSubmit);
        Steps.awaitFinish(old);
        Activity fresh = StandIns.follow();
        assertTrue(fresh instanceof ChangeCellphoneCommitVerificationCodeActivity);
        type(fresh, R.id.edp, newPhone);
        enterCode(fresh, R.id.btnGetVC, newPhone);
        click(fresh, R.id.btnSubmit);
        Steps.awaitFinish(fresh);
        // After the change, the flow returns to account management.
        assertTrue(StandIns.follow() instanceof AccountManagementActivity);
        // The user is looked up by the new number, and both phone and loginName are expected to
        // now equal it.
        assertEquals(newPhone, StandIns.user(newPhone).get("phone").getAsString());
        assertEquals(newPhone, StandIns.user(newPhone).get("loginName").getAsString());
    }
}
