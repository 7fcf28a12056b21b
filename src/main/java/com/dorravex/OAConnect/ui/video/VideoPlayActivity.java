/*
 * Plays one video, using the local file named in the launch intent when it exists and otherwise
 * downloading it from the given URL into AppKeys.videoDir first. onResume and the connectivity
 * receiver both run checkVideoSource. That either calls initPlayer directly or starts an OkHttp
 * download, whose background callback reports back to the main thread through the handler using
 * codes 200, 300 and 404. The player's button callbacks lead to forwarding the video to a chat
 * list, saving a copy, or posting a collection request, whose result arrives in networkCallBack. A
 * finished download is announced on EventBus so that the owning chat message or note can record
 * the new local path.
 */
package com.dorravex.OAConnect.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.model.note.NoteAnyTimeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.view.video.PlayVideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoPlayActivity extends BaseNetWorkActivity {

    private PlayVideoView playVideoView;

    private String chatType = "";
    private boolean isCollect; // 是否收藏
    /**
     * Read from the "flag" extra and passed unchanged to the player view before playback.
     */
    private boolean flag;
    private String videoUrl;
    private String previewImage;
    private String videoSize;
    private String videoProperty;
    private String videoRatio;
    /**
     * Local file to play; empty when the video has not been downloaded yet, and replaced by the
     * downloaded file's path once downloadVideo succeeds.
     */
    private String videoPath;

    private CollectionModel collectionModel = new CollectionModel(); // 收藏内容
    private String fromJid;
    private String roomId;

    private NetworkChangeReceiver networkReceiver;
    /**
     * True only between onResume and onPause, so connectivity broadcasts are ignored while the
     * screen is not in front.
     */
    private boolean isScreenResumed = false;

    private NoteAnyTimeModel noteModel;

    private BaseChatMessage chatMessage;

    /**
     * A single client per activity, used only by downloadVideo.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_layout);

        Intent intent = getIntent();
        chatType = intent.getStringExtra("type");
        fromJid = intent.getStringExtra("fromJId");
        roomId = intent.getStringExtra("roomId");
        videoUrl = intent.getStringExtra("url");
        isCollect = intent.getBooleanExtra("isCollect", false);
        flag = intent.getBooleanExtra("flag", false);
        previewImage = intent.getStringExtra("perImg");
        videoSize = intent.getStringExtra("size");
        videoProperty = intent.getStringExtra("property");
        videoRatio = intent.getStringExtra("ratio");
        videoPath = intent.getStringExtra("path");

        chatMessage = (BaseChatMessage) intent.getSerializableExtra("chatMsg");
        noteModel = (NoteAnyTimeModel) intent.getSerializableExtra("intent_note_tag_key");
        // A chat message's stored ratio takes precedence over the "ratio" extra, and it must be
        // applied before the view is laid out below.
        if (chatMessage!=null){
            videoRatio = chatMessage.getMsg_videoRatio();
        }
        playVideoView = (PlayVideoView) findViewById(R.id.video_view);
        playVideoView.setVideoRatio(videoRatio);
        MyLogUtil.i(initTag() + "-----Ratio:" + videoRatio + "--url:" + videoUrl + "--videoPath:" + videoPath + "--property:" + videoProperty);

        networkReceiver = new NetworkChangeReceiver();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is unregistered in onDestroy, so it stays active across pause and resume
        // and relies on isScreenResumed to stay quiet while paused.
        registerReceiver(networkReceiver, iFilter);
        // Playback cannot be started by hand until initPlayer has a source ready and re-enables
        // the button.
        playVideoView.startButton.setClickable(false);


    }

    @Override
    protected void onResume() {
        super.onResume();
        isScreenResumed = true;
        // Runs on every resume, not just the first, because onPause releases the player and clears
        // isPlaying; this is what restarts the video after returning to the screen.
        checkVideoSource();

    }

    /**
     * Stops initPlayer from configuring and auto-starting the same video twice, for example when
     * onResume and a connectivity broadcast both arrive; it is cleared by onPause and by the
     * player's auto-completion callback.
     */
    boolean isPlaying = false;
    /**
     * Prevents a second concurrent download when checkVideoSource is triggered again while a
     * request is still in flight.
     */
    boolean isDownloading = false;

    /**
     * Configures the view with the local file and starts it by simulating a tap on the start
     * button, then installs the listener that turns the view's named button events into actions.
     * When videoPath is empty, nothing plays, but the listener is still installed.
     */
    private void initPlayer() {
        playVideoView.startButton.setClickable(true);
        if (!isPlaying) {
            playVideoView.setProgressBarVisible(View.GONE);
            if (!TextUtils.isEmpty(videoPath)) {
                playVideoView.setFlag(flag);
                playVideoView.setCollect(isCollect);
                playVideoView.isNetVideo = false;
                playVideoView.setVideoTime(videoProperty);
                playVideoView.setUp(videoPath, 0, "");
                // Auto-starts playback; isPlaying is set only after this, so the guard above
                // applies from the next call onward.
                playVideoView.startButton.performClick();

                isPlaying = true;

            }
            playVideoView.setListener(new PlayVideoView.OnPlayActionListener() {

                @Override
                public void onClick(String buttonName) {
                    // If the duration was not supplied by the intent, it is taken from the player
                    // before forwarding or collecting, since both require a non-empty
                    // videoProperty.
                    if (TextUtils.isEmpty(videoProperty)) {
                        videoProperty = playVideoView.getVideoTime();
                    }

                    if (buttonName.equals("finish")) {
                        finish();
                    } else if (buttonName.equals("发送给朋友")) {
                        // Forwarding needs the remote URL, the preview image and the duration; if
                        // any of them is missing, the tap does nothing.
                        if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(previewImage) && !TextUtils.isEmpty(videoProperty)) {
                            forwardVideo();

                        }
                    } else if (buttonName.equals("保存至手机")) {
                        if (!TextUtils.isEmpty(videoUrl)) {

                            // A local file outside AppKeys.videoDir is copied there first; a file
                            // written by downloadVideo is already in it.
                            if (TextUtils.isEmpty(videoPath) || copyToVideoDir(videoPath)) {
                                // The toast is shown only when the file is already in the video
                                // directory or the copy reported success; a failed copy shows
                                // nothing.
                                handler.obtainMessage(300).sendToTarget();
                            }

                        }
                    } else if (buttonName.equals("收藏")) {
                        collectVideo();
                    } else if (buttonName.equals("onCompletion")) {

                    } else if (buttonName.equals("onAutoCompletion")) {
                        // Clearing the flag lets the next initPlayer call, such as the one from
                        // the next resume, set up and start the video again.
                        isPlaying = false;

                        if (!TextUtils.isEmpty(previewImage)) {

                        }
                    } else if (buttonName.equals("onError")) {
                        MyLogUtil.i(initTag() + "--PlayVideoView----onError--");
                        finish();
                    }

                }
            });
        }
    }

    /**
     * Prefers an existing local file. Without one, a download starts if the network is up; if it
     * is down, the screen closes with an error toast, because there is nothing to play.
     */
    private void checkVideoSource() {
        if (!TextUtils.isEmpty(videoPath) && FileUtil.isFileExist(videoPath)) {
            // Marks the library's mobile-data tip as already shown, so a local file plays without
            // that prompt.
            JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
            initPlayer();
        } else {
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                downloadVideo();
            } else {
                ToastUtil.showToastShort(getString(R.string.net_error));
                finish();
            }
        }
    }

    private void forwardVideo() {
        MyLogUtil.i(initTag() + "----sendMsg--url:" + videoUrl + "--property:" + videoProperty);
        Intent intent = new Intent(mContext, ShiftSendListActivity_V2.class);
        intent.putExtra("keyShifType", NxinChatMessageTypeEnum.video.toString());
        intent.putExtra("keyShiftContent", previewImage);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoSize", videoSize);
        intent.putExtra("videoProperty", videoProperty);

        mContext.startActivity(intent);
    }

    /**
     * Copies the file into AppKeys.videoDir under its own name, so "clip.mp4" ends up as
     * videoDir/clip.mp4. If the source is already that exact file, it reports success without
     * copying. Otherwise, the result is whatever ImageCutUtil.copyFile returns.
     */
    private boolean copyToVideoDir(String path) {
        File src = new File(path);
        File dest = new File(AppKeys.videoDir, src.getName());
        if (dest.getAbsolutePath().equals(src.getAbsolutePath())) {
            return true;
        }
        return ImageCutUtil.copyFile(path, dest.getAbsolutePath());
    }

    /**
     * Created on the activity's main thread, so results posted from the OkHttp background callback
     * are handled on the UI thread. Code 200 means the download finished, 300 means the video was
     * saved, and 404 means the download failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;

                    // Playback and the path event happen only if the downloaded file is really
                    // present on disk.
                    if (FileUtil.isFileExist(videoPath)) {
                        initPlayer();
                        // Announces the new local path so the source message or note stops
                        // pointing only at the remote URL.
                        postVideoPathEvent();

                    }

                    break;
                case 300:

                    ToastUtil.showToastShort("视频已存至" + AppKeys.videoDir + "目录下");
                    break;

                case 404:
                    ToastUtil.showToastShort("视频下载失败");
                    finish();

                    break;
            }
        }

        ;
    };

    /**
     * 下载视频
     */
    private void downloadVideo() {
        if (!isDownloading) {
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                isDownloading = true;

                Request request = new Request.Builder()
                        .url(videoUrl)
                        .build();
                // enqueue runs the callbacks on an OkHttp worker thread, so they touch the UI only
                // by posting to the handler.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.obtainMessage(404).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A non-success HTTP status is treated like a network failure, so the
                        // screen closes with the download-failed toast; the body is closed first
                        // to release the connection.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            handler.obtainMessage(404).sendToTarget();
                            return;
                        }
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        // 储存下载文件的目录
                        try {
                            is = response.body().byteStream();
                            long total = response.body().contentLength();
                            // The timestamp-based name gives each download its own file; mkdirs
                            // creates the video directory the first time it is used.
                            File file = new File(AppKeys.videoDir, System.currentTimeMillis() + ".mp4");
                            file.getParentFile().mkdirs();

                            fos = new FileOutputStream(file);
                            long sum = 0;
                            // The body is copied in 2 KB chunks. The computed percentage, for
                            // example 1,048,576 of 4,194,304 bytes giving 25, is not reported
                            // anywhere.
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                int progress = (int) (sum * 1.0f / total * 100);
                                // 下载中
                            }
                            fos.flush();
                            // 下载完成

                            videoPath = file.getAbsolutePath();
                            // videoPath is assigned on the worker thread before message 200 is
                            // posted, so the handler reads the new path when it checks the file.
                            MyLogUtil.i(initTag() + "downloadVideo-----getAbsolutePath----" + videoPath);
                            handler.obtainMessage(200).sendToTarget();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception during streaming or file creation ends in the same
                            // failure path as onFailure, which closes the screen.
                            handler.obtainMessage(404).sendToTarget();

                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

            } else {
                ToastUtil.showToastShort(getString(R.string.net_error));
                finish();
            }

        }

    }

    /**
     * 视频收藏
     */
    private void collectVideo() {

        if (NetworkManager.getInstance().isNetworkAvailable()) {
            // Both numeric type codes in this request, collectType here and msgType below, are
            // sent to the server as fixed values.
            final int collectType = 4;

            JsonObject object = new JsonObject();
            JsonArray collectArray = new JsonArray();
            JsonObject collectObject = new JsonObject();

            // A random UUID with its dashes removed gives a 32-character id that is shared by the
            // request and the locally stored copy.
            String collectID = UUID.randomUUID().toString().replace("-", "");
            collectObject.addProperty("collectID", collectID);
            collectionModel.collectID = collectID;

            collectObject.addProperty("collectType", collectType);
            collectionModel.collectType = collectType;

            collectObject.addProperty("originId", fromJid);
            collectionModel.originId = fromJid;

            // The origin's name and avatar come from the first source that knows fromJid: the
            // logged-in user's own profile, then the contacts cache, then, in group chats only,
            // the active member list of roomId.
            if (fromJid.equals(LoginConfigStore.load().getJID())) {
                collectObject.addProperty("originName", LoginConfigStore.load().getNickname());
                collectionModel.originName = LoginConfigStore.load().getNickname();

                collectObject.addProperty("originImg", LoginConfigStore.load().getUserLogoPath());
                collectionModel.originImg = LoginConfigStore.load().getUserLogoPath();
            } else {
                Contacts_Model headModel = ContactsDao.getInstance().findByJidExact(fromJid);

                if (headModel != null) {
                    collectObject.addProperty("originName", headModel.getContacts_showName());
                    collectionModel.originName = headModel.getContacts_showName();

                    collectObject.addProperty("originImg", headModel.getHeadIcon());
                    collectionModel.originImg = headModel.getHeadIcon();
                } else {

                    if (chatType.equals("group")) {
                        ChatRoomMemberModel m = GroupMemberDao.getInstance().findActiveMember(roomId, fromJid);
                        if (m != null) {

                            String name = m.getmember_name();
                            String icon = m.getmember_headico();

                            collectObject.addProperty("originName", name);
                            collectionModel.originName = name;

                            collectObject.addProperty("originImg", icon);
                            collectionModel.originImg = icon;

                        }
                    }

                }
            }
            // If no source gave either a name or an image, the logged-in user's own profile is
            // used, so the record never has both fields empty.
            if (StringUtil.empty(collectionModel.originName) && StringUtil.empty(collectionModel.originImg)) {
                collectObject.addProperty("originName", LoginConfigStore.load().getNickname());
                collectionModel.originName = LoginConfigStore.load().getNickname();

                collectObject.addProperty("originImg", LoginConfigStore.load().getUserLogoPath());
                collectionModel.originImg = LoginConfigStore.load().getUserLogoPath();
            }

            String datetime = System.currentTimeMillis() + "";
            collectObject.addProperty("datetime", datetime);
            collectionModel.datetime = datetime;

            JsonObject dataObject = new JsonObject();
            JsonObject imgObject = new JsonObject();

            dataObject.addProperty("msgType", 5);
            // The request is sent only when URL, preview image, duration and size are all known;
            // otherwise, the tap has no visible effect.
            if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(previewImage) && !TextUtils.isEmpty(videoProperty) && !TextUtils.isEmpty(videoSize)) {

                imgObject.addProperty("preImg", previewImage);

                imgObject.addProperty("url", videoUrl);

                imgObject.addProperty("property", videoProperty);

                imgObject.addProperty("size", videoSize);

                imgObject.addProperty("ratio", videoRatio);

                imgObject.addProperty("path", videoPath);

                dataObject.add("data", imgObject);
                collectObject.add("data", dataObject);

                collectArray.add(collectObject);
                object.add("collect", collectArray);
                collectionModel.data = dataObject.toString();

                // Request code 1 routes the reply to the collection branch of networkCallBack.
                // collectionModel already holds the same fields, so it can be saved locally on
                // success.
                httpPost(1, null, ResponseParser.buildRequest("026001", 2, null, object));

                MyLogUtil.i(ResponseParser.buildRequest("026001", 2, null, object) + "");
            }
        } else
            ToastUtil.showToastShort(getResources().getString(R.string.net_error));

    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {

        switch (message.requestCode) {
            case 1: // 收藏
                if (message.response.code == 0) {
                    // The record is marked as synced before insertion because the server has
                    // accepted it; on failure, nothing is stored and the server's message is
                    // shown.
                    collectionModel.isSync = 1;
                    CollectionDao.getInstance().insert(collectionModel);
                    ToastUtil.showToastShort("收藏成功");
                } else
                    ToastUtil.showToastShort(message.response.msg);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate; the receiver is not unregistered in
        // onPause.
        unregisterReceiver(networkReceiver);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the library's players when leaving the screen; resetting isPlaying is what lets
        // onResume start playback again.
        JCVideoPlayer.releaseAllVideos();
        isPlaying = false;
        isScreenResumed = false;
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A connectivity change while the screen is in front retries checkVideoSource, which
            // either plays a file that now exists or starts a download.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && isScreenResumed) {
                checkVideoSource();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Sends a note event when the screen was opened from a note; otherwise, it sends a
     * chat-message event. If no message was passed in, a new ChatMessage is created to carry the
     * downloaded path.
     */
    private void postVideoPathEvent() {
        BaseChatMsgEvent baseChatMsgEvent = new BaseChatMsgEvent();
        if (noteModel != null) {
            baseChatMsgEvent.setEventType(baseChatMsgEvent.updateNoteVideoPath);
            noteModel.videoPath = videoPath;
            baseChatMsgEvent.setNoteModel(noteModel);

        } else {
            if (chatMessage == null) {
                chatMessage = new ChatMessage();
            }
            chatMessage.setmsg_path(videoPath);
            baseChatMsgEvent.setEventType(baseChatMsgEvent.updateVideoPath);
            baseChatMsgEvent.setChatMsg(chatMessage);
        }
        EventBus.getDefault().post(baseChatMsgEvent);

    }

}
