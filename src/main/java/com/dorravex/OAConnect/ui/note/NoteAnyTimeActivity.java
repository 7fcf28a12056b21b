/*
 * Hosts the quick-note screen for one archive: a pager with a record tab and a credit tab, plus a
 * floating action menu whose choices open bottom list dialogs. The value of actionMode is shared
 * across the click handler, the dialog callback, pickImage and onActivityResult; it records
 * whether the user is adding a record (1), choosing a credit (2) or choosing a photo source for
 * that credit (3). Photos from the camera or gallery are cropped, then passed either to the
 * add-record screen or, in mode 3, to the add-credit screen. Event bus handlers open the
 * add-record screen for a recorded video and replace an updated credit in creditList.
 */
package com.dorravex.OAConnect.ui.note;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.data.config.Constants;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.contacts.AddCreditNoteEvent;
import com.dorravex.OAConnect.model.note.NoteCreditModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.im.ChatVideoRecorderActivity;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.ui.note.credit.NoteAddCreditActivity;
import com.dorravex.OAConnect.ui.note.fragment.NoteCreditFragment;
import com.dorravex.OAConnect.ui.note.fragment.NoteRecordFragment;
import com.dorravex.OAConnect.ui.note.record.NoteAddRecordActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UIUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.dialog.bottomlist.BottomListDialog;
import com.dorravex.OAConnect.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 类描述：随手记
 */
public class NoteAnyTimeActivity extends BaseNetWorkActivity implements View.OnClickListener,BottomListDialog.BottomListItemListener {

    /**
     * Swiping is switched off in initViewPager, so pages change only through the tabs.
     */
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private Button mainFab;
    private RelativeLayout backgroundLayout;
    private Button recordFab,creditFab;

    private String archiveId;
    private int noteType;

    /**
     * True while the action menu is open; toggleFabMenu flips it after each open or close, and the
     * background overlay is shown only while it is true.
     */
    private boolean isExpanded = false;
    /**
     * Distance in dp between stacked menu buttons: the record button rises two steps and the
     * credit button one.
     */
    private int fabOffsetDp = 65;
    /**
     * Set to 0 by the main button, 1 by the record button and 2 by the credit button, then 3 once
     * a credit is picked; later callbacks branch on it.
     */
    private int actionMode = 0;

    /**
     * Starts empty in initViewPager and is filled only through setCreditList; the credit button
     * opens its dialog only when this list is not empty.
     */
    private List<NoteCreditModel> creditList;
    private BottomListDialog listDialog,photoDialog;
    //编辑中的证件
    private NoteCreditModel selectedCredit;
    /**
     * Reused by every list dialog and cleared at the start of showNoteListDialog, so entries never
     * pile up across openings.
     */
    private ArrayList<String> recordItems = new ArrayList<>();

    private List<Fragment> fragments;
    private NoteCreditFragment creditFragment;

    /**
     * initArguments must run before initViewPager because both fragments are built with archiveId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_any_time);
        initArguments();
        initViews();
        initViewPager();
    }

    /**
     * The onEventMainThread handlers below consume events from the event bus this turns on.
     */
    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    /**
     * archiveId is null when the extra is missing, and noteType defaults to 0; both are passed on
     * unchanged to the fragments and later screens.
     */
    private void initArguments(){
        Intent intent = getIntent();
        archiveId = intent.getStringExtra("archiveId");
        noteType = intent.getIntExtra("intent_note_type_key",0);
        MyLogUtil.i(initTag()+"---archiveId:"+archiveId);
    }

