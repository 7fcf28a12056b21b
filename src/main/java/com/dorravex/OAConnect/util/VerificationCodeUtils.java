/*
 * Drives the verification-code controls of a screen: dialogs that pass the user's choice back
 * through ObtainVerificationCodeCallback, a 60-second countdown that locks the SMS code button and
 * the voice verification text, and an SMS listener that fills the code field. A caller builds the
 * timer with initCountdownTimer, then passes it to runCountDownTimer. runCountDownTimer disables
 * both controls and starts the timer, and the timer's onFinish restores them. stopSmsRadarService
 * calls the matching SmsRadar stop method for the service that initializeSmsRadarService starts.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.System.sms.SmsRadar;
import com.dorravex.System.sms.smsradar.Sms;
import com.dorravex.System.sms.smsradar.SmsListener;

public class VerificationCodeUtils {

    /**
     * Implemented by the caller; each method is invoked from one of the dialog button callbacks
     * below.
     */
    public interface ObtainVerificationCodeCallback {
        void startVoiceVerification();

        void endObtainVerificationCode();
    }

    /**
     * 语音验证次数达到上限提示
     */
    public static void showVoiceVerificationCallLimitedDialog(Context context) {
        // Shows a confirm dialog whose title, content and button text come from string resources;
        // nothing is reported back to the caller.
        DialogHelper.showConfirm(context, R.string.voice_verification_call_limited_hint_title,
                R.string.voice_verification_call_limited_hint_content, R.string.know_ok);
    }

    /**
     * 语音验证提示框
     */
    public static void showVoiceVerificationDialog(Context context,
                                                   final ObtainVerificationCodeCallback callback) {
        // The callback given to DialogHelper.showChoice starts voice verification through the
        // caller's implementation. Which button fires it is decided by showChoice.
        DialogHelper.showChoice(context, R.string.voice_verification_receive_hint, R.string.confirm, R.string.cancel,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.startVoiceVerification();
                    }
                });
    }

    /**
     * 短信验证码发送提示框
     */
    public static void showHasSendVerificationCodeDialog(Context context,
                                                         final ObtainVerificationCodeCallback callback) {
        // Same structure as the voice dialog, but the button callback ends code fetching through
        // endObtainVerificationCode.
        DialogHelper.showChoice(context, R.string.verification_code_has_send_hint, R.string.confirm, R.string.cancel,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.endObtainVerificationCode();
                    }
                });
    }


    /**
     * 初始化一个用于倒计时的CountDownTimer
     */
    public static CountDownTimer initCountdownTimer(final Context context, final Button verificationCode, final TextView voiceVerification) {
        // 60 000 ms in total with a tick every 1 000 ms. The timer is returned unstarted.
        return new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds for the vc_review_getvc format string. For
                // example, 59 400 ms remaining shows 59.
                verificationCode.setText(String.format(context.getString(R.string.vc_review_getvc), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Restores the enabled colours, state and label of both controls, undoing what
                // runCountDownTimer set.
                verificationCode.setBackgroundResource(R.drawable.verifi_enable);
                verificationCode.setTextColor(ContextCompat.getColor(context, R.color.btn_orange1));
                verificationCode.setEnabled(true);
                verificationCode.setText(context.getString(R.string.vc_getvc));

                voiceVerification.setTextColor(ContextCompat.getColor(context, R.color.me_modify_phone_text));
                voiceVerification.setEnabled(true);
            }
        };
    }

    /**
     * 执行倒计时方法的CountDownTimer
     */
    public static void runCountDownTimer(Context context, Button verificationCode, TextView voiceVerification, CountDownTimer countDownTimer) {
        // Disables the code button and the voice option so neither can be tapped during the
        // countdown. onFinish re-enables only the views the timer was built with, so a timer built
        // for other views leaves these disabled.
        verificationCode.setBackgroundResource(R.drawable.verifi_disable);
        verificationCode.setTextColor(ContextCompat.getColor(context, R.color.white));
        verificationCode.setEnabled(false);

        voiceVerification.setTextColor(ContextCompat.getColor(context, R.color.cl_gray2));
        voiceVerification.setEnabled(false);
        countDownTimer.start();
    }


    /**
     * 初始化短信验证码雷达，验证码自动填充
     *
     * @param context          上下文
     * @param etvVerifiCode    验证码的EditText
     */
    public static void initializeSmsRadarService(final Context context,
                                                 final EditText etvVerifiCode) {
        MyLogUtil.i("VerificationCode---initializeSmsRadarService");
        // Sent and received SMS both go to UIUtil.getSmsContent along with the EditText to fill.
        SmsRadar.initializeSmsRadarService(context, new SmsListener() {
            @Override
            public void onSmsSent(Sms sms) {
                UIUtil.getSmsContent(context, etvVerifiCode, sms);
            }

            @Override
            public void onSmsReceived(Sms sms) {
                UIUtil.getSmsContent(context, etvVerifiCode, sms);
            }
        });
    }


    /**
     * 停止短信验证码雷达
     */
    public static void stopSmsRadarService(Context context) {
        MyLogUtil.i("VerificationCode---stopSmsRadarService");
        SmsRadar.stopSmsRadarService(context);
    }

}
