/*
 * Builds the chat input bar: a text field with an emoji pager, a hold-to-talk voice button and an
 * expandable panel of extra actions, and turns user actions into command codes sent to one
 * ToolBoxCommandListener. The constructors inflate the layout, wire listeners and build the emoji
 * pages. bind must then supply the message ListView and KeyboardListenLayout, because keyboard and
 * panel toggles scroll that list. Panel state lives only in view visibility: expandLayout shows
 * either faceLayout or extraLayout, and showKeyboard, hideKeyboard and collapsePanels keep it in
 * step with the soft keyboard. Voice capture starts from a long press and runs through
 * MediaRecorder, a 61-second CountDownTimer and a 100 ms meter loop; the touch-up, cancel, timer
 * and error paths end in stopRecording, which either hands a file and duration to the listener or
 * deletes it.
 */
package com.dorravex.OAConnect.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ChatFacePageAdapter;
import com.dorravex.OAConnect.adapter.EmojiGridAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.ui.im.ChatVideoRecorderActivity;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.dialog.RecordDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天工具箱
 */
public class ChatToolBoxView extends LinearLayout {
    private static final int MODE_AUDIO = 1;
    private static final int MODE_VIDEO = 2;

    /**
     * Command codes passed as the first argument of onCommand. The codes raised here carry the
     * trimmed text for TYPE_SEND, the file path and whole seconds for TYPE_RECORD_SEND, and an
     * empty string for the panel actions and TYPE_VOICE_START.
     */
    public static final int TYPE_PUBLIC_CHAT = 0;
    public static final int TYPE_SEND = 1;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_RECORD_SEND = 3;
    public static final int TYPE_LOCATION = 4;
    public static final int TYPE_CARD = 6; // 发送名片
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_VOICE_START = 7;
    public static final int TYPE_ACTION = 8; //  活动
    public static final int TYPE_EXTRA = 9;
    public static final int TYPE_VIDEO_CALL = 10;

    /**
     * Single receiver for every toolbox action. It is called without a null check, so it must be
     * set before any send, panel action or long press on the voice button.
     */
    public interface ToolBoxCommandListener {
        void onCommand(int command, Object... params);
    }

    public void setCommandListener(ToolBoxCommandListener listener) {
        this.commandListener = listener;
    }

