/*
 * Shows one file attached to a chat message or a group file list and lets the user download it
 * into AppKeys.fileDir, follow the progress, cancel, open it with another app, or forward it.
 * onCreate reads the intent's "type" extra to choose which serialized object to unpack into
 * fileUrl, fileName, fileSize and jsonContent. initViews then checks local storage to decide
 * whether to offer download or open. startDownload sends request 1 through the base class;
 * progress is posted to progressHandler and the result arrives in networkCallBack, each rewriting
 * the shared button visibility, and onDestroy cancels any running download.
 */
package com.dorravex.OAConnect.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.CookieStore;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.RoomfileManager_Model;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.ui.BaseNetWorkDownloadActivity;
import com.dorravex.OAConnect.ui.control.MenuCommandListener;
import com.dorravex.OAConnect.ui.control.PercentProgressBar;
import com.dorravex.OAConnect.ui.control.PopMenuHelper;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.OpenFilesUtil;

import java.io.File;

/**
 * 下载一个文件
 */
public class FileLoadActivity extends BaseNetWorkDownloadActivity implements View.OnClickListener {
    private TextView fileNameText, fileSizeText,loadingText,loadingTipText,loadingFailText;
    private Button openButton, loadButton,cancelButton,extraButton;
    private ImageView picView;
    /**
     * localPath is set only from a chat message's msg_path; when non-empty a copy already exists,
     * and it is used for both size and opening instead of AppKeys.fileDir + fileName.
     */
    private String localPath = "",fileUrl = "",sourceType="";
    private BaseChatMessage singleMsg,groupMsg,publicMsg;
    private String fileName = "",jsonContent="";
    private PercentProgressBar progressBar;
    /**
     * Expected size in bytes taken from the message data; it stays 1 when the type matches no
     * branch, and it becomes the progress denominator whenever the server reports no total.
     */
    private long fileSize = 1;
    PopMenuHelper popMenuHelper;
    private View contentView;
    /**
     * Handles the "forward" menu command by passing jsonContent on to another screen.
     */
    private MenuCommandListener menuListener;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_load_activity);
        initTitleBar("", R.drawable.ic_menu);

        if (!TextUtils.isEmpty(CookieStore.getInstance().loadCookieString())) {
        }

        Bundle bundle =  getIntent().getExtras();
        // The extras must carry a "type" key. The three chat types parse the same way and differ
        // only in the extra they read, while "groupFile" reads a RoomfileManager_Model and leaves
        // localPath empty.
        sourceType = bundle.getString("type");

        if (sourceType.equals("single")) {
            singleMsg = (BaseChatMessage) bundle.getSerializable("chatMsg");
            MsgDataJsonModel jsonModel = (MsgDataJsonManager.getInstance()
                    .parse(singleMsg.getmsg_content()));
            localPath = singleMsg.getmsg_path();
            MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel
                    .getDataModel();
            fileUrl = jsonItemModel.geturl();
            fileName = jsonItemModel.getcontent();
            // The size string must be a plain decimal number, or Long.parseLong throws
            // NumberFormatException and onCreate fails.
            fileSize = Long.parseLong(jsonItemModel.getSize());
            jsonContent = singleMsg.getmsg_content();
        }else if (sourceType.equals("group") ) {
            groupMsg = (BaseChatMessage) bundle.getSerializable("chatRoomMsg");
            MsgDataJsonModel jsonModel = (MsgDataJsonManager.getInstance()
                    .parse(groupMsg.getmsg_content()));
            localPath = groupMsg.getmsg_path();
            MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel
                    .getDataModel();
            fileUrl = jsonItemModel.geturl();
            fileName = jsonItemModel.getcontent();
            fileSize = Long.parseLong(jsonItemModel.getSize());
            jsonContent = groupMsg.getmsg_content();
        }else if (sourceType.equals("public") ) {
            publicMsg = (BaseChatMessage) bundle.getSerializable("chatPublicMsg");
            MsgDataJsonModel jsonModel = (MsgDataJsonManager.getInstance()
                    .parse(publicMsg.getmsg_content()));
            localPath = publicMsg.getmsg_path();
            MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel
                    .getDataModel();
            fileUrl = jsonItemModel.geturl();
            fileName = jsonItemModel.getcontent();
            fileSize = Long.parseLong(jsonItemModel.getSize());
            jsonContent = publicMsg.getmsg_content();
        } else if (sourceType.equals("groupFile")) {
            RoomfileManager_Model groupFile = (RoomfileManager_Model) bundle.getSerializable("groupFile");
            fileUrl = groupFile.getfile_URL();
            fileName = groupFile.getfile_Name();
            fileSize = Long.parseLong(groupFile.getfile_Size());
            jsonContent = groupFile.getJson();
        }
        // Cut down to its last path component before it is joined to AppKeys.fileDir, so every
        // later lookup, download and open uses a bare file name.
        fileName = localFileName(fileName);
        initViews();
        bindListeners();
    }

    /**
     * Keeps only the final path component: "docs/a/report.pdf" becomes "report.pdf", while "." and
     * ".." become "_" and "__" so they cannot name a directory; null passes through unchanged.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            return base.replace('.', '_');
        }
        return base;
    }

    public void initViews() {
        bar_right.setVisibility(View.GONE);
        fileNameText = (TextView) findViewById(R.id.txtFileName);
        fileSizeText = (TextView) findViewById(R.id.txtFileSize);
        loadingText = (TextView) findViewById(R.id.txtLoading);
        openButton = (Button) findViewById(R.id.btnFileOpen);
        loadButton = (Button) findViewById(R.id.btnFileLoad);
        cancelButton = (Button) findViewById(R.id.btnFileCancel);
        picView = (ImageView) findViewById(R.id.imvFilePic);
        progressBar = (PercentProgressBar) findViewById(R.id.loading);
        loadingTipText = (TextView)findViewById(R.id.txtLoadingTip);
        loadingFailText =(TextView)findViewById(R.id.txtLoadingFail);
        bar_title.setText(fileName);
        fileNameText.setText(fileName);
        loadingText.setText("");
        // A non-empty localPath means the file is already on the device, so the real on-disk
        // length is shown and only the open button is offered.
        if (!localPath.equals("")) {
            fileSizeText.setText(FileUtil.formatFileSize(new File(localPath).length()));
            loadButton.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            File tempLoadFile = new File(AppKeys.fileDir + fileName);
            // an incomplete earlier download is discarded
            if ((fileSize - tempLoadFile.length()) > 1024 && tempLoadFile.exists()) {
                tempLoadFile.delete();
            }
            // What remains here is either a complete earlier download, which can be opened, or
            // nothing, so the download button is shown.
            if (FileUtil.isFileExist(AppKeys.fileDir + fileName)) {
                loadButton.setVisibility(View.GONE);
                openButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }else{
                loadButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
            }
            // Without a local copy the label shows the size from the message, not anything
            // measured on disk.
            fileSizeText.setText(FileUtil.formatFileSize(fileSize));

        }
        // The icon is chosen from the lowercased name, so "Report.PDF" is matched as "report.pdf".
        picView.setImageResource(FileUtil.judgeFileType(fileName.toLowerCase()));
    }

    public void bindListeners() {
        bar_left.setOnClickListener(this);
        openButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        bar_right.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        menuListener = new MenuCommandListener() {
            @Override
            public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
                // Only "forward" is acted on; the raw message JSON is sent on as a json-typed
                // message, and false is returned for every command.
                if (commandName.equals("forward")) {
                    Intent in = new Intent(FileLoadActivity.this,
                            ShiftSendListActivity_V2.class);
                    in.putExtra("keyShiftContent",jsonContent);
                    in.putExtra("keyShifType", NxinChatMessageTypeEnum.json.toString());
                    startActivity(in);
                }
                return false;
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            // resetViews runs last, so after cancelling the screen ends with the load button
            // visible and the open button hidden again.
            case R.id.btnFileCancel:
                cancelButton.setVisibility(View.GONE);
                openButton.setVisibility(View.VISIBLE);
                cancelDownload();
                resetViews();
                break;
            case R.id.btnFileLoad:
                loadButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                startDownload();
                break;
            case R.id.btnFileOpen:
                try {
                    // A file from the chat message's own path is preferred; otherwise the
                    // downloaded copy under AppKeys.fileDir is opened.
                    if (!localPath.equals("")) {
                        OpenFilesUtil.getInstance(FileLoadActivity.this).OpenFile(new File(localPath));
                    }
                    else{
                        OpenFilesUtil.getInstance(FileLoadActivity.this).OpenFile(new File(AppKeys.fileDir + fileName));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FileLoadActivity.this, "此文件无法打开，请安装相应程序打开",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back restores the idle layout before finishing and consumes the key; every other key
        // goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetViews();// 恢复界面状态
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void startDownload(){
        loadingText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        loadButton.setVisibility(View.GONE);
        loadingTipText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        MyLogUtil.i("netPath======" + fileUrl);
        // Request code 1 is the value networkCallBack matches to recognise this download's result.
        downloadFile(1, fileUrl,fileName,new OnUploadProgressListener() {
            @Override
            public void onProgress(long currentBytesCount,long totalBytesCount) {
                // A non-positive server total falls back to the size from the message, e.g. 512
                // bytes received with no total and fileSize 2048 gives 25 percent.
                long tempTotalBytesCount = 0;
                if (totalBytesCount > 0) {
                    tempTotalBytesCount = totalBytesCount;
                }else{
                    tempTotalBytesCount = fileSize;
                }

                // The float division keeps the fraction, so (512 / 2048) * 100 = 25; dividing as
                // integers would give 0 until the end.
                int per = (int) (((float) currentBytesCount / tempTotalBytesCount) * 100);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("per", per);
                msg.setData(data);
                progressHandler.sendMessage(msg);
            }
        });
    }
    /**
     * A Handler made with no arguments is bound to the thread that creates the activity, so
     * progress callbacks reach the views through it on the UI thread.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int per = msg.getData().getInt("per", 0);

            loadingText.setText("下载中...(" + per + "%)");
            progressBar.setProgress(per);
            super.handleMessage(msg);
        }
    };

    /**
     * The idle layout: only the load button is shown, and the bar is set to 0 and hidden.
     */
    void resetViews(){
        loadingText.setVisibility(View.INVISIBLE);
        loadingTipText.setVisibility(View.INVISIBLE);
        loadingFailText.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        loadButton.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch(message.requestCode){
            case 1:
                // Response code 0 means success: the progress views are hidden and the open button
                // replaces the load and cancel buttons.
                if (message.response.code == 0) {
                    loadButton.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.INVISIBLE);
                    loadingTipText.setVisibility(View.INVISIBLE);
                    Toast.makeText(FileLoadActivity.this, "文件下载完成", Toast.LENGTH_LONG).show();
                }else {
                    MyLogUtil.i("msg------------------" + message.response.msg);
                    loadingFailText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The download is cancelled before the base class tears down, so a transfer does not keep
        // running for a screen that is gone.
        cancelDownload();
        super.onDestroy();
    }
}
