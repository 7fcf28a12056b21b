/*
 * Base Activity that runs the post-login data sync and reacts to its outcome. startSync posts a
 * request carrying the local data, room and user versions. A reply with code 0 goes to runSync,
 * which shows a blocking progress dialog and hands the data and syncHandler to a SyncManager; any
 * other reply sends message 10004 to the same handler. Message 10003 completes the sync and either
 * leaves the login screen or refreshes the open one, while 10004 offers retry or exit unless an
 * earlier finished sync lets the login screen go on. Behaviour splits on whether the subclass is a
 * login screen and on the isSyncing flag, which the 10003 branch sets once.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.bll.ChatServiceManager;
import com.dorravex.OAConnect.manager.bll.event.EventPoster;
import com.dorravex.OAConnect.manager.bll.sync.SyncManager;
import com.dorravex.OAConnect.manager.bll.sync.VersionSync;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.register.NicknameActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 管理数据同步功能，展现同步进度及抽象同步后的结果
 */
public abstract class SynchronizedActivity extends BaseNetWorkActivity {

    /**
     * Created on the main thread along with the Activity, so both cases below, including their
     * dialogs and Activity starts, run there.
     */
    private Handler syncHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 10003:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Runs on the first completed sync only. Visible public accounts in state 1
                    // get their order rewritten, then the flag is set so later syncs skip this
                    // step.
                    if (!syncManager.isSyncing()) {
                        List<PublicAccountModel> configModels = PublicAccountDao.getInstance().queryVisibleByState("1");
                        PublicAccountDao.getInstance().updateOrders(configModels);
                        syncManager.setSyncing("true");
                    }

