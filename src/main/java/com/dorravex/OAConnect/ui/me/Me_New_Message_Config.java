/*
 * Shows the new-message notification settings: a master notice switch, a sound switch with a
 * ringtone row and a vibration switch. Each switch is persisted as "true"/"false" in
 * System_ConfigManager under its own key. The master switch controls whether the sound and
 * vibration rows are visible. The ringtone row appears only when both notices and sound are on.
 * Opening the ringtone row starts NotifyBellSetActivity, and the bell name is re-read from the
 * "bell_name" record on every resume so a choice made there shows on return.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.System.System_ConfigManager;

public class Me_New_Message_Config extends BaseActivity implements View.OnClickListener {

	private SwitchCompat switchNotice, switchSound, switchShock;

	private RelativeLayout bellSetLayout, soundLayout, shockLayout;

	private TextView bellNameText;

	/**
	 * Snapshots read in loadSwitchStates. soundModel is re-read when the notice switch turns on,
	 * because the sound setting may have changed since loading.
	 */
	private System_Config_Model noticeModel, soundModel, shockModel;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.me_mew_message_config);

		initTitleBar(getString(R.string.me_new_message_title), null);

		switchNotice = (SwitchCompat)findViewById(R.id.switch1);
		switchSound = (SwitchCompat)findViewById(R.id.switch2);
		switchShock = (SwitchCompat)findViewById(R.id.switch3);
		bellSetLayout = (RelativeLayout)findViewById(R.id.rlBellSet);
		soundLayout = (RelativeLayout)findViewById(R.id.sound_relative);
		shockLayout = (RelativeLayout)findViewById(R.id.shock_relative);

		// Must run before setSwitchListeners. Otherwise the setChecked calls here would fire the
		// listeners and rewrite the stored settings.
		loadSwitchStates();

		bellNameText = (TextView) findViewById(R.id.txtBellName);
		// Displays the record's System_Type field. getBellNameConfig returns a blank model when no
		// "bell_name" record exists.
		bellNameText.setText(getBellNameConfig().getSystem_Type());

		setSwitchListeners();
	}

	/**
	 * 加载switch是否被打开
	 */
	private void loadSwitchStates(){
		// 加载是否开启新消息提醒
		noticeModel = System_ConfigManager.getInstance().getModel("me_new_message_notice_slidButton");
		soundModel = System_ConfigManager.getInstance().getModel("me_new_message_sound_slidButton");
		shockModel = System_ConfigManager.getInstance().getModel("me_new_message_shock_slidButton");

		// A missing notice record counts as off. For example, with no records at all, every switch
		// is unchecked and all three rows are hidden.
		if(noticeModel != null && noticeModel.getSystem_Value().equals("true")){		// 打开 "消息通知" 开关
			switchNotice.setChecked(true);

			// 声音开关的联动开启
			if(soundModel != null && soundModel.getSystem_Value().equals("true")){		// 打开 "声音" 开关
				switchSound.setChecked(true);
				bellSetLayout.setVisibility(View.VISIBLE);
			}else{
				switchSound.setChecked(false);
				bellSetLayout.setVisibility(View.GONE);
			}

			// 震动开关的联动开启
			if(shockModel != null && shockModel.getSystem_Value().equals("true")){		// 打开 "震动" 开关
				switchShock.setChecked(true);
			}else{
				switchShock.setChecked(false);
			}
		}else{					// 关闭 "消息通知" 开关
			// With notices off, the rows are hidden. The sound and vibration switches still show
			// their saved values.
			switchNotice.setChecked(false);
			switchSound.setChecked(soundModel != null && soundModel.getSystem_Value().equals("true"));
			switchShock.setChecked(shockModel != null && shockModel.getSystem_Value().equals("true"));
			soundLayout.setVisibility(View.GONE);
			bellSetLayout.setVisibility(View.GONE);
			shockLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置switch的监听事件
	 */
	private void setSwitchListeners(){
		// 是否开启新消息提醒的监听器
		switchNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if(isChecked){			// 打开 "消息通知" 开关
					// 存储 "开启新消息提醒" 到db
					System_Config_Model model = new System_Config_Model();
					model.setSystem_Name("me_new_message_notice_slidButton");
					model.setSystem_Value("true");
					model.setSystem_Type("system_config");
					model.setSystem_Enable("true");
					System_ConfigManager.getInstance().save_System_Config(model);

					soundLayout.setVisibility(View.VISIBLE);

					// Reads the stored sound value rather than the switch state, so the ringtone
					// row matches what was last saved.
					soundModel = System_ConfigManager.getInstance().getModel("me_new_message_sound_slidButton");
					if(soundModel != null && soundModel.getSystem_Value().equals("true")){
						bellSetLayout.setVisibility(View.VISIBLE);
					}else{
						bellSetLayout.setVisibility(View.GONE);
					}

					// Turning notices on shows both rows but does not change the sound or
					// vibration settings themselves.
					shockLayout.setVisibility(View.VISIBLE);
				}else{					// 关闭 "消息通知" 开关
					// 存储 "关闭新消息提醒" 到db
					System_Config_Model model = new System_Config_Model();
					model.setSystem_Name("me_new_message_notice_slidButton");
					model.setSystem_Value("false");
					model.setSystem_Type("system_config");
					model.setSystem_Enable("true");
					System_ConfigManager.getInstance().save_System_Config(model);

					soundLayout.setVisibility(View.GONE);
					bellSetLayout.setVisibility(View.GONE);
					shockLayout.setVisibility(View.GONE);
				}
			}
		});

		// 声音开关的监听器
		switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the ringtone row reacts here. The sound row's own visibility is driven by
				// the notice switch.
				if (isChecked) { 	// 打开 "声音" 开关
					// 存储 "开启新消息声音" 到db
					System_Config_Model model = new System_Config_Model();
					model.setSystem_Name("me_new_message_sound_slidButton");
					model.setSystem_Value("true");
					model.setSystem_Type("system_config");
					model.setSystem_Enable("true");
					System_ConfigManager.getInstance().save_System_Config(model);

					// 显示 "铃声设置" 布局
					bellSetLayout.setVisibility(View.VISIBLE);
				} else { 			// 关闭 "声音" 开关
					// 存储 "关闭新消息声音" 到db
					System_Config_Model model = new System_Config_Model();
					model.setSystem_Name("me_new_message_sound_slidButton");
					model.setSystem_Value("false");
					model.setSystem_Type("system_config");
					model.setSystem_Enable("true");
					System_ConfigManager.getInstance().save_System_Config(model);

					// 隐藏 "铃声设置" 布局
					bellSetLayout.setVisibility(View.GONE);
				}
			}
		});

		// 震动开关的监听器
		switchShock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Vibration has no dependent row, so only the stored value changes.
				if (isChecked) {		// 打开 "震动" 开关
					// 存储 "开启震动提醒" 到db
					System_Config_Model model = new System_Config_Model();
					model.setSystem_Name("me_new_message_shock_slidButton");
					model.setSystem_Value("true");
					model.setSystem_Type("system_config");
					model.setSystem_Enable("true");
					System_ConfigManager.getInstance().save_System_Config(model);
				} else {				// 关闭 "震动" 开关
					// 存储 "关闭震动提醒" 到db
					System_Config_Model model = new System_Config_Model();
					model.setSystem_Name("me_new_message_shock_slidButton");
					model.setSystem_Value("false");
					model.setSystem_Type("system_config");
					model.setSystem_Enable("true");
					System_ConfigManager.getInstance().save_System_Config(model);
				}
			}
		});

		// "铃声设置" 布局点击监听器
		bellSetLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		// The ringtone row is the only view registered with this listener.
		switch(v.getId()){
			case R.id.rlBellSet:

				Intent intent = new Intent(this, NotifyBellSetActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onResume(){
		super.onResume();

		// Refreshes after NotifyBellSetActivity returns, so a newly chosen bell name is shown.
		bellNameText.setText(getBellNameConfig().getSystem_Type());
	}

	public System_Config_Model getBellNameConfig(){
		System_Config_Model model = System_ConfigManager.getInstance().getModel("bell_name");

		// Returns an empty model instead of null, so callers can read fields without a null check.
		if(model == null){
			model = new System_Config_Model();
		}

		return model;
	}
}