    private void initViews() {
        initTitleBar(mContext.getString(R.string.note_list),null);

        viewPager = findViewById(R.id.note_vp);
        tabLayout = findViewById(R.id.note_tab);
        mainFab = findViewById(R.id.note_fab);
        backgroundLayout = findViewById(R.id.note_view_bg);
        recordFab = findViewById(R.id.note_record_fab);
        creditFab = findViewById(R.id.note_credit_fab);

        // Posted so the underline width is set after the TabLayout has been laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                //设置TabLayout下划线宽度
                UIUtil.setTabLine(tabLayout, 50, 50);
            }
        });

        // Tab titles come from the adapter's getPageTitle once initViewPager installs the adapter.
        tabLayout.setupWithViewPager(viewPager);

        bar_left.setOnClickListener(this);
        mainFab.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        recordFab.setOnClickListener(this);
        creditFab.setOnClickListener(this);
    }

    /**
     * Both fragments receive the same Bundle, which holds only archiveId.
     */
    private void initViewPager(){
        creditList = new ArrayList<>();
        fragments = new ArrayList<>();
        fragments.clear();
        NoteRecordFragment recordFragment = new NoteRecordFragment();
        Bundle	bundle = new Bundle();
        bundle.putString("archiveId",archiveId);
        recordFragment.setArguments(bundle);
        fragments.add(recordFragment);
        creditFragment = new NoteCreditFragment();
        creditFragment.setArguments(bundle);
        fragments.add(creditFragment);

        viewPager.setNoScroll(true);
        viewPager.setAdapter(new NoteFragmentPagerAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        int requestCode = message.requestCode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_left:
                finish();
                break;
            // Resets actionMode so a later dialog callback is not treated as a record or credit
            // choice.
            case R.id.note_fab:
                toggleFabMenu();
                actionMode = 0;
                break;
            // A tap on the dimmed background closes the menu; toggleFabMenu also hides the
            // background, so hiding it first just removes it at once.
            case R.id.note_view_bg:
                backgroundLayout.setVisibility(View.GONE);
                toggleFabMenu();
                break;
            case R.id.note_record_fab:
                toggleFabMenu();
                actionMode = 1;
                showNoteListDialog(actionMode);
                break;
            // With an empty creditList the menu simply closes and no dialog appears.
            case R.id.note_credit_fab:
                toggleFabMenu();
                actionMode = 2;
                if(creditList.size()>0){
                    showNoteListDialog(actionMode);
                }
                break;

            default:
                break;
        }
    }

    /**
     * With fabOffsetDp 65, offset1 is dp2px(65)*2 and offset2 is dp2px(65). On opening, the record
     * button slides up by offset1 over 300 ms, and the credit button waits 150 ms and then slides
     * up by offset2 over 150 ms, so both stop together at about 300 ms. On closing, both slide
     * back down at once, and they are hidden only after 300 ms so the longer animation can finish.
     */
    private void toggleFabMenu() {
        int offset1 = DeviceUtil.dp2px(fabOffsetDp)*2;
        int offset2 = DeviceUtil.dp2px(fabOffsetDp);
        if (!isExpanded) {//显示
            backgroundLayout.setVisibility(View.VISIBLE);
            recordFab.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(recordFab, "translationY", 0, -offset1);
            animator.setDuration(300).start();
            creditFab.setVisibility(View.VISIBLE);
            final ObjectAnimator animator2 = ObjectAnimator.ofFloat(creditFab, "translationY", 0, -offset2);
            creditFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator2.setDuration(150).start();
                }
            },150);

            mainFab.setBackground(ContextCompat.getDrawable(mContext,R.drawable.note_fab_close));
        } else {
            backgroundLayout.setVisibility(View.GONE);
            mainFab.setBackground(ContextCompat.getDrawable(mContext,R.drawable.note_fab_add));
            ObjectAnimator animator = ObjectAnimator.ofFloat(recordFab, "translationY", -offset1, 0);
            animator.setDuration(300).start();
            ObjectAnimator motionAnimator = ObjectAnimator.ofFloat(creditFab, "translationY", -offset2, 0);
            motionAnimator.setDuration(150).start();
            recordFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordFab.setVisibility(View.GONE);
                    creditFab.setVisibility(View.GONE);
                }
            },300);

        }

        isExpanded = !isExpanded;
    }

    /**
     * While the menu is open, Back closes it instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if(backgroundLayout.getVisibility() == View.VISIBLE){
            backgroundLayout.setVisibility(View.GONE);
            toggleFabMenu();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Type 1 fills the items from the record string array. For type 2 the items stay empty after
     * the clear, so the dialog is given creditList to show instead.
     */
    private void showNoteListDialog(int type){
        recordItems.clear();

        if(type == 1){
            String[] stringRecords = getResources().getStringArray(R.array.note_list_dialog_records);
            Collections.addAll(recordItems, stringRecords);
        }

        listDialog = new BottomListDialog(mContext,R.style.PhotoSelectDialog,recordItems);
        if(recordItems.size()==0 && type == 2) listDialog.setCreditList(creditList);
        listDialog.setShareListener(this);
        listDialog.show();
    }
    /**
     * Positions are read by actionMode. In mode 1, positions 0 to 3 mean camera, video, gallery
     * and text note. In mode 2, choosing a credit stores it, switches to mode 3 and opens a
     * photo-source dialog with this same listener, so the next tap comes back here as mode 3,
     * where 0 means camera and 1 means gallery.
     */
    @Override
    public void onBottomListItemListener(int position) {
        if(actionMode == 1){
            if (position == 0){
                pickImage(0);
            }else if (position == 1){
                startVideoRecord();
            }else if (position == 2){
                pickImage(1);
            }else if (position == 3){
                startAddNoteActivity(new Intent(),"add_note_page_text_value");
            }
        }else if(actionMode == 2){
            if(position<creditList.size()){
                actionMode = 3;
                listDialog.dismiss();
                selectedCredit = creditList.get(position);
                //选取相片来源
                String[] array = getResources().getStringArray(R.array.select_pic);
                photoDialog = new BottomListDialog(mContext,R.style.PhotoSelectDialog,Arrays.asList(array));
                photoDialog.setShareListener(this);
                photoDialog.show();
            }
        }else if(actionMode == 3){
            if(position == 0){
                pickImage(0);
            } else if (position == 1) {
                pickImage(1);
            }
            photoDialog.dismiss();
        }
        // Runs after every branch, including mode 3, where listDialog was already dismissed when
        // the credit was chosen.
        listDialog.dismiss();
    }

    /**
     * Starts the recorder only if both audio and camera permissions actually hold after the
     * request. No result is requested; the BaseChatMsgEvent handler below turns a video path into
     * an add-note screen.
     */
    private void startVideoRecord(){
        PermissionRequests.requestCameraAudioStorage((Activity) mContext, new PermissionCallback() {
            @Override
            public void onGranted() {
                if(Utils.isPermissionGarnted(mContext,Manifest.permission.RECORD_AUDIO) &&
                        Utils.isPermissionGarnted(mContext,Manifest.permission.CAMERA)){
                    Intent intent = new Intent(mContext, ChatVideoRecorderActivity.class);
                    intent.putExtra("page_tag","video_record_page_note");
                    startActivity(intent);
                }
            }

            @Override
            public void onDenied(String permission) {

            }
        });
    }
    /**
     * Type 0 opens the camera, whose result arrives under DeviceUtil.REQUEST_CAMERA; type 1 opens
     * the gallery picker under REQUEST_PHOTOS_BATCH.
     */
    private void pickImage(final int type){
        PermissionRequests.requestCameraStorage( this, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (type == 0) {
                    //拍照
                    DeviceUtil.openCamera(mContext);
                } else if (type == 1){
                    //从图库选择
                    Intent in = new Intent(mContext, ChooseImageActivity.class);
                    // Limit extras are sent only when picking for a credit: imageSize is 7 when
                    // the selected credit's title equals the literal checked here and 8 otherwise,
                    // with imageAllSize 9. A record-mode gallery pick sends neither.
                    if(actionMode == 3){
                        if("身份证".equals(selectedCredit.title)){
                            ToastUtil.showToastShort("照片按选择顺序排列");
                            in.putExtra("imageSize",7);
                        }else {
                            in.putExtra("imageSize",8);
                        }
                        in.putExtra("imageAllSize",9);
                    }
                    startActivityForResult(in,DeviceUtil.REQUEST_PHOTOS_BATCH);
                }
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
            }
        });
    }

    /**
     * Fills the caller's intent with the target class and the shared archive and note-type extras;
     * pageTag tells the add-record screen whether it receives text, images or a video.
     */
    private void startAddNoteActivity(Intent intent,String pageTag){
        intent.setClass(mContext,NoteAddRecordActivity.class);
        intent.putExtra("archiveId",archiveId);
        intent.putExtra("page_tag",pageTag);
        intent.putExtra("intent_note_type_key",noteType);
        startActivity(intent);
    }
    /**
     * Only RESULT_OK results are handled; cancelled pickers and camera sessions do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case DeviceUtil.REQUEST_PHOTOS_BATCH:
                    if(data != null){
                        //多选图片返回的list
                        List<String> images = data.getStringArrayListExtra("imageList");
                        if (images.size() != 0) {
                            //图片剪切
                            ArrayList<String> strings = new ArrayList<>();
                            // Each path is cropped in order. cropImage returns the original path
                            // when a crop fails, so the output list keeps one entry per picked
                            // image.
                            for (int i = 0; i < images.size(); i++) {
                                strings.add(cropImage(images.get(i)));
                            }
                            // In mode 3 the images go to the add-credit screen together with the
                            // selected credit; otherwise they start a new image note.
                            if(actionMode == 3){
                                Intent intent = new Intent(mContext, NoteAddCreditActivity.class);
                                intent.putExtra("archiveId",archiveId);
                                intent.putExtra("intent_credit_model_key",selectedCredit);
                                intent.putStringArrayListExtra("intent_upload_list",strings);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("intent_add_note_images_ksy",strings);
                                startAddNoteActivity(intent,"add_note_page_image_value");
                            }
                        }
                    }
                    break;
                case DeviceUtil.REQUEST_CAMERA:
                    // The camera writes to Constants.cacheCr, so a single cropped path is passed
                    // on. An empty result starts no screen, and any exception is only logged.
                    try {
                        ArrayList<String> strings = new ArrayList<>();
                        String imagePath = cropImage(Constants.cacheCr);
                        if (!TextUtils.isEmpty(imagePath)) {
                            strings.add(imagePath);
                            if(actionMode == 3){
                                Intent intent = new Intent(mContext, NoteAddCreditActivity.class);
                                intent.putExtra("archiveId",archiveId);
                                intent.putExtra("intent_credit_model_key",selectedCredit);
                                intent.putStringArrayListExtra("intent_upload_list",strings);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("intent_add_note_images_ksy",strings);
                                startAddNoteActivity(intent,"add_note_page_image_value");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 图片剪切
     */
    private String cropImage(String srcPath) {
        String filepath = "";
        try {
            // 裁剪后的图片路径
            filepath = ImageUtil.getCutImageTempPath();
            if (!ImageCutUtil.cut(srcPath, filepath)) {
                filepath = srcPath;
                throw new Exception(getString(R.string.error_image_cut));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;
    }

    /**
     * Ignored while NoteAddRecordActivity is in the screen stack, for a null event, and for event
     * type -1. Only the video-info type leads to action here.
     */
    public void onEventMainThread(BaseChatMsgEvent event) {
        if(ScreenManager.getInstance().containsActivity(NoteAddRecordActivity.class)) return;
        if (event == null) return;
        if (event.getEventType() == -1) return;

        if (event.getEventType() == event.jsVideoInfo) {
            String videoFilePath = event.getVideoPath();
            MyLogUtil.i(initTag()+"----videoFilePath:"+videoFilePath);
            if (!TextUtils.isEmpty(videoFilePath)) {
                Intent intent = new Intent();
                intent.putExtra("intent_add_note_video_ksy",videoFilePath);
                startAddNoteActivity(intent,"add_note_page_video_value");
            }
        }
    }
    /**
     * Replaces the entry that indexOf finds equal to the event's model, so the credit dialog shows
     * the updated credit.
     */
    public void onEventMainThread(AddCreditNoteEvent event) {
        if(event!=null && event.noteModel != null){
            MyLogUtil.i(initTag()+"---noteModel:"+event.noteModel.title);
            creditList.set(creditList.indexOf(event.noteModel),event.noteModel);
        }
    }
    /**
     * Keeps the given list itself rather than a copy, so later changes by the caller show up in
     * the credit dialog.
     */
    public void setCreditList(List<NoteCreditModel> creditList) {
        this.creditList = creditList;
    }

    /**
     * Titles come from the note_tab_name array by position, so that array needs at least as many
     * entries as there are fragments.
     */
    class NoteFragmentPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        public String[] titles;

        public NoteFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragments = list;
            this.titles = getResources().getStringArray(R.array.note_tab_name);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
