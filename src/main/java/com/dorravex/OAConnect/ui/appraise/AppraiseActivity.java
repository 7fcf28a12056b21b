/*
 * Lets the user rate a service or a shop (chosen by the "belongType" extra), write up to 500
 * characters and attach photos; each photo from the camera or the album is cropped before it joins
 * the grid. On publish, the star rating and a trimmed text of at least 10 characters are checked.
 * The screen then posts at once, or first uploads the images on a pool thread. The worker reports
 * back through uiHandler (200 means submit, 404 means fail), and submitAppraise sends request code
 * 1, which networkCallBack turns into an AppraiseMsgEvent broadcast before closing. imagePaths is
 * shared by the grid adapter, the upload worker and the event handler, and serverImages is written
 * by the worker and then read on the UI thread.
 */
package com.dorravex.OAConnect.ui.appraise;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.appraise.ImageGridAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.bll.UploadManager;
import com.dorravex.OAConnect.manager.bll.appraise.AppraiseParser;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import com.dorravex.OAConnect.model.circle.FormFile;
import com.dorravex.OAConnect.model.eventbus.domain.AppraiseMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.server.ZntMyServerImageModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.ui.image.ShowChooseImageActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.ColoredRatingBar;
import com.dorravex.OAConnect.view.FaceInputBoxView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发表评价
 */
public class AppraiseActivity extends BaseNetWorkActivity implements View.OnClickListener {

    /**
     * 评星控件
     */
    private ColoredRatingBar ratingBar;

    /**
     * 输入框
     */
    private EditText descriptionInput;

    /**
     * 选择图片控件
     */
    private ScrollView_GridView imageGrid;

    /**
     * 图片选择框
     */
    public OptionDialogHelper imageChooser;

    /**
     * 图片选择后显示的适配器
     */
    public ImageGridAdapter imageAdapter;

    /**
     * 图片路径
     */
    public List<String> imagePaths;


    /**
     * Holds the face input box view, which initViews adds to it in code.
     */
    private LinearLayout inputBoxLayout;
    /**
     * 表情选择框
     */
    private FaceInputBoxView faceInputBox;

    /**
     * 表情选择框容器
     */
    private LinearLayout faceInputContainer;


    /**
     * 评论对象的类型
     * 1:评论服务；2:评论门店
     */
    private int belongType;

    /**
     * 评价对象的id
     */
    private String belongId;

    /**
     * 星级
     */
    private int score = -1;

    /**
     * Created only when there are images to upload, so every dismissal goes through
     * dismissProgress, which checks it for null first.
     */
    public MaterialDialog progressDialog;//等待框
    /**
     * Kept in a field so that onDestroy can take the queued task back out of the pool.
     */
    PoolTask uploadTask;//上传文件线程
    /**
     * Set on the worker thread before message 200 is sent. Its big and small lists are filled in
     * the same loop, so they have equal length and submitAppraise pairs them by index.
     */
    public ZntMyServerImageModel serverImages;//上传成功的图片文件集合

    /**
     * 接收线程返回
     */
    private Handler uiHandler = new Handler() {
        // 200 means the upload returned at least one result, so the appraisal request goes out.
        // 404 means the upload threw or returned nothing, so the dialog closes and publishing is
        // allowed again. Any other code is ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    submitAppraise();
                    break;
                case 404:
                    dismissProgress();
                    ToastUtil.showToastLong(getString(R.string.appraise_submit_fail_warning));
                    bar_btn.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appraise);
        initTitleBarBtn(getString(R.string.appraise_title), getString(R.string.appraise_publish));
        // Views must exist before initListeners attaches to them, and initData then gives the grid
        // its adapter.
        initViews();
        initListeners();
        initData();

    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    private void initViews() {
        ratingBar = (ColoredRatingBar) findViewById(R.id.rb_appraise_star);
        descriptionInput = (EditText) findViewById(R.id.et_appraise_description);
        imageGrid = (ScrollView_GridView) findViewById(R.id.gv_appraise_images);
        inputBoxLayout = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        //初始化表情选择框
        faceInputBox = new FaceInputBoxView(this);
        // Binding makes the chosen faces go into the description field.
        faceInputBox.bindEditText(descriptionInput);
        inputBoxLayout.addView(faceInputBox.getView());
        faceInputContainer = faceInputBox.getFaceContainer();
        imageChooser = new OptionDialogHelper(this);
    }

