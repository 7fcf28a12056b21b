/*
 * Base class for the registration screens: it replaces the back key with a confirmation dialog and
 * gives subclasses an empty network callback to override. The callback passed to that dialog
 * finishes the activity.
 */
package com.dorravex.OAConnect.ui.register;

import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;

/**
 * 注册流程Activity
 */
public class BaseRigisterActvity extends BaseNetWorkActivity {
    @Override
    protected void networkCallBack(ResponseEnvelope message) {}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = true;
        // The back key skips super.onKeyDown, so the default back handling started there does not
        // run and the dialog is shown instead; every other key keeps the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	showCancelDialog();
        	flag = false;
        } else {
        	flag = super.onKeyDown(keyCode, event);
        }
        
        return flag;
    }

    /**
     * 注册取消对话框
     */
    public  void showCancelDialog(){
        DialogHelper.showChoice(mContext, R.string.reg_cancel_dialog_content,R.string.confirm,R.string.cancel,new MaterialDialog.SingleButtonCallback(){

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                finish();
            }
        });
    }
}
