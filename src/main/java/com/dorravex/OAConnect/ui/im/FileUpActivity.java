/*
 * Lets the user upload one local file, given as the "filePath" extra, and returns the server's
 * description of it to the calling screen. initViews shows the name, size and type icon and warns
 * when the file is over AppKeys.sizeLimit50Mb. Pressing upload checks that limit again before
 * uploadFile sends request 2 through the base class. Progress is posted through progressHandler to
 * the percent bar, and networkCallBack turns a successful response into file JSON, returns it with
 * result code 50105 and closes the screen. Any failure switches the upload button to a retry
 * label.
 */
package com.dorravex.OAConnect.ui.im;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.ui.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.ui.control.PercentProgressBar;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.io.File;

/**
 * 上传文件
 */
public class FileUpActivity extends BaseNetWorkUploadActivity implements View.OnClickListener {
    private TextView fileNameText, fileSizeText,upingText,upingTipText,downloadTipText,upingFailText;
    private Button openButton, uploadButton,cancelButton;
    private ImageView picView;
    /**
     * jsonData holds the file description built from the server response and is the payload
     * returned to the caller.
     */
    private String filePath = "",jsonData = "";
    private PercentProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_up_activity);
        // The intent's extras must contain "filePath"; everything else on this screen is derived
        // from that one path.
        filePath = this.getIntent().getExtras().getString("filePath");
        initViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("DefaultLocale")
    public void initViews() {
        initTitleBar(FileUtil.getFileName(filePath), null);
        fileNameText = (TextView) findViewById(R.id.txtFileName);
        fileSizeText = (TextView) findViewById(R.id.txtFileSize);
        openButton = (Button) findViewById(R.id.btnFileOpen);
        uploadButton = (Button) findViewById(R.id.btnFileUp);
        cancelButton = (Button)findViewById(R.id.btnFileCancel);
        picView = (ImageView) findViewById(R.id.imvFilePic);
        upingText = (TextView)findViewById(R.id.txtUping);
        picView = (ImageView) findViewById(R.id.imvFilePic);
        progressBar = (PercentProgressBar) findViewById(R.id.loading);
        downloadTipText = (TextView)findViewById(R.id.txtDownLoadTip);
        upingTipText = (TextView)findViewById(R.id.txtUpingTip);
        upingFailText = (TextView)findViewById(R.id.txtUpingFail);

        // Nothing is opened on this screen, so the open button starts hidden and resetViews keeps
        // it that way.
        openButton.setVisibility(View.GONE);
        picView.setImageResource(FileUtil.judgeFileType(filePath.toLowerCase()));
        fileSizeText.setText( FileUtil.formatFileSize(new File(filePath).length()));
        fileNameText.setText(FileUtil.getFileName(filePath));
        downloadTipText.setVisibility(View.GONE);
        // Over the limit this only warns; the upload itself is blocked in onClick.
        if (new File(filePath).length() > AppKeys.sizeLimit50Mb) {
            Toast.makeText(this, "文件大小限制为50M以下",Toast.LENGTH_SHORT).show();
        }
    }

    public void bindListeners() {
        openButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancelling stops the transfer and returns to the idle layout, where upload can be
            // pressed again.
            case R.id.btnFileCancel:
                cancelUpload();
                resetViews();
                break;
            case R.id.btnFileUp:
                try {
                    // The size is read again at press time, so a file that grew after the screen
                    // opened is still caught by the limit.
                    if (new File(filePath).length() > AppKeys.sizeLimit50Mb) {
                        Toast.makeText(this, "文件大小限制为50M以下", Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // resetViews first clears an earlier failure message and zeroes the bar;
                        // uploadFile then hides the upload button and shows the progress views.
                        resetViews();
                        uploadFile(filePath);
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                    Toast.makeText(FileUpActivity.this, "对不起,文件上传没有权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back restores the idle layout, finishes, and returns true so the key is not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetViews();// 恢复界面状态
            finish();
            return true;// 处理完此按键后将不再向下传递。
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Idle layout: only the upload button is shown, and the bar is set to 0 and hidden.
     */
    void resetViews(){
        upingText.setVisibility(View.INVISIBLE);
        upingTipText.setVisibility(View.INVISIBLE);
        upingFailText.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        uploadButton.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void uploadFile(final String filePath) {
        try {
            upingText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            upingTipText.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // Request code 2 is the value networkCallBack matches; the null and "phone" arguments
            // are passed to the base class's upload as given.
            uploadFileWithProgress(2, null,
                    new File(filePath),"phone", new OnUploadProgressListener() {
                @Override
                public void onProgress(long currentBytesCount, long totalBytesCount) {
                    // For example 256 of 1024 bytes gives (256 / 1024) * 100 = 25; the float cast
                    // stops the ratio from being cut to 0.
                    int per = (int) (((float) currentBytesCount / totalBytesCount) * 100);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putInt("per", per);
                    msg.setData(data);
                    progressHandler.sendMessage(msg);
                }
            });
        } catch (Exception ext) {
            uploadButton.setText("重新上传");
            uploadButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            upingFailText.setVisibility(View.VISIBLE);
            ext.printStackTrace();
        }
    }

    /**
     * Created with the activity and bound to its thread, so the percentages are applied to the
     * views on the UI thread.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int per = msg.getData().getInt("per", 0);
            upingText.setText("上传中...(" + per + "%)");
            progressBar.setProgress(per);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch(message.requestCode){
           case 2:
               // Response code 0 means success; anything else falls to the retry state below.
               if (message.response.code == 0) {
                    try {
                        UploadModel upModel = UploadManager.fromResponse(message.response);
                        // Keeps the text after the last "/", e.g. "/sdcard/docs/report.pdf" gives
                        // "report.pdf"; a path without "/" makes substring throw, which lands in
                        // the catch and shows the retry state.
                        String filename = filePath.substring(filePath.lastIndexOf("/"), filePath.length()).replace("/", "");
                        upModel.setFileName(filename);
                        MyLogUtil.d("im-file-FileCode:" + upModel.getFileCode());
                        jsonData = MsgDataJsonManager.getInstance().buildFileJson(upModel);
                        Intent intent = new Intent();
                        intent.putExtra("localFilePath", filePath);
                        intent.putExtra("jsonData", jsonData);
                        // The caller receives result code 50105 with the original local path and
                        // the built file JSON, and the screen then closes.
                        setResult(50105, intent);
                        finish();
                    }catch (Exception e){
                        e.printStackTrace();
                        uploadButton.setText("重新上传");
                        uploadButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        upingFailText.setVisibility(View.VISIBLE);
                    }
                }else{
                    uploadButton.setText("重新上传");
                    uploadButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    upingFailText.setVisibility(View.VISIBLE);
               }
               break;
        }
    }
}
