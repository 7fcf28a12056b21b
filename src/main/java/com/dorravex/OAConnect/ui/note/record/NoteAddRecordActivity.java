/*
 * Screen for composing a note tied to an archive id: up to 500 characters of text plus either
 * photos or one video, with an optional location. Photos, or the single video cover, live in
 * imageList, which the grid adapter reads by reference and redraws after updateData; isVideo marks
 * whether that list holds a video cover. Confirming with photos runs a token request (code 2),
 * then parallel image uploads, then sendNote (code 1); text-only and video notes go straight to
 * sendNote. A video is uploaded as soon as its path arrives, from the intent or an event, so
 * videoUrl exists before sending. On success the note is cached, posted as AddNoteEvent and the
 * screen closes.
 */
package com.dorravex.OAConnect.ui.note.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.im.video.VideoUploader;
import com.dorravex.OAConnect.manager.bll.QiNiuUploadBll;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.cachedb.NoteAnyTimeCache;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.contacts.AddNoteEvent;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.model.note.NoteAnyTimeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.im.ChatVideoRecorderActivity;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.video.VideoPlayActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RandomUtils;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.dialog.bottomlist.BottomListDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * CName:新增备忘录
 */
public class NoteAddRecordActivity extends BaseNetWorkActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NoteImageAdapter.OnDeleteListener, BottomListDialog.BottomListItemListener {

