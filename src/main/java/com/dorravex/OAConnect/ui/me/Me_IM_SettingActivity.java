/*
 * Shows the instant-messaging settings screen, with a new-message switch, a blacklist entry and a
 * "clear chat history" action. The switch reads its saved state from System_ConfigManager and
 * writes each change back under the same key. Clearing asks for confirmation, shows a progress
 * dialog and then runs a PoolTask on the thread pool. That task deletes the image, media and file
 * cache directories, the chat-message table and the in-memory chat list. It reports back through
 * the Handler, which dismisses the dialog on the UI thread.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.cache.ChatMessageListCache;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.CacheUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.System.System_ConfigManager;

import java.io.File;

public class Me_IM_SettingActivity extends BaseActivity implements View.OnClickListener {
	
	String logTag = "Me_IM_Info";
	private RelativeLayout clearLayout;
	private RelativeLayout blackLayout;
	private SwitchCompat switchToggle;
	
	/**
	 * Set just before clearImMessages queues its task, so it is non-null by the time the handler
	 * dismisses it.
	 */
	private MaterialDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_im_info);

		initViews();
		initListeners();
	}
	
	private void initViews(){
		initTitleBar(getString(R.string.me_setting_im), null);
		switchToggle = (SwitchCompat)findViewById(R.id.switch_toggle);
		clearLayout = (RelativeLayout)findViewById(R.id.clear_layout);
		blackLayout = (RelativeLayout)findViewById(R.id.black_layout);
	}
	
	private void initListeners(){
		blackLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		
		// 加载是否开启新消息提醒
		System_Config_Model model_receiver = System_ConfigManager.getInstance().getModel("me_new_message_receiver_slidButton");
		// A missing record leaves the switch off. The state is applied before the listener is
		// attached, so loading it does not write the setting back.
		if(model_receiver != null && model_receiver.getSystem_Value().equals("true")){
			switchToggle.setChecked(true);
		}else{
			switchToggle.setChecked(false);
		}
		
		// 是否开启新消息提醒监听器
		switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change saves a new model under the same name, type "system_config" and
				// enable flag. Only the value differs, "true" or "false".
				if(isChecked){
					// 存储 "开启新消息提醒" 到db
					System_Config_Model model = new System_Config_Model();
					model.setSystem_Name("me_new_message_receiver_slidButton");
					model.setSystem_Value("true");
					model.setSystem_Type("system_config");
					model.setSystem_Enable("true");
					System_ConfigManager.getInstance().save_System_Config(model);
				}else{
					// 存储 "关闭新消息提醒" 到db
					System_Config_Model model = new System_Config_Model();
					model.setSystem_Name("me_new_message_receiver_slidButton");
					model.setSystem_Value("false");
					model.setSystem_Type("system_config");
					model.setSystem_Enable("true");
					System_ConfigManager.getInstance().save_System_Config(model);
				}	
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.black_layout:		// 黑名单
				Intent in = new Intent(mContext, Me_Black_List.class);
				startActivity(in);
				break;
			case R.id.clear_layout:		// 清空记录
				// The callback only runs from the confirmation dialog. Cancelling leaves all data
				// untouched.
				DialogHelper.showChoice(mContext, R.string.me_clear_dialog_message,
						R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
							{
								// The dialog must be assigned before the background task starts,
								// because the handler dereferences it on both the success and the
								// failure path.
								progressDialog = DialogHelper.showMessage(mContext, R.string.progress_shanchu);
								clearImMessages();
							}
						});
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Dismissed here so a still-running clear does not leave the dialog attached to the
		// destroyed activity window.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	/**
	 * clearImMessages()方法的异步操作
	 */
	private Handler handler = new Handler() {

		// Runs on the thread whose looper this Handler was created with, the activity's UI thread,
		// so the dialog and toasts can be touched here.
		@Override public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1502:	// 清除成功
					progressDialog.dismiss();
					ToastUtil.showToastShort("已成功清除所有聊天记录");
					// Notifies other screens that the chat list is now empty, only after the
					// delete succeeded.
					EventIMManager.postDeleteChatMessageList();
					break;

				case 1403:	// 清除失败
					progressDialog.dismiss();
					ToastUtil.showToastShort("删除失败");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 清除即时通讯的数据缓存
	 */
	private void clearImMessages() {

		PoolTask taskObject = new PoolTask();
		taskObject.setTaskName("Me_IM_Info_clearImMessage");
		taskObject.setOnRunListener(new PoolTask.OnRunListener() {
			@Override
			public void onRun() {
				try {
					MyLogUtil.i(logTag + "==========runInBackground=====clearImMessage====================");
					// 清除缓存和数据库中的聊天消息
					CacheUtil.getInstance().clearAllCache(new File(AppKeys.imageDir), new File(AppKeys.mediaDir), new File(AppKeys.fileDir));
					// Files are removed first, then database rows, then the in-memory list. If any
					// step throws, the later steps are skipped and 1403 is sent instead of 1502.
					ChatMessageListDao.getInstance().deleteAll();
					ChatMessageListCache.getInstance().clearAll();
					handler.obtainMessage(1502).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(1403).sendToTarget();
				}
			}
		});

		// The task runs asynchronously; this method returns at once.
		ThreadPools.getTaskPool().addTask(taskObject);
	}
}