    private void initListeners() {
        bar_btn.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(new ColoredRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(float rating) {
                // The rating is cut to an int, so 3.5 stars gives 3. Any change replaces the -1
                // sentinel that onClick checks, and a rating under 1 gives 0, which passes that
                // check.
                score = (int) rating;
            }
        });

        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Cuts the text back to its first 500 characters; pasting 520 keeps 500. The
                // delete fires this watcher again, but the length is then exactly 500, so it does
                // not loop.
                if (s.length() > 500) {
                    s.delete(500, s.length());
                    ToastUtil.showToastShort(getString(R.string.appraise_content_length_long_warning));
                }

            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Closes the face panel so that it does not stay open behind the chooser or the
                // preview.
                if (faceInputContainer.getVisibility() == View.VISIBLE) {
                    faceInputBox.resetInputState();
                    faceInputContainer.setVisibility(View.GONE);
                }
                // With no images, any cell opens the camera/album chooser after the permission
                // check.
                if (imagePaths == null || imagePaths.size() <= 0) {
                    PermissionRequests.requestCameraStorage(AppraiseActivity.this, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            imageChooser.showCameraOrPhoto();
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                        }
                    });
                } else {
                    // A position inside the list previews that image; any later position is taken
                    // as a request to add more.
                    if (position < imagePaths.size()) {
                        Intent intent = new Intent(AppraiseActivity.this, ShowChooseImageActivity.class);
                        intent.putExtra("position", position);
                        // The raw cast holds because initData creates imagePaths as an ArrayList.
                        intent.putStringArrayListExtra("imageList", (ArrayList) imagePaths);
                        startActivity(intent);
                    } else {
                        //调用相机相册
                        PermissionRequests.requestCameraStorage(AppraiseActivity.this, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                imageChooser.showCameraOrPhoto();
                            }

                            @Override
                            public void onDenied(String permission) {
                                ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                            }
                        });
                    }
                }
            }
        });

        imageChooser.setItemClickListener(new OptionDialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                // Only -1 (album) is handled in this listener, and other values do nothing here.
                // The count already chosen goes to the picker, and the result returns under
                // request code 100.
                int action = (int) obj;
                if (action == -1) {//选择相册
                    Intent in = new Intent(AppraiseActivity.this, ChooseImageActivity.class);
                    in.putExtra("imageSize", imagePaths.size());
                    startActivityForResult(in, 100);
                }
            }
        });
    }

    private void initData() {
        //接收上个页面传入的参数
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves belongType at -1. No hint is then set, and no event is posted
            // after a successful submit.
            belongType = intent.getIntExtra("belongType", -1);
            belongId = intent.getStringExtra("belongId");
        }

        //重置输入框文字
        if (belongType == 1) {
            descriptionInput.setHint(getString(R.string.appraise_description_service_hint));
        } else if (belongType == 2) {
            descriptionInput.setHint(getString(R.string.appraise_description_shop_hint));
        }

        imagePaths = new ArrayList<String>();
        // The adapter holds this same list instance, so adding or removing paths followed by
        // notifyDataSetChanged updates the grid.
        imageAdapter = new ImageGridAdapter(this, imagePaths, 9, 4); //图片选择列表
        imageGrid.setAdapter(imageAdapter);

    }

    /**
     * 提交评价
     */
    private void submitAppraise() {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("belong", belongType);
        attrs.addProperty("belongId", belongId);
        attrs.addProperty("score", score);
        attrs.addProperty("content", descriptionInput.getText().toString().trim());

        JsonArray appraiseImageArr = new JsonArray();
        if (serverImages != null) {
            // The loop runs over the big list's size and reads the small list at the same index,
            // which relies on the equal lengths set in uploadImages.
            for (int i = 0; i < serverImages.getBigImgList().size(); i++) {
                JsonObject appraiseImageObj = new JsonObject();
                appraiseImageObj.addProperty("small", serverImages.getSmallImgList().get(i));
                appraiseImageObj.addProperty("big", serverImages.getBigImgList().get(i));
                appraiseImageArr.add(appraiseImageObj);
            }
        }
        attrs.add("imgList", appraiseImageArr);

        // Request code 1 is what networkCallBack matches on. The log line builds the same request
        // a second time.
        httpPost(1, "", ResponseParser.buildRequest("050001", 1, attrs, null));
        MyLogUtil.i("发表评价链接：" + ResponseParser.buildRequest("050001", 1, attrs, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // For either outcome the dialog is closed and the button is enabled again, so a failed
        // reply lets the user retry.
        if (message.requestCode == 1) {

            dismissProgress();
            bar_btn.setEnabled(true);
            if (message.response.code == 0) {
                String jsonDomains = message.response.domains.toString();
                AppraiseInfo appraiseInfo = AppraiseParser.getInstance().parseInfo(jsonDomains);

                // The event type follows belongType, and any other value posts nothing but still
                // shows the toast and finishes.
                if (belongType == 1) {
                    //广播通知服务评价增加
                    EventBus.getDefault().post(new AppraiseMsgEvent(appraiseInfo.getCommentId(), "", new Date(), 1, appraiseInfo, AppraiseMsgEvent.AppraiseType.Service));
                }else if (belongType == 2){
                    //广播通知门店评价增加
                    EventBus.getDefault().post(new AppraiseMsgEvent(appraiseInfo.getCommentId(), "", new Date(), 1, appraiseInfo, AppraiseMsgEvent.AppraiseType.Shop));
                }

                ToastUtil.showToastLong(getString(R.string.appraise_submit_success_warning));
                finish();
            } else {
                ToastUtil.showToastLong(message.response.msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn://发表评价
                if (faceInputContainer.getVisibility() == View.VISIBLE) {
                    faceInputBox.resetInputState();
                    faceInputContainer.setVisibility(View.GONE);
                }
                // -1 is the initial value, meaning the rating bar was never touched.
                if (score == -1) {
                    ToastUtil.showToastShort(getString(R.string.appraise_star_score_warning));
                } else {
                    String appraiseDescriptionStr = descriptionInput.getText().toString().trim();

                    // Both empty and short text show the same warning. The length is counted after
                    // trimming, so "  good  " counts 4 and is refused.
                    if (TextUtils.isEmpty(appraiseDescriptionStr)) {
                        ToastUtil.showToastShort(getString(R.string.appraise_content_length_short_warning));
                    } else if (appraiseDescriptionStr.length() < 10) {
                        ToastUtil.showToastShort(getString(R.string.appraise_content_length_short_warning));
                    } else {
                        // Disabled to block double submits. It is enabled again by message 404 or
                        // by the network reply.
                        bar_btn.setEnabled(false);
                        //是否包含图片
                        if (imagePaths.size() > 0) {
                            //上传图片
                            progressDialog = DialogHelper.showMessage(mContext, R.string.appraise_submit_progress_warning);
                            uploadImages();
                        } else {
                            submitAppraise();
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取裁剪后的文件
     */
    private String cutImage(Uri uri) {
        // Errors are only logged. The caller always gets a string, and it is empty if the crop
        // failed.
        String filepath = "";
        try {
            String srcPath = ImageUtil.getImageAbsolutePath(mContext, uri);
            filepath = ImageUtil.getCutImageTempPath();
            // The cropped copy is written to a temp path. A false result is turned into an
            // exception, so both kinds of failure reach the same catch, which clears the path.
            boolean result = ImageCutUtil.cut(srcPath, filepath);

            if (!result) {
                throw new Exception(getString(R.string.error_image_cut));
            }

        } catch (Exception e) {
            e.printStackTrace();
            filepath = "";
        }

        return filepath;
    }

    /**
     * 批量上传多张图片
     */
    public void uploadImages() {
        uploadTask = new PoolTask();
        uploadTask.setTaskName("AppraiseActivity_uploadImageList");
        uploadTask.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                // Reads imagePaths from the worker thread. Each file gets the form field name
                // "file1", "file2" and so on, in list order.
                FormFile[] files = new FormFile[imagePaths.size()];
                int i = 0;
                for (i = 0; i < imagePaths.size(); i++) { //循环加载图片文件
                    files[i] = new FormFile(new File(imagePaths.get(i)), "file" + (i + 1), "jpg");
                }

                // LoginConfigStore.load() is called on this thread, when the upload runs.
                UploadManager upManager = new UploadManager(mContext, LoginConfigStore.load());//上传保存的文件

                try {
                    List<UploadModel> uploadModeList = upManager.uploadFileList(files);//要保存文件，返回的图片集合

                    List<String> bigImagelist = new ArrayList<String>();//上传图片路径
                    List<String> smallImagelist = new ArrayList<String>();//上传图片小路径
                    // Results are copied into two parallel lists in the server's order. A null or
                    // empty result counts as failure, the same as an exception.
                    if (uploadModeList != null && uploadModeList.size() > 0) {
                        //图片地址已成功加入
                        for (i = 0; i < uploadModeList.size(); i++) {
                            bigImagelist.add(uploadModeList.get(i).getFilepath());
                            smallImagelist.add(uploadModeList.get(i).getSmallIcon());
                        }
                        serverImages = new ZntMyServerImageModel();
                        serverImages.setBigImgList(bigImagelist);
                        serverImages.setSmallImgList(smallImagelist);

                        // The worker touches no views and only sends handler messages, so
                        // everything after this runs on the main thread.
                        uiHandler.sendEmptyMessage(200);
                    } else {
                        uiHandler.sendEmptyMessage(404);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(404);
                }
            }
        });
        // The task is queued rather than run at once, and onDestroy removes it from the same pool.
        ThreadPools.getTaskPool().addTask(uploadTask);
    }

    public void dismissProgress() {//关闭等待框
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * EventBus 事件接收处理
     */
    public void onEventMainThread(MsgEvent event) {
        // Type 3 is the image delete. The entry given by event.mid is removed from the shared
        // list, and the grid is redrawn.
        if (event.type == 3) {
            //删除图片
            imagePaths.remove(event.mid);
            imageAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 选择图片返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The camera result is read from the fixed temp file AppKeys.tempImagePath, not from
            // the returned intent, so data may be null here.
            if (requestCode == DeviceUtil.REQUEST_CAMERA) {
                try {
                    File temp = new File(AppKeys.tempImagePath);
                    Uri tempUri = Uri.fromFile(temp);

                    String path = cutImage(tempUri);
                    // A failed crop returns an empty string and is skipped, so the photo is
                    // dropped without a message.
                    if (!TextUtils.isEmpty(path)) {
                        imagePaths.add(path);
                    }
                    imageAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 100 && data != null) {
                // Each returned path is cropped on the UI thread in order, and paths that fail to
                // crop are left out. The grid is redrawn once after the loop.
                List<String> images = data.getStringArrayListExtra("imageList");
                for (int i = 0; i < images.size(); i++) {
                    File file = new File(images.get(i));
                    Uri tempUri = Uri.fromFile(file);

                    String path = cutImage(tempUri);
                    if (!TextUtils.isEmpty(path)) {
                        imagePaths.add(path);
                    }
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
        // Runs for every result, including cancelled ones and unknown request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the face panel is open, back only closes it, and a second back finishes the
        // screen.
        if (faceInputContainer.getVisibility() == View.VISIBLE) {
            faceInputBox.resetInputState();
            faceInputContainer.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed here with true, so it follows the same two-step close as
        // onBackPressed. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (faceInputContainer.getVisibility() == View.VISIBLE) {
                faceInputBox.resetInputState();
                faceInputContainer.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The task is null unless an upload was started, so the check skips screens that never
        // published with images.
        if (uploadTask != null) {
            ThreadPools.getTaskPool().removeTask(uploadTask);
        }
        super.onDestroy();
    }
}