    private EditText inputEdit;
    private ScrollView_GridView gridView;
    private NoteImageAdapter imageAdapter;
    private BottomListDialog bottomDialog;
    /**
     * archiveId is sent as toArchiveId and used to look up a contact; pageTag decides which intent
     * extra seeds the screen.
     */
    private String archiveId, pageTag;
    /**
     * maxLength caps the trimmed text both while typing and on confirm; uploadedCount counts
     * finished image-upload callbacks, whether they succeeded or failed.
     */
    private int maxLength = 500, noteType, uploadedCount = 0;
    /**
     * True only while imageList holds exactly the cover of an uploaded video; it switches the
     * adapter layout and the payload sendNote builds.
     */
    private boolean isVideo = false;
    /**
     * Holds local file paths for photos or a remote cover URL for a video. The adapter reads this
     * same list object, so in-place changes here must be followed by updateData.
     */
    private List<String> imageList = new ArrayList<>();
    private ArrayList<String> recordItems = new ArrayList<>();
    /**
     * Maps each upload key to the image URL that sendNote sends; it is filled before the upload
     * finishes and overwritten with the server-returned key on success.
     */
    private HashMap<String, String> keyUrlMap = new HashMap<>();
    /**
     * Upload keys in the order of imageList; a failed upload removes its key, so sendNote sends
     * only the surviving images, still in list order.
     */
    private ArrayList<String> uploadKeys = new ArrayList<>();
    private String videoTime, videoPath, videoUrl;
    /**
     * Built in initData and filled in steps: location from the location callback, content and
     * media in sendNote, id and time from the server response.
     */
    private NoteAnyTimeModel noteModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_add_record);
        // Must run before initViews and initData, because initData reads pageTag, imageList and
        // videoPath.
        parseIntent();
        initViews();
        initData();
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    private void parseIntent() {
        Intent intent = getIntent();
        archiveId = intent.getStringExtra("archiveId");
        pageTag = intent.getStringExtra("page_tag");
        noteType = intent.getIntExtra("intent_note_type_key", 0);
        // For the video tag only the path is taken here, and initData starts its upload. For the
        // image tag the intent's list replaces the empty default before the adapter is created.
        // Any other tag leaves an empty list.
        if (pageTag.equals("add_note_page_video_value")) {
            videoPath = intent.getStringExtra("intent_add_note_video_ksy");
            MyLogUtil.i(initTag() + "--pageTag:" + pageTag + "---videoFilePath:" + videoPath);
        } else if (pageTag.equals("add_note_page_image_value")) {
            imageList = intent.getStringArrayListExtra("intent_add_note_images_ksy");
            MyLogUtil.i(initTag() + "--pageTag:" + pageTag + "---listData:" + imageList.size());
        }
    }

    private void initViews() {
        inputEdit = (EditText) findViewById(R.id.edit_note_add);
        gridView = (ScrollView_GridView) findViewById(R.id.gridview);
        inputEdit.addTextChangedListener(textWatcher);
        initTitleBarBtn(getString(R.string.add_new_note), getString(R.string.confirm));
        bar_left.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        Utils.showSoftInput(mContext, inputEdit);
    }

    private void setRightButtonEnabled(boolean isEnable) {
        if (isEnable) {
            bar_btn.setEnabled(true);
            bar_btn.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
        } else {
            bar_btn.setEnabled(false);
            bar_btn.setTextColor(ContextCompat.getColor(mContext, R.color.cl_gray2));
        }
    }

    private void initData() {
        // The adapter receives the same list object that the rest of this class mutates.
        imageAdapter = new NoteImageAdapter(mContext, imageList, isVideo);
        imageAdapter.setOnDeleteListener(this);
        gridView.setAdapter(imageAdapter);
        // Confirm starts enabled only if the screen opened with images already present.
        setRightButtonEnabled(imageList.size() > 0);
        noteModel = new NoteAnyTimeModel();
        noteModel.noteType = noteType;
        // Location is requested only once permission is granted; on denial the note is later sent
        // without a location.
        PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                requestLocation();
            }

            @Override
            public void onDenied(String permission) {

            }
        });
        // Starts the video upload immediately, so the cover and URL are in place by the time the
        // user confirms.
        if (pageTag.equals("add_note_page_video_value"))
            uploadVideo(videoPath);
    }

    private void requestLocation() {
        // Without network no location is requested, and sendNote then omits the location block
        // because lat and address stay empty.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            LocationHelper.newInstance().setListener(new LocationHelper.LocationListener() {
                @Override
                public void onLocation(LocationInfo info) {
                    // These values arrive asynchronously. A note confirmed before this callback
                    // fires is sent without a location.
                    noteModel.lng = info.getLongitude();
                    noteModel.lat = info.getLatitude();
                    noteModel.address = info.getDesc();
                    MyLogUtil.i(initTag() + "--longitude:" + noteModel.lng + "--latitude:" + noteModel.lat + "--desc:" + noteModel.address);
                }

                @Override
                public void onError(int errCode, String errString) {

                }
            });
        }
    }

    // 请求服务器添加备忘录
    private void sendNote(String content, List<String> listData) {
        // Reset so that a repeated send does not append URLs to those from an earlier attempt.
        noteModel.image = "";
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("toArchiveId", archiveId);
        attrsObject.addProperty("content", content);
        noteModel.content = content;
        // The images are taken from uploadKeys and keyUrlMap, not from listData, which only gates
        // the branch. For example, keys k1 and k2 mapping to u1 and u2 give the array [u1, u2] and
        // noteModel.image "u1,u2".
        if (listData.size() > 0 && !isVideo) { //备忘录图片
            JsonArray imageArray = new JsonArray();
            for (int i = 0; i < uploadKeys.size(); i++) {
                String imgValue = keyUrlMap.get(uploadKeys.get(i));
                imageArray.add(imgValue);
                if (!TextUtils.isEmpty(noteModel.image)) //第一张图片前不拼接逗号
                    noteModel.image = noteModel.image + ",";
                noteModel.image = noteModel.image + imgValue;
            }
            attrsObject.add("images", imageArray);
        }
        // For a video note listData holds only the cover URL, which becomes videoCover; the video
        // URL comes from the upload callback.
        if (isVideo && listData.size() == 1) { //备忘录视频
            attrsObject.addProperty("video", videoUrl);
            attrsObject.addProperty("videoCover", listData.get(0));
            noteModel.videoCover = listData.get(0);
            noteModel.video = videoUrl;
            noteModel.videoPath = videoPath;
        }
        // Location is attached only when both latitude and address were filled by the location
        // callback.
        if (!TextUtils.isEmpty(noteModel.lat) && !TextUtils.isEmpty(noteModel.address)) { //备忘录位置
            JsonObject locationObj = new JsonObject();
            locationObj.addProperty("lng", noteModel.lng);
            locationObj.addProperty("lat", noteModel.lat);
            locationObj.addProperty("address", noteModel.address);
            attrsObject.add("location", locationObj);
        }
        MyLogUtil.i(initTag() + "---requestServerForNotes--noteModel:" + JsonUtils.object2Json(noteModel));
        // Request code 1 routes the reply to the first case of networkCallBack.
        httpPost(1, getString(R.string.loading_public) + "uncancel",
                ResponseParser.buildRequest("103001", 1, attrsObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1: // 新增备忘录
                // On a zero code the server's id and createTime complete the model. It is then
                // saved to the local cache, broadcast to other screens and the editor closes. Any
                // other code only shows the server message and keeps the editor open for another
                // try.
                if (message.response.code == 0) {
                    if (message.response.attrs.has("id"))
                        noteModel.noteId = message.response.attrs.get("id").getAsString();
                    if (message.response.attrs.has("createTime")) {
                        String dateTime = message.response.attrs.get("createTime").getAsString();
                        noteModel.datetime = dateTime;
                    }
                    noteModel.archiveId = archiveId;
                    NoteAnyTimeCache.getInstance().insert(noteModel); //保存数据库
                    AddNoteEvent addNoteEvent = new AddNoteEvent(noteModel);
                    EventBus.getDefault().post(addNoteEvent);
                    finish();
                } else
                    ToastUtil.showToastShort(message.response.msg);
                break;
            case 2: //获取七牛上传token
                // Success moves straight on to uploading every image with the returned token. On
                // failure the progress bar that requestUploadToken opened is closed here, because
                // no upload callback will close it.
                if (message.response.code == 0) {
                    String token = message.response.attrs.get("token").getAsString();
                    uploadImages(token);
                } else {
                    dismissProgressBar();
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn: //确定
                String text = inputEdit.getText().toString().trim();
                // Nothing happens when there is neither text nor any entry in imageList, although
                // the button state should already prevent that.
                if (!TextUtils.isEmpty(text) || imageList.size() != 0) { //判断输入框内有文字或有照片
                    if (text.length() > maxLength) { //判断输入的字符串是否大于500
                        ToastUtil.showToastShort(String.format(getString(R.string.input_max), maxLength));
                        return;
                    }
                    // Photos must be uploaded before the note can reference their URLs. A video is
                    // already uploaded and text needs nothing, so both go straight to sendNote.
                    if (imageList.size() > 0 && !isVideo) { //非视频是照片，需要先将照片上传至七牛
                        requestUploadToken(); //获取七牛云(图片)上传的token;
                    } else sendNote(text, imageList); //添加文字requestServerForNotes
                }
                break;
            case R.id.bar_left: //返回
                String content = inputEdit.getText().toString().trim();
                // Leaves without asking only when nothing would be lost; onBackPressed applies the
                // same rule.
                if (TextUtils.isEmpty(content) && imageList.size() == 0) {
                    finish();
                } else
                    showQuitDialog(getString(R.string.quit_edit_group_introduction));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyLogUtil.i(initTag() + "---position:" + position + "--listData.size:" + imageList.size());
        // The grid cell positions follow the adapter's getCount: an empty list shows one add cell,
        // a video shows one cover cell, and photos show a trailing add cell after the thumbnails.
        if (imageList.size() == 0) { //gridView没有图片时，点击+号弹起底部弹窗
            showRecordDialog(0);
        } else if (imageList.size() == 1 && isVideo) { //gridView是一个视频
            Intent intent = new Intent();
            intent.setClass(mContext, VideoPlayActivity.class);
            intent.putExtra("url", videoUrl);
            intent.putExtra("perImg", imageList.get(0));
            intent.putExtra("property", videoTime);
            intent.putExtra("isCollect", false);
            intent.putExtra("path", videoPath);
            // The player receives the contact's JID when the archive belongs to a known contact,
            // and an empty string otherwise.
            Contacts_Model contactsModel = ContactsDao.getInstance().findByArchiveId(archiveId);
            if (contactsModel != null) //有联系人时传JID
                intent.putExtra("fromJId", contactsModel.getJid());
            else //无联系人时JID传空
                intent.putExtra("fromJId", "");
            intent.putExtra("size", "0KB");
            intent.putExtra("ratio", UiConstants.screenRatio);
            startActivity(intent);
        } else if (position < imageList.size()) { //是照片时查看大图
            Intent in = new Intent(mContext, ImageShowBigActivity.class);
            in.putStringArrayListExtra("imageUrls", (ArrayList<String>) imageList);
            in.putExtra("type", "note");
            in.putExtra("imageUri", imageList.get(position));
            mContext.startActivity(in);
        } else { //添加照片或者视频
            showRecordDialog(1);
        }
    }

    /**
     * 展示添加记录的底部弹窗
     */
    private void showRecordDialog(int type) {
        // Rebuilt on each call because type 1 removes an entry, and onBottomListItemListener reads
        // the current size to map positions.
        recordItems.clear();
        String[] stringRecords = getResources().getStringArray(R.array.note_list_dialog_records);
        for (int i = 0; i < stringRecords.length; i++) {
            // The fourth entry of the string array is always left out.
            if (i != 3)
                recordItems.add(stringRecords[i]);
        }
        // Removes the second remaining entry, so type 1 leaves one entry fewer than type 0.
        if (type == 1) //type=1时已有图片，去掉录像选项
            recordItems.remove(1);
        bottomDialog = new BottomListDialog(mContext, R.style.PhotoSelectDialog, recordItems);
        bottomDialog.setShareListener(this);
        bottomDialog.show();
    }

    @Override
    public void onBottomListItemListener(int position) {
        // Positions depend on the list that showRecordDialog built. With four entries, 0 opens the
        // camera, 2 the album, 1 video recording, and 3 only dismisses. With three entries, 0 is
        // the camera, 1 the album, and 2 only dismisses.
        if (position == 0)
            checkPermissionAndPick(0);
        else if (position == recordItems.size() - 2)
            checkPermissionAndPick(1);
        else if (recordItems.size() == 4 && position == 1)
            startVideoRecord();
        bottomDialog.dismiss();
    }

    //开始录像
    private void startVideoRecord() {
        PermissionRequests.requestCameraAudioStorage(((Activity) mContext), new PermissionCallback() {
            @Override
            public void onGranted() {
                // Both permissions are checked again before recording. The recorder's result comes
                // back as a BaseChatMsgEvent handled in onEventMainThread, not through
                // onActivityResult.
                if (Utils.isPermissionGarnted(mContext, Manifest.permission.RECORD_AUDIO) && Utils.isPermissionGarnted(mContext, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(mContext, ChatVideoRecorderActivity.class);
                    intent.putExtra("page_tag", "video_record_page_note");
                    startActivity(intent);
                }
            }

            @Override
            public void onDenied(String permission) {

            }
        });
    }

    /**
     * 申请拍照和存储权限
     *
     * @param type type=0，拍照；type=1，打开相册
     */
    private void checkPermissionAndPick(final int type) {
        PermissionRequests.requestCameraStorage(NoteAddRecordActivity.this, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (type == 0)
                    DeviceUtil.openCamera(mContext);
                else if (type == 1) {
                    Intent in = new Intent(mContext, ChooseImageActivity.class);
                    // The picker is told how many images are already chosen.
                    in.putExtra("imageSize", imageList.size());
                    startActivityForResult(in, DeviceUtil.REQUEST_PHOTOS_BATCH);
                }
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String imgUri;
            // The camera result is read from the fixed temp path rather than from data, so a photo
            // taken there is picked up even when data is null.
            if (requestCode == DeviceUtil.REQUEST_CAMERA) { //拍照时的
                try {
                    File temp = new File(AppKeys.cameraImageTempPath);
                    Uri tempUri = Uri.fromFile(temp);
                    // A failed crop keeps the source path, so the photo is still added.
                    imgUri = cutImage(tempUri);
                    imageList.add(imgUri);
                    imageAdapter.updateData(imageList, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == DeviceUtil.REQUEST_PHOTOS_BATCH) { //选择图库时的
                if (data != null) {
                    // Each chosen path is cropped and appended after the existing entries. The
                    // adapter is refreshed once after the loop.
                    List<String> images = data.getStringArrayListExtra("imageList");
                    for (int i = 0; i < images.size(); i++) {
                        File file = new File(images.get(i));
                        Uri tempUri = Uri.fromFile(file);
                        imgUri = cutImage(tempUri);
                        imageList.add(imgUri);
                    }
                    imageAdapter.updateData(imageList, false);
                }
            }
        }
        // Only enables the button. A cancelled pick leaves its state as it was.
        if (imageList.size() > 0)
            setRightButtonEnabled(true);
    }

    // 上传图片所需token
    private void requestUploadToken() {
        // The progress bar stays open through the upload phase. It is closed by the last upload
        // callback, or in networkCallBack if the token request fails.
        showProgressBar(false);
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("type", "image");
        attrsObj.addProperty("bucket", "mobile-image");
        // Request code 2 sends the token to uploadImages through networkCallBack.
        httpPost(2, "",
                ResponseParser.buildRequest("025008", 1, attrsObj, null));
    }

    // 上传图片
    private void uploadImages(String token) {
        // Counters and maps are reset so that a second confirm starts a clean upload round.
        uploadedCount = 0;
        keyUrlMap.clear();
        uploadKeys.clear();
        MyLogUtil.i(initTag() + "---upLoadImageListToQiNiu---listData.size:" + imageList.size());
        for (int i = 0; i < imageList.size(); i++) {
            // Each key is Base64 of the current milliseconds plus six random characters, so images
            // uploaded within the same millisecond still get distinct keys.
            final String key = StringUtil.EncodeBase64String(System.currentTimeMillis() + RandomUtils.getRandomNumbersAndLetters(6));
            uploadKeys.add(key); //关联发送状态
            // A URL is stored before the upload completes, so a successful upload whose response
            // lacks "key" still has an entry for sendNote.
            keyUrlMap.put(key, "https://images.example/" + key); //预先加入七牛地址
            QiNiuUploadBll.create(mContext).uploadFileWithHandler(imageList.get(i), token, key, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Callbacks may arrive in any order. The count includes failures, so the round
                    // ends after exactly imageList.size() callbacks, whatever their outcome.
                    uploadedCount++;
                    if (uploadedCount == imageList.size())
                        dismissProgressBar();
                    if (info == null) {
                        // A null ResponseInfo counts as a failure and drops this image from the
                        // send.
                        uploadKeys.remove(key); //删除发送失败数据
                    } else if (info.isOK() && response != null) {
                        MyLogUtil.i(initTag() + "-----upLoadImageListToQiNiu--" + response.toString() + "--uploadImgs:" + uploadedCount);
                        try {
                            String imgUrl;
                            if (response.has("key")) {
                                // The key returned by the server replaces the pre-filled one in
                                // the URL for this upload key.
                                imgUrl = (String) response.get("key");
                                keyUrlMap.put(key, "https://images.example/" + imgUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showToastShort(info.error);
                        uploadKeys.remove(key); //删除发送失败数据
                    }
                    // The send happens only in the callback that brings uploadedCount to
                    // imageList.size(), and only if at least one key survived.
                    if (uploadedCount == imageList.size() && uploadKeys.size() > 0)
                        sendNote(inputEdit.getText().toString().trim(), imageList); //添加文字requestServerForNotes
                }
            });
        }
    }

    //对图片进行裁切，裁切失败时返回原图路径
    private String cutImage(Uri uri) {
        // Returns the crop temp path on success and the source path when the crop reports failure.
        // If resolving the source path throws, the empty initial value is returned.
        String filepath = "";
        try {
            String srcPath = ImageUtil.getImageAbsolutePath(mContext, uri);
            filepath = ImageUtil.getCutImageTempPath();
            // The source path is assigned before the throw, so the exception only leads to the log
            // and the caller still gets a usable path.
            if (!ImageCutUtil.cut(srcPath, filepath)) {
                filepath = srcPath;
                throw new Exception(getString(R.string.error_image_cut));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;
    }

    //显示退出对话框
    private void showQuitDialog(String content) {
        DialogHelper.showChoice(mContext, content, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
    }

    //监听删除按钮
    @Override
    public void onDelete(int position) {
        // Guards against a delete for a position the list no longer has.
        if (imageList.size() - 1 >= position) { //防止删除时数据越界
            imageList.remove(position);
            // After any delete the list cannot hold a video cover. Removing the only video entry
            // empties it, and a photo list was never a video.
            isVideo = false;
            imageAdapter.updateData(imageList, isVideo);
        }
    }

    public void onEventMainThread(BaseChatMsgEvent event) {
        // Only the video-info event type is handled. Null events and type -1 are dropped.
        if (event == null || event.getEventType() == -1)
            return;
        if (event.getEventType() == event.jsVideoInfo) {
            videoTime = event.getVideoTime();
            videoPath = event.getVideoPath();
            MyLogUtil.i(initTag() + "----videoTimer:" + videoTime + "----videoFilePath:" + videoPath);
            // Stores the duration for the player and uploads the recorded file at once.
            uploadVideo(videoPath);
        }
    }

    //上传视频
    private void uploadVideo(String videoFilePath) {
        // An empty path skips the upload and shows no progress bar.
        if (!TextUtils.isEmpty(videoFilePath)) {
            VideoUploader videoToQiNiuBll = new VideoUploader();
            //设置七牛云上传异步查询状态间隔
            videoToQiNiuBll.setPollInterval(3000L);
            showProgressBar(false);
            videoToQiNiuBll.setResultCallback(new VideoUploader.UploadResultCallback() {
                @Override
                public void onUploadFailure(String errMsg, String persistentId) {
                    MyLogUtil.i("---onUploadFailure---errMsg:" + errMsg + "---persistentId:" + persistentId);
                    dismissProgressBar();
                    ToastUtil.showToastShort(mContext.getString(R.string.chat_file_up_fail));
                }

                @Override
                public void onUploadSuccess(String videoUrl, String videoImgUrl) {
                    dismissProgressBar();
                    // A video replaces the whole list with its cover URL, which the adapter then
                    // shows as one video cell without an add cell.
                    imageList.clear();
                    imageList.add(videoImgUrl);
                    isVideo = true;
                    imageAdapter.updateData(imageList, true); //更新adapter
                    setRightButtonEnabled(true);
                    // Qualified with the class name because the callback parameter of the same
                    // name hides the field. Storing it here is what lets sendNote and the player
                    // use the uploaded URL.
                    NoteAddRecordActivity.this.videoUrl = videoUrl;
                }
            });
            videoToQiNiuBll.requestUploadToken(mContext, videoFilePath);
        }
    }

    /**
     * 监听输入框的输入事件
     */
    public TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input_text = inputEdit.getText().toString().trim();
            MyLogUtil.i(initTag() + "----onTextChanged--start:" + start + "--before:" + before + "--count:" + count + "--input_text:" + input_text);
            // Typing or pasting past 500 characters truncates the trimmed text to 500. The setText
            // call fires this watcher again, but the text is then at the cap, so it does not
            // repeat. Deletions give count 0 and are left alone.
            if (input_text.length() > maxLength) {
                if (count > 1) { //count>1，通过这种方式输入的字符:plain pasted
                    if (input_text.length() > maxLength) {
                        // Example: pasting 20 characters into 490 gives 510, which is cut to the
                        // first 500, with the cursor placed at the end.
                        String substring = input_text.substring(0, maxLength);
                        inputEdit.setText(substring);
                        inputEdit.setSelection(substring.length());
                    }
                } else if (count == 1) { //正常输入字符
                    String substring = input_text.substring(0, maxLength);
                    inputEdit.setText(substring);
                    inputEdit.setSelection(substring.length()); //设置光标的位置
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Keeps the confirm button in step with the content: enabled when there is trimmed text or
        // any image, disabled otherwise.
        public void afterTextChanged(Editable s) {
            MyLogUtil.i(initTag() + "----afterTextChanged:" + s.toString());
            String input_text = inputEdit.getText().toString().trim();
            if (input_text.length() > 0 || imageList.size() > 0)
                setRightButtonEnabled(true);
            else
                setRightButtonEnabled(false);
        }
    };

    @Override
    public void onBackPressed() {
        // Same rule as the back button in the title bar: leave at once only when there is no text
        // and no image.
        String content = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) && imageList.size() == 0) {
            finish();
        } else
            showQuitDialog(getString(R.string.quit_edit_group_introduction));
    }

}
