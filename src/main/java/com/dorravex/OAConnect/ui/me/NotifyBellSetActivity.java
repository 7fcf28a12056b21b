/*
 * Lets the user choose the notification sound, preview it and save the choice. The list shows a
 * system-default entry first, then the internal notification sounds from MediaStore. ringtoneNames
 * and ringtoneUris are parallel lists indexed by list position, and the static AppKeys.featureMapB
 * holds the checked position that NotifyBellAdapter reads. onCreate must fill both lists before it
 * works out selectedIndex and builds the adapter. The save button stores the name and URI at
 * selectedIndex under "bell_name" and closes the screen.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.NotifyBellAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.System.System_ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class NotifyBellSetActivity extends BaseActivity implements View.OnClickListener {

    private ListView ringtoneList;

    /**
     * Parallel with ringtoneUris: index 0 is the system-default entry and later indexes follow
     * cursor order, so one position picks both a name and a URI.
     */
    private List<String> ringtoneNames = new ArrayList<String>();
    private List<String> ringtoneUris = new ArrayList<String>();
    /**
     * The sound currently being previewed, kept so the next preview or onDestroy can stop it.
     */
    private Ringtone ringtone;

    /**
     * Position of the chosen sound in both lists; 0, the system-default entry, is the fallback.
     */
    private int selectedIndex = 0;
    NotifyBellAdapter bellAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_bell_set);
        // featureMapB is static and shared, so it is cleared to drop checked state left over from
        // an earlier screen before this screen marks its own row.
        AppKeys.featureMapB.clear();
        initViews();
        setListeners();
        // Added before loadRingtones so the default entry sits at index 0, which is the fallback
        // when no saved name matches.
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtoneNames.add("跟随系统");
        ringtoneUris.add(defaultUri.toString());
        loadRingtones();
        // The saved "bell_name" entry keeps the display name in its type field, so the match is
        // done by name.
        System_Config_Model bellModel = System_ConfigManager.getInstance().getModel("bell_name");
        if(bellModel == null){
            bellModel = new System_Config_Model();
        }
        // Example: a saved name found at index 3 gives selectedIndex 3, while a name not in the
        // list (indexOf returns -1) gives 0.
        selectedIndex = (ringtoneNames.indexOf(bellModel.getSystem_Type()) == -1) ? 0 : ringtoneNames.indexOf(bellModel.getSystem_Type());
        // Marks the saved position as checked in the map the adapter reads.
        AppKeys.featureMapB.put(selectedIndex, true);
        bellAdapter = new NotifyBellAdapter(this, ringtoneNames);
        ringtoneList.setAdapter(bellAdapter);
        // Scrolls the list so the saved entry is visible.
        ringtoneList.setSelection(selectedIndex);
    }

    public void initViews() {
        initTitleBarBtn(getString(R.string.me_new_message_voice_config), "保存");
        ringtoneList = (ListView) findViewById(R.id.lsvNotifyBellSet);
    }

    public void setListeners() {
        bar_btn.setOnClickListener(this);
        ringtoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 清除其他的数据,数据保存到map
                AppKeys.featureMapB.clear();
                // Only the tapped position stays in the map, which makes the list single-select;
                // notifyDataSetChanged redraws every row's checked state.
                AppKeys.featureMapB.put(position, true);
                bellAdapter.notifyDataSetChanged();
                // Plays a preview of the tapped sound; the choice is only persisted when the save
                // button is pressed.
                playRingtone(ringtoneUris.get(position));
                selectedIndex = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                saveBellConfig();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any preview so the sound does not keep playing after the screen closes.
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        super.onDestroy();
    }

    private void loadRingtones() {
        ContentResolver cr = getContentResolver();
        // Selects internal audio whose IS_NOTIFICATION is not "0", ordered by _ID ascending;
        // column 1 is DATA and column 2 is TITLE, following the projection order.
        Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE},
                MediaStore.Audio.Media.IS_NOTIFICATION + " != ?",
                new String[]{"0"},
                MediaStore.Audio.Media._ID + " asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ringtoneNames.add(cursor.getString(2));
                // The DATA path is stored as the URI string, and playRingtone and saveBellConfig
                // later use it as is.
                ringtoneUris.add(cursor.getString(1));
            }
            cursor.close();
        }
    }

    /**
     * Row radio-button handler: the row position comes from the button's tag, and only that
     * position is kept in the map, with the button's checked state.
     */
    public void onCheck(View view) {
        // 清除其他的数据
        AppKeys.featureMapB.clear();
        RadioButton cb = (RadioButton) view;
        int friendIndex = (Integer) cb.getTag();
        AppKeys.featureMapB.put(friendIndex, cb.isChecked());
        bellAdapter.notifyDataSetChanged();
        playRingtone(ringtoneUris.get(friendIndex));
        selectedIndex = friendIndex;
    }


    /**
     * Stops and drops any running preview before starting the new one, so only one sound plays at
     * a time.
     */
    public void playRingtone(String uri) {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri));
        ringtone.play();

    }

    /**
     * Builds a new config named "bell_name": the type field holds the display name that onCreate
     * matches on, and the value field holds the URI.
     */
    public void saveBellConfig(){

        System_Config_Model configModel = new System_Config_Model();
        configModel.setSystem_Name("bell_name");
        configModel.setSystem_Enable("true");
        configModel.setSystem_Type(ringtoneNames.get(selectedIndex));
        configModel.setSystem_Value(ringtoneUris.get(selectedIndex));
        System_ConfigManager.getInstance().save_System_Config(configModel);
    }


}