    /**
     * Attaches the message list and the keyboard-aware parent. It must run before the user touches
     * the bar, because showKeyboard and collapsePanels dereference messageList.
     */
    public void bind(ListView listView, KeyboardListenLayout parent) {
        messageList = listView;
        messageList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                MyLogUtil.i("ChatToolBoxView-----ListView-------event.getAction=" + arg1.getAction());
                // Any press on the list closes the expand panel and the keyboard, so tapping the
                // conversation dismisses input.
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    collapsePanels();
                }
                // This branch matches only while lastClickedId equals the layout5 id. Every click
                // through clickListener resets that field to 0. When the branch runs, the message
                // panel is shown again after collapsing.
                if (arg1.getAction() == MotionEvent.ACTION_DOWN && lastClickedId == R.id.layout5) {
                    collapsePanels();
                    messagePanel.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // NORMAL scrolls to new items only when the list is already at the bottom; the panel
        // toggles switch to ALWAYS_SCROLL while input is open.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        this.keyboardLayout = parent;
        keyboardLayout.setOnKeyboardStateChangedListener(new com.dorravex.OAConnect.view.KeyboardListenLayout.KeyboardStateListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                // Holds KEYBOARD_STATE_INIT until the first callback. States other than hide and
                // show leave the underline colour unchanged.
                keyboardState = state;
                // The hide and show states only switch the underline color here.
                if (keyboardState == KeyboardListenLayout.KEYBOARD_STATE_HIDE) {
                    // 隐藏软键盘背景颜色
                    inputBottomLine.setBackgroundColor(getResources()
                            .getColor(R.color.edittext_normal));
                } else if (state == KeyboardListenLayout.KEYBOARD_STATE_SHOW) {
                    inputBottomLine.setBackgroundColor(getResources()
                            .getColor(R.color.edittext_focus));
                }
            }
        });
    }

    /**
     * Applies the same show/hide logic as the styled attribute read in initViews, so callers can
     * change the public chat entry at runtime. The click listener is attached only on enable and
     * is not removed on disable, although the icon is then gone.
     */
    public void setSwitchEnable(boolean isEnable) {
        if (isEnable) {
            publicChatDeliver.setVisibility(VISIBLE);
            publicChatIcon.setVisibility(VISIBLE);
            publicChatIcon.setOnClickListener(clickListener);
        } else {
            publicChatDeliver.setVisibility(GONE);
            publicChatIcon.setVisibility(GONE);
        }
    }

    /**
     * Inserts at index 0, before any existing text, not at the cursor. SmileyParser turns
     * recognised emoji names into image spans.
     */
    public void setContent(String content) {
        Editable mEditable = inputEdit.getText();
        mEditable.insert(0, SmileyParser.getInstance().addSmileySpans3(content));
    }

    //获取输入框内容
    public String getContent() {
        // Trimmed, so text made only of spaces comes back empty.
        return inputEdit.getText().toString().trim();
    }

    /**
     * @return 如果展开了面板并且成功收起来，则返回 true，否则返回 false.
     */
    public boolean hideExpandIfShown() {
        // Any visibility other than GONE counts as expanded, including INVISIBLE. Closing restores
        // NORMAL transcript mode and the face icon, and shows the message panel.
        boolean isToolBoxExpand = expandLayout.getVisibility() != GONE;

        if (isToolBoxExpand) {
            MyLogUtil.e("video=========video-activity---dTimer:isToolBoxExpand");
            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            messagePanel.setVisibility(View.VISIBLE);
            expandLayout.setVisibility(View.GONE);
            faceToggle.setImageResource(R.drawable.ic_chat_face1);
            return true;
        }
        return false;
    }

    private int keyboardState = KeyboardListenLayout.KEYBOARD_STATE_INIT;
    private int lastClickedId = 0;
    private ToolBoxCommandListener commandListener;
    private int pendingFlag = 0;


    /**
     * Handles every toolbox click by view id. Ids without a case, such as the voice button, only
     * reset lastClickedId.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            lastClickedId = 0;
            switch (v.getId()) {
                case R.id.btnChatFace: // 表情按钮
                    // 打开表情面板
                    if ((expandLayout.getVisibility() == GONE) || (faceLayout.getVisibility() == GONE)) {
                        // The emoji panel opens when the expand panel is closed or is showing the
                        // extra actions; in the second case it swaps in place. Example: extra
                        // panel visible, then face tapped, gives expandLayout visible, extraLayout
                        // hidden, faceLayout shown.
                        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        expandLayout.setVisibility(View.VISIBLE);
                        extraLayout.setVisibility(View.GONE);
                        faceLayout.setVisibility(View.VISIBLE);
                        hideKeyboard();
                        faceToggle.setImageResource(R.drawable.btn_tb_keyboard1);
                    }
                    // 关闭表情面板，打开键盘
                    else {
                        expandLayout.setVisibility(View.GONE);
                        extraLayout.setVisibility(View.GONE);
                        faceLayout.setVisibility(View.GONE);
                        showKeyboard();
                        faceToggle.setImageResource(R.drawable.ic_chat_face1);
                    }
                    // Focus returns to the field in both branches. The send and more buttons are
                    // resynced here because afterTextChanged fires only on edits.
                    inputEdit.requestFocus();
                    if (inputEdit.length() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.GONE);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        moreButton.setVisibility(View.VISIBLE);
                    }
                    break;
                // The visibility of sayButton is the only record of which input mode is active.
                case R.id.btnChatLeft:
                    if (sayButton.getVisibility() == View.VISIBLE) { // 打开键盘、关闭录音模式
                        setVoiceMode(false);
                        voiceToggle.setImageResource(R.drawable.btn_tb_voice);
                        // 开启键盘
                        showKeyboard();
                    } else { // 打开录音，关闭键盘
                        setVoiceMode(true);
                        voiceToggle.setImageResource(R.drawable.btn_tb_keyboard);
                        // Voice mode hides the field, so a showing send button is swapped back for
                        // the more button even though the typed text is kept.
                        if (sendButton.getVisibility() == View.VISIBLE) {
                            sendButton.setVisibility(View.GONE);
                            moreButton.setVisibility(View.VISIBLE);
                        }
                        expandLayout.setVisibility(View.GONE);
                        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        hideKeyboard();
                    }
                    break;
                // The more button always opens the extra actions panel and leaves voice mode; a
                // second tap does not close it.
                case R.id.btnChatRight:
                    setVoiceMode(false);
                    voiceToggle.setImageResource(R.drawable.btn_tb_voice);
                    inputEdit.clearFocus();
                    messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    expandLayout.setVisibility(View.VISIBLE);
                    extraLayout.setVisibility(View.VISIBLE);
                    faceLayout.setVisibility(View.GONE);
                    hideKeyboard();
                    break;
                case R.id.btnChatSend:
                    // Sends the trimmed text, which is empty for whitespace-only input; the send
                    // button is normally visible only while the field has text.
                    commandListener.onCommand(TYPE_SEND, inputEdit.getText()
                            .toString().trim());
                    if (inputEdit != null) {
                        // Clearing fires afterTextChanged, which hides send and shows more again.
                        inputEdit.setText("");
                    }
                    break;
                case R.id.layout1: // 照相、照片
                    commandListener.onCommand(TYPE_PHOTO, "");
                    break;
                case R.id.layout2: // 文件
                    commandListener.onCommand(TYPE_FILE, "");
                    break;
                case R.id.layout3: // 地图位置
                    // Location needs a network. Without one only a toast is shown and no command
                    // is raised.
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        commandListener.onCommand(TYPE_LOCATION, "");
                    } else {
                        ToastUtil.showToastLong(getResources().getString(R.string.chat_location_notnetwork_error_toast));
                    }
                    break;
                case R.id.layout4: // 名片
                    commandListener.onCommand(TYPE_CARD, "");
                    break;
                case R.id.btn_tb_public_chat: // 对外聊天
                    commandListener.onCommand(TYPE_PUBLIC_CHAT, "");
                    collapsePanels();
                    break;
                case R.id.layout5://活动
                    // layout5 raises TYPE_VIDEO_CALL, not TYPE_ACTION.
                    commandListener.onCommand(TYPE_VIDEO_CALL, "");
                    break;
                case R.id.layout6://录制视频
                    // The cast to Activity requires this view to be created with an Activity
                    // context.
                    PermissionRequests.requestCameraAudioStorage((Activity) context, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            MyLogUtil.i("ChatToolBoxView------onGranted---");
                            // Rechecks audio and camera inside onGranted before opening the
                            // recorder screen; if either check fails, nothing happens.
                            if (Utils.isPermissionGarnted(context, Manifest.permission.RECORD_AUDIO)
                                    && Utils.isPermissionGarnted(context, Manifest.permission.CAMERA)) {
                                context.startActivity(new Intent(context, ChatVideoRecorderActivity.class));
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            MyLogUtil.i("ChatToolBoxView------onDenied---" + permission);
                        }
                    });
                    break;

            }

        }
    };
    /**
     * Touching the text field restores keyboard input and closes the expand panel through
     * showKeyboard. Returning false lets the EditText still handle the touch itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.edittext:

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showKeyboard();
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    private ImageView publicChatIcon;
    private View publicChatDeliver;
    private LinearLayout messagePanel;
    private ImageView moreButton;
    private ImageView faceToggle;
    private Button sayButton;
    private LinearLayout faceLayout;
    private ImageView voiceToggle;
    private Button sendButton;
    private RelativeLayout expandLayout;
    private LinearLayout extraLayout;
    private LinearLayout photoLayout;
    private LinearLayout fileLayout;
    private LinearLayout cardLayout;
    private LinearLayout locationLayout;
    private LinearLayout actionLayout; //活动
    private LinearLayout videoLayout; //录制视频
    private EditText inputEdit;
    private KeyboardListenLayout keyboardLayout;
    private ListView messageList;
    private LinearLayout inputLayout;
    private View inputBottomLine;

    /**
     * Raw Y boundary for the cancel gesture, fixed at construction. On a 1920 px tall screen it is
     * 1920 * 4 / 5 = 1536, and releasing above that line cancels the recording.
     */
    private int cancelThreshold = DeviceUtil.getScreenHeight() * 4 / 5;

    private long recordStartTime = 0;
    private MediaRecorder recorder;
    private File audioFile;
    private RecordDialog recordDialog;
    /**
     * Meter polling period in milliseconds.
     */
    private int vuInterval = 100;
    /**
     * Number of meter steps; amplitudes map to levels 1 through vuLevelCount.
     */
    private final int vuLevelCount = 10;
    private Handler handler = new Handler();
    /**
     * Reposts itself through updateVuMeter until stopRecording clears recorder.
     */
    private Runnable vuRunnable = new Runnable() {
        public void run() {
            updateVuMeter();
        }
    };

    private void updateVuMeter() {
        if (recorder != null && recordDialog != null) {
            // getMaxAmplitude reports the peak since the previous call, from 0 to 32767, so levels
            // run from 1 to 10. For example, 16384 * 10 / 32768 + 1 = 6.
            int volume = recorder.getMaxAmplitude() * vuLevelCount / 32768 + 1;

            recordDialog.setVolumeLevel(volume);
            // The loop continues only while both recorder and dialog exist. stopRecording nulls
            // recorder, which ends the loop on the next tick.
            handler.postDelayed(vuRunnable, vuInterval);
        }
    }

    private CountDownTimer recordTimer;
    /**
     * Set by a permitted long press. stopRecording skips its send and cancel file handling while
     * this is false, so a touch up without a recording only resets the button and the dialog.
     */
    private boolean recording;

    // flag: 1 发送录音，2 取消录音
    private synchronized void stopRecording(int flag) {
        // Teardown runs first for either flag: the timer, button look, dialog and recorder are all
        // released before the file is judged.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        sayButton.setBackgroundResource(R.drawable.btn_white_record_normal);

        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }

        if (recorder != null) {
            try {
                // stop can throw right after start or after a failed start. The exception is only
                // logged, so release still runs.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        switch (flag) {
            case 1:
                // Send path: a file under 500 bytes, or a clip of one second or less, is deleted
                // with a too-short toast, so the listener only receives longer clips.
                if (recording) {
                    if (audioFile == null) {
                        ToastUtil.showToastShort(R.string.toast_record_soshort);
                        return;
                    }
                    if (audioFile.length() < 500) {
                        FileUtil.deleteFile(audioFile);
                        ToastUtil.showToastShort(R.string.toast_record_soshort);
                        return;
                    }
                    // The long division truncates before round, so elapsed time is floored: 2900
                    // ms gives 2, and 1999 ms gives 1 and is rejected. Values above 60 are
                    // reported as 60.
                    int duration = Math
                            .round((System.currentTimeMillis() - recordStartTime) / 1000);
                    if (duration <= 1) {
                        FileUtil.deleteFile(audioFile);
                        ToastUtil.showToastShort(R.string.toast_record_soshort);
                        return;
                    } else {
                        commandListener.onCommand(TYPE_RECORD_SEND, audioFile
                                .getAbsolutePath(), duration > 60 ? 60 : duration);
                    }
                }
                break;
            case 2:
                // 取消录音
                if (recording && null != audioFile) {
                    FileUtil.deleteFile(audioFile);
                }
                break;

            default:
                break;
        }

        recordStartTime = 0;
        recording = false;
    }

    /**
     * Wires every control once from initViews. The photo, file, location, card, video and action
     * entries share clickListener, and the voice button also gets its own touch and long-press
     * handlers.
     */
    private void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        faceToggle.setOnClickListener(clickListener);
        voiceToggle.setOnClickListener(clickListener);
        sayButton.setOnClickListener(clickListener);
        fileLayout.setOnClickListener(clickListener);
        photoLayout.setOnClickListener(clickListener);
        locationLayout.setOnClickListener(clickListener);
        cardLayout.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        actionLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        inputEdit.setOnTouchListener(touchListener);
        // Runs on every touch event of the voice button, so the dialog tips follow the finger
        // while it is held.
        sayButton.setOnTouchListener(new OnTouchListener() {

            @SuppressWarnings("deprecation")
            public boolean onTouch(View view, MotionEvent event) {
                if (recordDialog != null && recordDialog.isShowing()) {
                    // A finger at or above the threshold line (smaller raw Y) shows the cancel
                    // tip.
                    if (event.getRawY() <= cancelThreshold) {
                        recordDialog.showUpTips();
                    } else {
                        recordDialog.showBottomTips();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    MyLogUtil.i("onTouch录音结束");
                    // Release at or below the line sends (flag 1) and release above it cancels
                    // (flag 2); a system ACTION_CANCEL always cancels. Returning false keeps the
                    // button's own press and long-press detection working.
                    stopRecording(event.getRawY() >= cancelThreshold ? 1 : 2);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecording(2);
                }

                return false;
            }
        });

        sayButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // Without record permission, only TYPE_VOICE_START is raised and no recorder
                    // or dialog is created, so the later touch up finds recording false.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        commandListener.onCommand(TYPE_VOICE_START, "");
                    } else {
                        // The start time is stamped before prepare, so setup time counts toward
                        // the duration checked in stopRecording.
                        recording = true;
                        recordStartTime = System.currentTimeMillis();
                        commandListener.onCommand(TYPE_VOICE_START, "");
                        Vibrator v = (Vibrator) context
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(30);
                        // Creates the media directory if it is absent. Each clip gets a unique
                        // temp name ending in .amr, matching the AMR_NB format set below.
                        new File(AppKeys.mediaDir).mkdirs();
                        audioFile = File.createTempFile(DeviceUtil.getUUID(),
                                ".amr", new File(AppKeys.mediaDir));
                        // MediaRecorder needs this order: source, format, encoder, output file,
                        // then prepare and start. Calling these out of order throws
                        // IllegalStateException.
                        recorder = new MediaRecorder();
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        recorder.setOutputFile(audioFile.getAbsolutePath());
                        recorder.prepare();
                        recorder.start();

                        recordDialog = new RecordDialog(context);
                        recordDialog.show();
                        recordDialog.showBottomTips();
                        sayButton.setBackgroundResource(R.drawable.btn_white_record_press);

                        // 61 seconds with one-second ticks: the dialog counts down, and onFinish
                        // sends whatever was captured, which stopRecording reports as at most 60
                        // seconds.
                        recordTimer = new CountDownTimer(61000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                recordDialog
                                        .updateCountDown(millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                                stopRecording(1);
                            }
                        };
                        recordTimer.start();

                        // Starts the meter loop at once; after that it reposts itself every
                        // vuInterval milliseconds.
                        updateVuMeter();
                    }
                } catch (Exception e) {
                    // Any setup failure goes through the send path. That path releases the
                    // recorder and, with the start time just stamped, normally drops the clip as
                    // too short.
                    e.printStackTrace();
                    stopRecording(1);
                }
                return false;
            }
        });

        // Send and more share one slot: any text shows send, and empty text shows more.
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private List<GridView> faceGrids;
    private ChatFacePageAdapter facePageAdapter;
    private ViewPager facePager;
    private String[] emojiNames;
    private List<String> emojiNameList;
    private LinearLayout indicatorGroup;

    /**
     * position is the cell index within its page, and eId is the emoji id from the cell's tag. The
     * last cell of every page acts as delete.
     */
    private void onFaceClick(AdapterView<?> parent, int position, int eId) {
        Editable mEditable = inputEdit.getText();
        int selectIndex = inputEdit.getSelectionStart();

        if (position == (parent.getCount() - 1)) {
            // With the cursor at the start, there is nothing before it to delete.
            if (selectIndex == 0) {
                return;
            }
            String body = inputEdit.getText().toString();
            if (TextUtils.isEmpty(body)) {
                return;
            }
            // Looks back from the cursor for the nearest '['. If the run from there to the cursor
            // equals an entry of emojiNameList, the whole emoji name is removed at once. Otherwise
            // only the character before the cursor is deleted; for example, 'abc' with the cursor
            // at 3 becomes 'ab'.
            String tempStr = body.substring(0, selectIndex);
            int i = tempStr.lastIndexOf("[");
            if (i != -1) {
                CharSequence cs = tempStr.subSequence(i, selectIndex);
                MyLogUtil.i("faceItemClick " + cs);
                if (emojiNameList.contains(cs)) {
                    inputEdit.getEditableText().delete(i, selectIndex);
                    return;
                }

            }
            inputEdit.getEditableText().delete(tempStr.length() - 1, selectIndex);
        } else {

            // emojiNames and ChatUtil.EMOJI_ARRAY must be parallel. The index of the id in
            // EMOJI_ARRAY selects the name at the same index, which is inserted at the cursor and
            // rendered as a span.
            mEditable.insert(selectIndex, SmileyParser.getInstance().addSmileySpans3((emojiNames[ChatUtil.EMOJI_ARRAY.indexOf(eId)])));
        }
    }

    /**
     * Must run after rootView is inflated. bindListeners runs before it, which works because
     * faceLayout is read only when a click arrives.
     */
    private void initFaces() {
        faceGrids = new ArrayList<GridView>();
        facePager = (ViewPager) rootView.findViewById(R.id.vpChatFace);
        facePager.setOnPageChangeListener(new FacePagerChange());
        faceLayout = (LinearLayout) rootView.findViewById(R.id.linLayChatFace);
        emojiNames = getResources().getStringArray(R.array.emoji_name_ch);
        // Fixed-size list view over the array, used for contains lookups when deleting.
        emojiNameList = Arrays.asList(emojiNames);
        buildFacePages();
    }

    /**
     * Emoji cells per grid page, passed to each EmojiGridAdapter along with its page index.
     */
    private int facePageSize = 20;
    private ImageView[] indicatorViews = null;
    private ImageView indicatorView = null;

    private void buildFacePages() {
        faceGrids.clear();
        // The page count rounds up, so a partial last page still gets its own grid: 45 emojis at
        // 20 per page give 3 pages.
        int pageCount = (int) Math.ceil(ChatUtil.EMOJI_ARRAY.size() / (double) facePageSize);
        GridView gView = null;
        for (int i = 0; i < pageCount; i++) {
            gView = (GridView) GridView.inflate(context, R.layout.chat_face_grid, null);
            gView.setAdapter(new EmojiGridAdapter(context, i, facePageSize));
            gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Each cell's tag holds its emoji id as text, which is parsed back to an int
                    // here.
                    onFaceClick(parent, position, Integer.parseInt(view.getTag().toString()));
                }
            });
            faceGrids.add(gView);
        }
        facePageAdapter = new ChatFacePageAdapter(faceGrids);
        facePager.setAdapter(facePageAdapter);
        facePageAdapter.notifyDataSetChanged();
        indicatorGroup = (LinearLayout) rootView.findViewById(R.id.indicator_group);
        // Dots are added only for two or more pages. The first dot starts as selected; each dot is
        // 5 dp square, and later dots have an 8 dp left margin.
        indicatorViews = new ImageView[pageCount];

        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                indicatorView = new ImageView(context);
                indicatorViews[i] = indicatorView;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DeviceUtil.dp2px(5.0F), DeviceUtil.dp2px(5.0F));
                if (i == 0) { //默认
                    indicatorViews[i]
                            .setImageResource(R.drawable.indicator_chat_face_selector);
                } else {
                    indicatorViews[i]
                            .setImageResource(R.drawable.indicator_chat_face_normal);
                    lp.leftMargin = DeviceUtil.dp2px(8.0F);
                }
                indicatorGroup.addView(indicatorViews[i], lp);
            }
        }
    }

    /**
     * Kept from the constructor. The click and recording code casts it to Activity or reads system
     * services from it.
     */
    private Context context;
    private LayoutInflater inflater;
    private AttributeSet attrs;
    private LinearLayout rootView;

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * Each constructor stores the context before initViews, since inflation and styled attributes
     * read it. Field initializers such as clickListener and cancelThreshold have already run right
     * after super.
     */
    public ChatToolBoxView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public ChatToolBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    public ChatToolBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(this.context);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and attached at the end with addView, so this LinearLayout
        // wraps the toolbox layout as its single child.
        rootView = (LinearLayout) inflater.inflate(R.layout.chat_toolbox, null);
        publicChatIcon = (ImageView) rootView
                .findViewById(R.id.btn_tb_public_chat);
        publicChatDeliver = rootView
                .findViewById(R.id.btn_tb_public_chat_deliver);
        // With the one-argument constructor, attrs is null, so index 0 yields the default false
        // and the public chat entry stays hidden.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.project);// 自定义的styleable数组;
        boolean thirdIMEnable = a.getBoolean(0, false);// 属于自己定义属性数组中的下标值，一般都是从0开始,第二个值是如果没有时默认值。
        a.recycle();

        if (thirdIMEnable) {
            publicChatDeliver.setVisibility(VISIBLE);
            publicChatIcon.setVisibility(VISIBLE);
            publicChatIcon.setOnClickListener(clickListener);
        } else {
            publicChatDeliver.setVisibility(GONE);
            publicChatIcon.setVisibility(GONE);
        }
        moreButton = (ImageView) rootView.findViewById(R.id.btnChatRight);
        faceToggle = (ImageView) rootView.findViewById(R.id.btnChatFace);
        inputEdit = (EditText) rootView.findViewById(R.id.edittext);
        inputBottomLine = rootView.findViewById(R.id.edittext_bottom);
        sayButton = (Button) rootView.findViewById(R.id.btnChatSay);
        inputLayout = (LinearLayout) rootView.findViewById(R.id.layout_input);
        sendButton = (Button) rootView.findViewById(R.id.btnChatSend);
        voiceToggle = (ImageView) rootView.findViewById(R.id.btnChatLeft);
        expandLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_expand);
        extraLayout = (LinearLayout) rootView
                .findViewById(R.id.linLayChatExtra);
        photoLayout = (LinearLayout) rootView.findViewById(R.id.layout1);
        fileLayout = (LinearLayout) rootView.findViewById(R.id.layout2);
        locationLayout = (LinearLayout) rootView.findViewById(R.id.layout3);
        cardLayout = (LinearLayout) rootView.findViewById(R.id.layout4);
        actionLayout = (LinearLayout) rootView.findViewById(R.id.layout5);
        videoLayout = (LinearLayout) rootView.findViewById(R.id.layout6);
        messagePanel = (LinearLayout) rootView
                .findViewById(R.id.layout_msgpanel);
        // Listeners are bound before the faces: bindListeners touches only views found above,
        // while initFaces looks up faceLayout and the pager itself.
        setupEmpty();

        bindListeners();
        initFaces();

        addView(rootView);
    }

    /**
     * Voice mode replaces the text field, underline, face button and input row with the
     * hold-to-talk button; false restores them.
     */
    private void setVoiceMode(boolean voice) {

        if (voice) {
            inputEdit.setVisibility(View.GONE);
            inputBottomLine.setVisibility(View.GONE);
            faceToggle.setVisibility(View.GONE);
            sayButton.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
        } else {
            inputEdit.setVisibility(View.VISIBLE);
            inputBottomLine.setVisibility(View.VISIBLE);
            faceToggle.setVisibility(View.VISIBLE);
            sayButton.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showKeyboard() {
        // Jumps to the last message before switching to ALWAYS_SCROLL, so the newest item stays in
        // view above the keyboard.
        messageList.setSelection(messageList.getCount() - 1);
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        String inputText = inputEdit.getText().toString();
        // Only turns send on when there is text; empty text leaves the buttons as they were.
        if (inputText.length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }

        setVoiceMode(false);

        expandLayout.setVisibility(View.GONE);
        faceToggle.setImageResource(R.drawable.ic_chat_face1);
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The soft input mode has just been set to ADJUST_RESIZE so the window resizes around the
        // keyboard. Focus must be on the field before showSoftInput targets it.
        inputEdit.requestFocus();
        InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 is InputMethodManager.SHOW_FORCED.
        imm.showSoftInput(inputEdit, 2);
    }

    /**
     * Public entry that closes the expand panel and the keyboard; list touches and the public chat
     * action use it.
     */
    public void collapsePanels() {
        expandLayout.setVisibility(GONE);
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        hideKeyboard();
    }

    private void hideKeyboard() {
        // The face icon is reset before the early return, so it updates even when no input method
        // is active.
        faceToggle.setImageResource(R.drawable.ic_chat_face1);
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no argument asks whether any view is the input method target. When none
        // is, the soft input mode is left unchanged.
        boolean isOpen = imm.isActive();
        if (!isOpen) {
            return;
        }

        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The mode was switched to ADJUST_NOTHING before this call, so the window is not resized
        // as the keyboard leaves.
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(),
                0);
    }

    private void setupEmpty() {

    }

    /**
     * Moves the highlighted dot to the selected page. It relies on indicator dots, which exist
     * only for two or more pages.
     */
    public class FacePagerChange implements ViewPager.OnPageChangeListener {
        /**
         * Page whose dot is currently highlighted. It starts at 0 to match the dot selected in
         * buildFacePages.
         */
        private int selectedIndex = 0;

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int position) {
            ((ImageView) indicatorGroup.getChildAt(selectedIndex))
                    .setImageResource(R.drawable.indicator_chat_face_normal);
            ((ImageView) indicatorGroup.getChildAt(position))
                    .setImageResource(R.drawable.indicator_chat_face_selector);
            selectedIndex = position;
        }
    }

    /**
     * Passes the host's permission results to PermissionRequests.handleRequestResult. The video
     * recording request in clickListener is made through PermissionRequests.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionRequests.handleRequestResult(permissions, grantResults);
    }
}
