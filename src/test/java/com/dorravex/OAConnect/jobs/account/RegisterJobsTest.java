package com.dorravex.OAConnect.jobs.account;

import static com.dorravex.OAConnect.jobs.account.Steps.click;
import static com.dorravex.OAConnect.jobs.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.findpassword.ResetPasswordActivity;
import com.dorravex.OAConnect.ui.findpassword.SetPasswordCommitVerificationCodeActivity;
import com.dorravex.OAConnect.ui.findpassword.SetPasswordInputCellphoneNumberActivity;
import com.dorravex.OAConnect.ui.fragment.FragmentMsg;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.register.NicknameActivity;
import com.dorravex.OAConnect.ui.register.PhoneHasUseActivity;
import com.dorravex.OAConnect.ui.register.RegisterActivity;
import com.dorravex.OAConnect.ui.register.RegisterCommitVerificationCodeActivity;
import com.dorravex.OAConnect.ui.register.RegisterGuidePepoleActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration, referrer, nickname and the forgotten password (S72-S77). */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /** The program's start (not logged in), then Msg > "注册". */
    static Activity registerScreen() {
        FragmentActivity main = (FragmentActivity) StandIns.startApp();
        // The rl1 click is the Msg tab step of this path; idling lets the fragment attach before
        // its view is searched.
        main.findViewById(R.id.rl1).performClick();
        Steps.idle();
        // Only a FragmentMsg gets its register button clicked. If none is attached nothing is
        // clicked, follow yields no RegisterActivity and the assertion fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMsg) {
                f.getView().findViewById(R.id.registor_sumit_btn).performClick();
            }
        }
        Activity register = StandIns.follow();
        assertTrue(register instanceof RegisterActivity);
        return register;
    }

    /** Registers phone with password 123456 through the screens; returns the screen after it. */
    static Activity register(String phone) {
        // the user lets the app know the position (the registration sends it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity register = registerScreen();
        type(register, R.id.edtPhoneNo, phone);
        type(register, R.id.edtpwd, "123456");
        click(register, R.id.btnNext);
        // Waits until the register screen finishes after btnNext, before follow looks for the code
        // screen.
        Steps.awaitFinish(register);
        Activity code = StandIns.follow();
        assertTrue(code instanceof RegisterCommitVerificationCodeActivity);
        // The prompt must end with exactly the phone that was typed.
        assertEquals("验证码已发送到手机" + phone, ((TextView) code.findViewById(R.id.txtVCPhone)).getText().toString());
        type(code, R.id.edtVC, Steps.requestCode(code, R.id.btnGetVC, phone));
        click(code, R.id.btnSubmit);
        Steps.awaitFinish(code);
        // Returns whatever screen follows submit; S72 expects RegisterGuidePepoleActivity.
        return StandIns.follow();
    }

    @Test
    public void S72_registerWithPhoneAndPassword() {
        String phone = Steps.freshPhone();
        Activity next = register(phone);
        assertTrue(next instanceof RegisterGuidePepoleActivity);
        // Registering also logs the user in, and the stored archive id must equal the backend's id
        // for the new phone.
        assertTrue(LoginManager.create(next).isLoggedIn());
        assertEquals(StandIns.user(phone).get("id").getAsString(), LoginConfigStore.load().getArchiveId());
    }

    @Test
    public void S73_licenceAgreementOpens() {
        Activity register = registerScreen();
        click(register, R.id.txtWebTip);
        // The licence link must open a web screen whose loaded URL contains agreement.
        assertTrue(MeSettingsJobsTest.loadedUrl(StandIns.follow()).contains("agreement"));
    }

    @Test
    public void S74_usedPhoneLeadsToLoginOrForgotPassword() {
        Activity register = registerScreen();
        type(register, R.id.edtPhoneNo, "13800000001");
        type(register, R.id.edtpwd, "abcdef");
        click(register, R.id.btnNext);
        Steps.awaitFinish(register);
        Activity used = StandIns.follow();
        assertTrue(used instanceof PhoneHasUseActivity);
        assertEquals("手机号13800000001已经注册，可以直接登录",
                ((TextView) used.findViewById(R.id.tv_register_cellphone_prompt)).getText().toString());
        // Both links on the used-phone screen are tried in turn: forgot password must open the
        // cellphone screen, then login must finish the screen and open LoginActivity.
        click(used, R.id.tv_register_forget_password);
        assertTrue(StandIns.follow() instanceof SetPasswordInputCellphoneNumberActivity);
        click(used, R.id.btnLogin);
        assertTrue(used.isFinishing());
        assertTrue(StandIns.follow() instanceof LoginActivity);
    }

    @Test
    public void S75_referrerBecomesFriend() {
        String referrer = Steps.freshPhone();
        // The referrer is registered directly through the backend. The new user types the
        // referrer's phone on the guide screen, and the new user's backend friends list must then
        // contain the referrer's id.
        Steps.register(referrer);
        String phone = Steps.freshPhone();
        Activity guide = register(phone);
        type(guide, R.id.edtInvitePhone, referrer);
        click(guide, R.id.btnSubmit);
        Steps.awaitFinish(guide);
        assertTrue(StandIns.follow() instanceof MainActivity);
        assertTrue(LoginConfigStore.load().getWebInvMbl());
        assertTrue(StandIns.user(phone).getAsJsonArray("friends").toString().contains(StandIns.user(referrer).get("id").getAsString()));
    }

    @Test
    public void S76_setNicknameOnFirstLogin() {
        // An account made through Steps.register is expected to land on NicknameActivity at its
        // first login; the assertion message prints the screen actually reached.
        StandIns.startApp();
        String phone = Steps.freshPhone();
        Steps.register(phone);
        StandIns.login(phone, "123456");
        Activity nickname = StandIns.follow();
        assertTrue(String.valueOf(nickname), nickname instanceof NicknameActivity);
        // Lets replies to requests the login already sent arrive before the nickname is typed.
        Steps.pause(1500);
        type(nickname, R.id.edtNickName, "新农人");
        click(nickname, R.id.btnSubmit);
        Steps.awaitFinish(nickname);
        assertEquals("新农人", LoginConfigStore.load().getNickname());
        assertEquals("新农人", StandIns.user(phone).get("nickName").getAsString());
        assertTrue(StandIns.follow() instanceof RegisterGuidePepoleActivity);
    }

    @Test
    public void S77_recoverForgottenPassword() {
        String phone = Steps.freshPhone();
        Steps.register(phone);
        Activity login = LoginJobsTest.loginScreen();
        click(login, R.id.login_user_findpwd_textview);
        Activity input = StandIns.follow();
        type(input, R.id.edtPhoneNumber, phone);
        click(input, R.id.btnNext);
        Steps.awaitFinish(input);
        Activity code = StandIns.follow();
        assertTrue(code instanceof SetPasswordCommitVerificationCodeActivity);
        type(code, R.id.edtVC, Steps.requestCode(code, R.id.btnGetVC, phone));
        click(code, R.id.btnNext);
        Steps.awaitFinish(code);
        Activity reset = StandIns.follow();
        assertTrue(reset instanceof ResetPasswordActivity);
        type(reset, R.id.edtNewPwd, "654321");
        type(reset, R.id.edtReNewPwd, "654321");
        click(reset, R.id.btnSubmit);
        // The success toast must appear first. Idling two more seconds gives the screen time to
        // finish, and the last login must succeed with the new password 654321.
        Steps.awaitToast(reset.getString(R.string.re_pwd_update_success));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(reset.isFinishing());
        StandIns.login(phone, "654321");
    }
}