                    // Chat services start after every completed sync, whichever screen ran it.
                    ChatServiceManager.getInstance().startServicesIfSynced();
                    if (isLoginActivity()) {
                        if (TextUtils.isEmpty(LoginConfigStore.load().getNickname())) {
                            startActivity(new Intent(mContext, NicknameActivity.class));
                        } else {
                            // MainActivity is started only when a from extra is present; otherwise
                            // finishing alone ends the login screen.
                            String redirect = getIntent().getStringExtra("from");
                            if (!TextUtils.isEmpty(redirect)) {
                                startActivity(new Intent(mContext, MainActivity.class));
                            }
                        }

                        // The login event is posted on both paths before finishing, including
                        // after NicknameActivity is opened.
                        EventPoster.postLoginEvent();
                        finish();
                    } else {
                        // Outside the login screen nothing closes; the chat list and the current
                        // screen are told to refresh instead.
                        EventIMManager.postChatMessageListUpdate();
                        EventPoster.postLoginRefreshEvent();
                    }
                    break;
                case 10004:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Both outcomes dismiss the progress dialog first, so it does not stay up
                    // after the result.
                    onSyncFailure();
                    break;
                default:
                    break;
            }

        }

    };

    private MaterialDialog progressDialog;
    private SyncManager syncManager;

    /**
     * Matches by class name, so any subclass whose name contains LoginActivity takes the login
     * paths.
     */
    private boolean isLoginActivity() {
        return this.getClass().getName().contains("LoginActivity");
    }

    /**
     * 启动同步
     */
    public void startSync() {
        if (isLogin()) {
            // A new SyncManager is made on every call. onSyncFailure and the 10003 case rely on it
            // being set here before the request is sent.
            syncManager = new SyncManager();
            JsonObject jsonAttrs = new JsonObject();

            jsonAttrs.addProperty("dataVersion", VersionSync.getInstance().getLoginInitVersion());
            jsonAttrs.addProperty("roomVersion", VersionSync.getInstance().getRoomVersion());
            jsonAttrs.addProperty("userVersion", VersionSync.getInstance().getUserVersion());

            // The progress text with an uncancel suffix goes to httpPost only on the login screen
            // or before the first finished sync. Otherwise it stays empty and chat services are
            // started at once.
            String uncancel = "";
            if (isLoginActivity()) {
                uncancel = getString(R.string.main_loading_data) + "uncancel";
            } else {
                if (!syncManager.isSyncing()) {
                    uncancel = getString(R.string.main_loading_data) + "uncancel";
                } else {
                    ChatServiceManager.getInstance().startServicesIfSynced();
                }
            }
            // The reply comes back through networkCallBack under REQUEST_SYNCHRONIZED_DATA.
            httpPost(REQUEST_SYNCHRONIZED_DATA,
                    uncancel,
                    ResponseParser.buildRequest("001003", 3, jsonAttrs, null));

        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case REQUEST_SYNCHRONIZED_DATA:
                if (message.response.code == 0) {
                    runSync(message.response.domains, message.response.attrs);
                } else {
                    syncHandler.sendEmptyMessage(10004);
                }
                break;
            default:
                // Replies to any other request go to the subclass.
                onOtherMessage(message);
                break;
        }
    }


    private void onSyncFailure() {
        if (isLoginActivity()) {
            // On the login screen, a failure after an earlier sync has finished is passed over,
            // and the screen moves on as it would on success.
            if (syncManager.isSyncing()) {
                MyLogUtil.i("ronnie login SyncDataFailure =====================");
                enterMainScreen();
            } else {
                // With no finished sync, the user has to choose. Retry calls startSync again, and
                // exit posts a LoginMsgEvent with 997 and closes the screen; the dialog is skipped
                // if the Activity is already finishing.
                if (!isFinishing()) {
                    final MaterialDialog dialog = DialogHelper.showChoice(mContext,
                            R.string.dialog_initdata_error,
                            R.string.dialog_retry,
                            R.string.dialog_exit,
                            new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(final MaterialDialog dialog,
                                                    final DialogAction which) {
                                    startSync();
                                }

                            },
                            new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(final MaterialDialog dialog,
                                                    final DialogAction which) {
                                    EventBus.getDefault().post(new LoginMsgEvent(997));
                                    finish();
                                }
                            });

                    dialog.setCancelable(false);
                }
            }
        } else if (!syncManager.isSyncing() && isLogin() && !isFinishing()) {
            final MaterialDialog dialog = DialogHelper.showChoice(mContext,
                    R.string.dialog_initdata_error,
                    R.string.dialog_retry,
                    R.string.dialog_exit,
                    new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            startSync();
                        }

                    },
                    new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            // Exit here removes all fragments before finishing.
                            clearFragments();
                            finish();
                        }
                    });

            dialog.setCancelable(false);
        }
    }

    /**
     * Takes the same exit steps as the 10003 login branch, but without the public account
     * reordering and the flag update.
     */
    private void enterMainScreen() {
        LoginConfig loginConfig = LoginConfigStore.load();
        if (TextUtils.isEmpty(loginConfig.getNickname())) {
            startActivity(new Intent(mContext, NicknameActivity.class));
        } else {
            String redirect = getIntent().getStringExtra("from");
            if (!TextUtils.isEmpty(redirect)) {
                startActivity(new Intent(mContext, MainActivity.class));
            }
        }
        ChatServiceManager.getInstance().startServicesIfSynced();
        EventPoster.postLoginEvent();
        finish();
    }

    protected abstract void onOtherMessage(ResponseEnvelope message);

    /**
     * The progress dialog shows for every login-screen sync but only for the first sync elsewhere,
     * and the user cannot cancel it; syncHandler dismisses it when 10003 or 10004 arrives.
     */
    private void runSync(JsonObject domains, JsonObject jsonAttrsObj) {
        if (isLoginActivity()) {
            progressDialog = DialogHelper.showMessage(mContext, R.string.main_loading_data);
            progressDialog.setCancelable(false);
        } else {
            if (!syncManager.isSyncing()) {
                progressDialog = DialogHelper.showMessage(mContext, R.string.main_loading_data);
                progressDialog.setCancelable(false);
            }
        }

        syncManager.syncData(domains, jsonAttrsObj, syncHandler);
    }

    /**
     * 移除当前所有的fragment
     */
    protected void clearFragments() {
        // Fragments are removed in one transaction, and null entries in the list are skipped.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null && list.size() > 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : list) {
                if (fragment != null) {
                    ft.remove(fragment);
                }
            }
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws after
            // the Activity state has been saved.
            ft.commitAllowingStateLoss();
        }

    }

}
