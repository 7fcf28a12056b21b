/*
 * Lets the user upload one local file to a group chat room and then register it with that room.
 * onCreate reads the file path and room id from the intent, and the upload button starts
 * uploadFileWithProgress with request code 2, whose progress callback posts percentages to
 * progressHandler for the text and bar. When request 2 succeeds, networkCallBack builds
 * uploadModel from the response and sendFileMessage posts it as request 1. When request 1 succeeds
 * the model is saved locally, and resultHandler switches the screen to its success or retry state.
 * The cancel button returns everything to the start through resetUploadView.
 */
package com.dorravex.OAConnect.ui.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.bll.UploadManager;
import com.dorravex.OAConnect.manager.broadcast.BroadcastManager;
import com.dorravex.OAConnect.manager.dao.RoomFileDao;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.ui.control.PercentProgressBar;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * 群文件上传控制类
 */
public class GroupFileUpActivity extends BaseNetWorkUploadActivity implements View.OnClickListener {

    private TextView fileNameView;

    private TextView fileSizeView;

    //打开按钮
    private Button openButton;

    //上传按钮（重新上传按钮）
    private Button uploadButton;

    private Button cancelButton;
    //确定按钮
    private Button sureButton;

    private ImageView filePicView;

    //上传进度
    private TextView uploadingView;

    //上传进度Tip
    private TextView uploadingTipView;

    private TextView downloadTipView;

    private TextView spareTextView;

    private PercentProgressBar progressBar;

    /**
     * Path of the file to upload, taken from the "filePath" extra; its text after the last "/"
     * becomes the uploaded file name.
     */
    private String filePath = "";

    /**
     * Room the file is registered with, both in sendFileMessage and in the local save.
     */
    private String chatRoomId = "";

    /**
     * Filled from the upload response in networkCallBack request 2; sendFileMessage sends nothing
     * while it is null.
     */
    private UploadModel uploadModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_file_up);
        initTitleBar("", null);
        try {
            // Views and listeners are set up only when extras exist. A missing "filePath" extra
            // leaves filePath null, so initViews throws at toLowerCase and the catch below stops
            // setup at that point.
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                filePath = bundle.getString("filePath");
                chatRoomId = bundle.getString("chatRoomID");
                initViews();
                setListeners();
            }
        } catch (Exception ext) {
            ext.printStackTrace();

        }
    }

    @SuppressLint("DefaultLocale")
    public void initViews() {
        fileNameView = (TextView) findViewById(R.id.txtFileName);
        fileSizeView = (TextView) findViewById(R.id.txtFileSize);

        openButton = (Button) findViewById(R.id.btnFileOpen);
        uploadButton = (Button) findViewById(R.id.btnFileUp);
        cancelButton = (Button) findViewById(R.id.btnFileCancel);
        sureButton = (Button) findViewById(R.id.btnFileSure);

        filePicView = (ImageView) findViewById(R.id.imvFilePic);

        uploadingView = (TextView) findViewById(R.id.txtUping);
        filePicView = (ImageView) findViewById(R.id.imvFilePic);
        progressBar = (PercentProgressBar) findViewById(R.id.loading);
        downloadTipView = (TextView) findViewById(R.id.txtDownLoadTip);
        uploadingTipView = (TextView) findViewById(R.id.txtUpingTip);
        // The open button has no click case in onClick, so it stays hidden here and again in
        // resetUploadView.
        openButton.setVisibility(View.GONE);
        filePicView.setImageResource(FileUtil.judgeFileType(filePath.toLowerCase()));
        fileSizeView.setText(FileUtil.formatFileSize(new File(filePath).length()));
        fileNameView.setText(FileUtil.getFileName(filePath));
        bar_right.setVisibility(View.GONE);
        downloadTipView.setVisibility(View.GONE);
        // An oversized file only gets a warning here; onClick refuses the upload itself.
        if (new File(filePath).length() > AppKeys.sizeLimit50Mb) {
            Toast.makeText(GroupFileUpActivity.this, "文件大小限制为50M以下", Toast.LENGTH_SHORT).show();
        }
    }

    public void setListeners() {
        bar_left.setOnClickListener(this);
        openButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.btnFileCancel:
                resetUploadView();
                break;
            case R.id.btnFileSure:
                finish();
                break;
            case R.id.btnFileUp:
                // The size is read again on every tap, so the limit is checked against the file as
                // it is now.
                if (new File(filePath).length() > AppKeys.sizeLimit50Mb) {
                    Toast.makeText(GroupFileUpActivity.this, "文件大小限制为50M以下", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadFile(filePath);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Cancels any running upload through the base class, then returns every view to its state
     * before the first upload: upload button visible, progress hidden and zeroed, cancel and
     * confirm buttons hidden.
     */
    void resetUploadView() {
        cancelUpload();
        uploadingView.setVisibility(View.INVISIBLE);
        uploadingTipView.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        uploadButton.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        sureButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches the screen to its uploading state before the request starts, so cancel is available
     * for the whole transfer; request code 2 routes the response to the matching case in
     * networkCallBack.
     */
    public void uploadFile(String filePath) {
        uploadingView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        uploadingTipView.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        MyLogUtil.i("group-file-path:" + filePath);
        uploadFileWithProgress(2, null, new File(filePath), null, new OnUploadProgressListener() {
            @Override
            public void onProgress(long currentBytesCount, long totalBytesCount) {
                // Float division keeps the fraction before scaling: 512 of 2048 bytes gives 0.25 *
                // 100 = 25.
                int per = (int) ((float) currentBytesCount / (float) totalBytesCount * 100);
                MyLogUtil.i(initTag() + "---currentBytesCount:" + currentBytesCount + "--totalBytesCount:" + totalBytesCount + "--per:" + per);
                // The percentage travels in a Message to progressHandler, which applies it on the
                // thread whose looper it was created with, the activity's main thread.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("per", per);
                msg.setData(data);
                progressHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Receives the progress messages; a message without a "per" value shows 0%.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int per = msg.getData().getInt("per", 0);
            uploadingView.setText("上传中...(" + per + "%)");
            progressBar.setProgress(per);
            super.handleMessage(msg);
        }

    };

    /**
     * Registers the uploaded file with the room as request 1, nesting the server-side path, size,
     * icon, code and name under a "roomfile" object.
     */
    private void sendFileMessage() {
        if (uploadModel != null) {
            JsonObject object = new JsonObject();
            object.addProperty("roomId", chatRoomId);
            object.addProperty("filePath", uploadModel.getFilepath());
            object.addProperty("fileSize", uploadModel.getFileSize());
            object.addProperty("smallIcon", uploadModel.getSmallIcon());
            object.addProperty("fileCode", uploadModel.getFileCode());
            object.addProperty("fileName", uploadModel.getFileName());
            JsonObject domainObj = new JsonObject();
            domainObj.add("roomfile", object);
            httpPost(1, null, ResponseParser.buildRequest("009001", 1, null, domainObj));
        }
    }

    /**
     * what carries the result of request 1. A value of 0 means the file was registered and saved,
     * so confirm replaces cancel and a broadcast tells the room's file list. Any other value shows
     * the retry button and re-enables cancel, which request 2 disabled.
     */
    Handler resultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                cancelButton.setVisibility(View.GONE);
                sureButton.setVisibility(View.VISIBLE);
                BroadcastManager.sendChatRoomFileListBroadcast(getApplicationContext(), msg.what);
                uploadingView.setText("上传成功");
            } else {
                uploadButton.setText("重新上传");
                uploadButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                cancelButton.setEnabled(true);
                uploadingView.setText("上传失败");
            }
        }
    };

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Starts at 1, so a failed response or an exception from the local save both reach
        // resultHandler as a failure; only a save returning 0 counts as success.
        int result = 1;
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    try {
                        result = RoomFileDao.newInstance(this).saveUpload(uploadModel, chatRoomId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resultHandler.sendEmptyMessage(result);
                } else {
                    resultHandler.sendEmptyMessage(result);
                }
                break;

            case 2:
                try {
                    if (message.response.code == 0) {
                        // Once the file is on the server, cancel stays disabled until
                        // resultHandler or the catch below enables it again.
                        cancelButton.setEnabled(false);
                        uploadModel = UploadManager.fromResponse(message.response);
                        // Keeps the text after the last "/": "/sdcard/docs/a.pdf" gives "/a.pdf",
                        // then "a.pdf". A path with no "/" makes substring(-1) throw, which lands
                        // in the failure branch.
                        String fileName = filePath.substring(filePath.lastIndexOf("/"), filePath.length()).replace("/", "");
                        uploadModel.setFileName(fileName);
                        sendFileMessage();
                    } else {
                        // A non-zero response code is turned into an exception, so both kinds of
                        // failure share the catch block's retry state.
                        throw new Exception("失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelButton.setEnabled(true);
                    uploadButton.setText("重新上传");
                    uploadButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    uploadingView.setText("上传失败");
                }
                break;
        }

    }

}
