/*
 * Lets the user post a new supply or demand listing, or edit and delete an existing one, depending
 * on the "from" and "i1" extras. onCreate binds the views, sets them up for the mode, wires the
 * listeners and then builds the image adapter. In edit mode the form and image lists are filled
 * from the SupplyBuyDetailsInfo passed in the intent. Submitting checks the form, uploads any
 * newly picked local images on a pool thread, passes the result back through a main-thread
 * Handler, and then sends one JSON request built from the form and the merged image lists.
 * networkCallBack handles the submit and delete responses by posting EventBus events that carry a
 * SupplyDemandModel, then closes the screen.
 */
package com.dorravex.OAConnect.ui.server;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.image.PostImageAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.bll.UploadManager;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.model.circle.FormFile;
import com.dorravex.OAConnect.model.circle.circle_note_normal_model;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.SupplyDemandEvent;
import com.dorravex.OAConnect.model.map.MapPoiItem;
import com.dorravex.OAConnect.model.server.SupplyDemandModel;
import com.dorravex.OAConnect.model.server.supply.SupplyBuyDetailsInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.ui.image.ShowChooseImageActivity;
import com.dorravex.OAConnect.ui.map.MapPositionMarkActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick method handles the title bar button, the location
 * and area rows, and the edit-mode delete and save buttons, told apart by view id.
 */
public class SupplyDemandActivity extends BaseNetWorkActivity implements View.OnClickListener{

    //新发的供应和求购为0，修改的供应和求购为1
    private int fromType;
    /**
     * Listing kind from the "i1" extra. Per the branches below, 4 is a demand (求购) and 5 is a
     * supply (供应). Layout, validation and request fields all switch on this value.
     */
    private int type;
    /**
     * Derived in setupModeViews: type 4 gives 2 and type 5 gives 1. It is sent as attrs "type" and
     * copied into every SupplyDemandModel posted to EventBus.
     */
    private int postType; //postType是发送网络请求用的
    /**
     * Holds the big and small image URL lists used to build imgList; while it is null the request
     * carries an empty imgList. It is set either by the upload task or, in edit mode with no new
     * images, from bigImageList and smallImageList.
     */
    private circle_note_normal_model postModel;
    private PostImageAdapter imageAdapter;
    /**
     * Data list handed to PostImageAdapter. Every mutation below is followed by
     * notifyDataSetChanged, and grid clicks use its size to tell an existing image from a position
     * past the last one.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private OptionDialogHelper imagePicker;
    private String userPhone;
    /**
     * Also decides whether circleId is added to attrs, and which attrs key the new post id is read
     * from on success.
     */
    private String circleId = "";//圈子,公共圈子id为“”
    /**
     * Cropped local files that still have to be uploaded. Any entry here makes startSubmit upload
     * before posting.
     */
    private List<String> localImagePaths = new ArrayList<>();//本地上传的图片list
    /**
     * lat, lng and address stay empty until a map pick or the edit-mode prefill sets them, and
     * validation rejects an empty lat or lng.
     */
    private String lng = "";
    private String lat = "";
    private String address = "";
    /**
     * Area id sent as detail "area". "0" is shown as 全国 in edit mode, and any other value is
     * resolved to a full name through AreaManager.
     */
    private String areaId = "";
    /**
     * Id of the post being edited or deleted. It is sent as attrs "id" only when fromType is 1,
     * and by deletePost.
     */
    private String postId = "";
    private SupplyBuyDetailsInfo detailInfo;
    private MaterialDialog progressDialog;
    private LinearLayout bottomLayout;//修改的情况下用到
    private View measureView;
    private RelativeLayout addressLayout;
    private RelativeLayout supplyLayout;
    private TextView addressText;
    private EditText contentEdit;
    private TextView supplyText;
    private ScrollView_GridView imageGrid;
    private LinearLayout priceLayout;
    private EditText phoneEdit;
    private EditText productNameEdit;
    private EditText totalEdit;
    private EditText unitPriceEdit;
    private TextView addressLabel;
    private Button deleteButton;
    private Button saveButton;
    private KeyboardListenLayout keyboardLayout;
    /**
     * Server URLs of the post's existing images. They are filled only in edit mode and kept
     * index-aligned with smallImageList, so entry i of each describes the same image.
     */
    private ArrayList<String> bigImageList = new ArrayList<>();
    private ArrayList<String> smallImageList = new ArrayList<>();
    /**
     * Kept so onDestroy can remove a pending upload from the pool.
     */
    private PoolTask uploadTask; //上传图片task

    /**
     * Reads all extras before any view work. bindViews must run before setupModeViews and
     * setListeners, because both use the bound views and imagePicker. setupAdapter runs last, so
     * in edit mode the adapter starts with imageUrls already filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supply_demand_layout);
        // Phone number of the logged-in user, used only to prefill the phone field for new posts.
        userPhone = LoginConfigStore.load().getLoginUserInfo().getmobilePhone();
        Intent intent = getIntent();
        fromType = intent.getIntExtra("from",0);
        type = intent.getIntExtra("i1", 1);
        circleId = intent.getStringExtra("i2");
        postId = intent.getStringExtra("id");
        detailInfo = (SupplyBuyDetailsInfo) intent.getSerializableExtra("model");
        bindViews();
        setupModeViews();
        setListeners();
        setupAdapter();
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    /**
     * Configures hints, labels, visibility and the title bar for the four combinations of fromType
     * 0 or 1 and type 4 or 5. Demands hide the price layout and image grid. Edit mode also fills
     * the form and wires the keyboard listener.
     */
    private void setupModeViews(){
        if (fromType == 0) {//新发的帖子
            String title = "";
            bottomLayout.setVisibility(View.GONE);
            measureView.setVisibility(View.GONE);
            if (type == 4) {//求购
                postType = 2;
                title = getString(R.string.qg_title);
                contentEdit.setHint(getString(R.string.qiugou_content_hiht));
                addressLabel.setText(getString(R.string.qiugou_address));
                supplyText.setHint(getString(R.string.qiugou_address_tips));
                priceLayout.setVisibility(View.GONE);
                imageGrid.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(userPhone))
                    phoneEdit.setText(userPhone);
            } else if (type == 5) {//供应
                postType = 1;
                title = getString(R.string.gy_title);
                contentEdit.setHint(getString(R.string.gongying_content_hiht));
                addressLabel.setText(getString(R.string.gongying_address));
                supplyText.setHint(getString(R.string.gongying_address_tips));
                priceLayout.setVisibility(View.VISIBLE);
                imageGrid.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(userPhone))
                    phoneEdit.setText(userPhone);
            }
            // New posts get a title-bar button labelled 发布, and onClick sends its clicks to
            // validateAndSubmit.
            initTitleBarBtn(title, "发布");
        }else if (fromType == 1) {//修改的帖子
            if (type == 4) {//求购
                postType = 2;
                priceLayout.setVisibility(View.GONE);
                imageGrid.setVisibility(View.GONE);
                addressLabel.setText(getString(R.string.qiugou_address));
                // Edit mode passes null as the button text. The bottom layout with the delete and
                // save buttons is made visible just after.
                initTitleBarBtn(getString(R.string.bj_qg_title), null);
            } else if (type == 5) {//供应
                postType = 1;
                priceLayout.setVisibility(View.VISIBLE);
                imageGrid.setVisibility(View.VISIBLE);
                addressLabel.setText(getString(R.string.gongying_address));
                initTitleBarBtn(getString(R.string.bj_gy_title), null);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            measureView.setVisibility(View.VISIBLE);
            // Copies each detail field into its input. The cursor is placed after the product
            // name, so the full name length is used as the selection index.
            if (detailInfo != null) {
                contentEdit.setText(detailInfo.getDetail().getContent());
                productNameEdit.setText(detailInfo.getDetail().getProductName());
                productNameEdit.setSelection(detailInfo.getDetail().getProductName().length());
                totalEdit.setText(detailInfo.getDetail().getTotal());
                unitPriceEdit.setText(detailInfo.getDetail().getUnitPrice());
                phoneEdit.setText(detailInfo.getDetail().getPhone());
                //地区ID
                if (detailInfo.getDetail().getArea().equals("0")) {
                    areaId = "0";
                    supplyText.setText("全国");
                } else {
                    supplyText.setText(AreaManager.create(mContext).getFullAreaName(detailInfo.getDetail().getArea()));
                    areaId = detailInfo.getDetail().getArea();
                }
                address = detailInfo.getDetail().getAddress();
                addressText.setText(address);
                lat = detailInfo.getDetail().getLat();
                lng = detailInfo.getDetail().getLng();
                //图片
                if (detailInfo.getImgList() != null && detailInfo.getImgList().size() > 0) {
                    for (int i = 0; i < detailInfo.getImgList().size(); i++) {
                        String big = detailInfo.getImgList().get(i).getBig();
                        String small = detailInfo.getImgList().get(i).getSmall();
                        imageUrls.add(big);
                        bigImageList.add(big);
                        smallImageList.add(small);
                    }
                }
            }
            // Only edit mode listens for keyboard state. State -3 hides the bottom buttons at
            // once, and state -2 re-shows them after a 200 ms delay posted on a new Handler.
            keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener(){
                @Override
                public void onKeyboardStateChanged( int state) {
                    if (state == -2) {//延迟显示底部按钮
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomLayout.setVisibility(View.VISIBLE);
                            }
                        },200);

                    }else if(state == -3){//隐藏底部按钮
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void bindViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.supply_bottom);
        measureView = findViewById(R.id.measure_view);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout2);
        supplyLayout = (RelativeLayout) findViewById(R.id.supply_layout);
        addressText = (TextView) findViewById(R.id.address);
        contentEdit = (EditText) findViewById(R.id.cir_content);
        supplyText = (TextView)findViewById(R.id.supply_text);
        imageGrid = (ScrollView_GridView) findViewById(R.id.cir_image);
        priceLayout = (LinearLayout) findViewById(R.id.dj_layout);
        phoneEdit = (EditText) findViewById(R.id.ed_dh);
        productNameEdit = (EditText)findViewById(R.id.ed_mc);
        totalEdit = (EditText)findViewById(R.id.ed_sl);
        unitPriceEdit = (EditText)findViewById(R.id.ed_dj);
        addressLabel = (TextView)findViewById(R.id.text1);
        deleteButton = (Button)findViewById(R.id.button_delete);
        saveButton = (Button)findViewById(R.id.button_save);
        keyboardLayout = (KeyboardListenLayout) findViewById(R.id.key_layout);
        // Created here, and not in setListeners, because setListeners attaches its item listener
        // right away.
        imagePicker = new OptionDialogHelper(mContext);
    }

    private void setListeners() {
        bar_btn.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        supplyLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // A position below imageUrls.size() opens ShowChooseImageActivity at that image with the
        // whole list. A position past the last image, or any click while the list is empty, first
        // asks for camera and storage permission, then shows the camera-or-photo choice, or toasts
        // when permission is denied.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (imageUrls != null && imageUrls.size() > 0) {
                    if(position < imageUrls.size()){
                            Intent in = new Intent(SupplyDemandActivity.this, ShowChooseImageActivity.class);
                            in.putExtra("position", position);
                            in.putStringArrayListExtra("imageList", (ArrayList) imageUrls);
                            startActivity(in);
                    }else {
                        PermissionRequests.requestCameraStorage(SupplyDemandActivity.this, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                imagePicker.showCameraOrPhoto();
                            }

                            @Override
                            public void onDenied(String permission) {
                                ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                            }
                        });

                    }
                }else {
                    PermissionRequests.requestCameraStorage(SupplyDemandActivity.this, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            imagePicker.showCameraOrPhoto();
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                        }
                    });

                }
            }
        });
        // Handles only the album choice (obj -1). It starts ChooseImageActivity with the current
        // image count and request code 100, and the picked paths come back in onActivityResult.
        imagePicker.setItemClickListener(new OptionDialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                if ((int) obj == -1) { // 从相册
                    Intent in = new Intent(SupplyDemandActivity.this,ChooseImageActivity.class);
                    in.putExtra("imageSize", imageUrls.size());
                    startActivityForResult(in, 100);
                }
            }
        });
    }

    /**
     * Passes imageUrls itself, so later additions and removals reach the grid through
     * notifyDataSetChanged.
     */
    private void setupAdapter() {
        imageAdapter = new PostImageAdapter(mContext, imageUrls,false);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard tied to contentEdit before the screen leaves the foreground.
        Utils.hideSoftInputEditText(mContext,contentEdit);
        super.onPause();
    }

    /**
     * Removes event.mid from the displayed and local lists and refreshes the grid. In edit mode it
     * also removes the big and small URLs at event.mid's position in bigImageList, so the two
     * server lists stay aligned. The bounds check skips this when no match is found.
     */
    public void onEventMainThread(MsgEvent event) {
        imageUrls.remove(event.mid);
        localImagePaths.remove(event.mid);
        imageAdapter.notifyDataSetChanged();
        if (fromType == 1){//编辑模式
            int index = bigImageList.indexOf(event.mid);
            if (index >= 0 && index < smallImageList.size()) {
                bigImageList.remove(index);
                smallImageList.remove(index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bar_btn){
            validateAndSubmit();
        }else if(v.getId() == R.id.address_layout2){
            Intent in = new Intent(this,MapPositionMarkActivity.class);
            // Request code 100 is also used for the album picker. onActivityResult tells the two
            // apart by result code: the map result arrives with 50106 or 201, and album images
            // with RESULT_OK.
            startActivityForResult(in, 100);
        }else if(v.getId() == R.id.supply_layout){
            Intent intent = new Intent(this,AreaChoiceProvinceActivity.class);
            intent.putExtra("source", "SupplyDemandActivity");
            // The "source" extra names this screen. The chosen area comes back with result code
            // 10101.
            startActivityForResult(intent, 1);
        }else if(v.getId() == R.id.button_delete){
            DialogHelper.showChoice(mContext, R.string.delete_info_tips,
                    R.string.confirm, R.string.cancel,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Runs only from the confirm button of the choice dialog.
                            deletePost();
                        }
                    });
        }else if(v.getId() == R.id.button_save){
            validateAndSubmit();
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast; startSubmit runs
     * only when every check passes. Trimmed text is used, so a name of " ab " becomes "ab", which
     * has length 2 and passes the minimum, while "a" fails it.
     */
    private void validateAndSubmit() {
        Utils.hideSoftInputEditText(mContext, contentEdit);
        if (type == 5) {
            if (TextUtils.isEmpty(productNameEdit.getText().toString().trim())) {
                ToastUtil.showToastShort("请写下商品名称");
            } else if (!TextUtils.isEmpty(productNameEdit.getText().toString().trim()) && productNameEdit.getText().toString().trim().length() < 2) {
                ToastUtil.showToastShort("商品名称不能少于2个字");
            } else if (TextUtils.isEmpty(totalEdit.getText().toString().trim())) {
                ToastUtil.showToastShort("请写下商品数量");
            } else if (TextUtils.isEmpty(unitPriceEdit.getText().toString().trim())) {
                ToastUtil.showToastShort("请写下商品单价");
            } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtil.showToastShort("请写下联系电话");
            } else if (!RegexUtil.isMobileNumber(phoneEdit.getText().toString().trim())) {
                ToastUtil.showToastShort("手机号码不正确");
            } else if (TextUtils.isEmpty(addressText.getText().toString().trim()) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                ToastUtil.showToastShort("我的位置不能为空");
            } else if (TextUtils.isEmpty(supplyText.getText().toString().trim()) || TextUtils.isEmpty(areaId)) {
                ToastUtil.showToastShort("供货地区不能为空");
            } else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                ToastUtil.showToastShort("详细描述不能为空");
            }else{
                startSubmit();
            }
        } else if (type == 4) {
            if (TextUtils.isEmpty(productNameEdit.getText().toString().trim())) {
                ToastUtil.showToastShort("请写下商品名称");
            } else if (!TextUtils.isEmpty(productNameEdit.getText().toString().trim()) && productNameEdit.getText().toString().trim().length() < 2) {
                ToastUtil.showToastShort("商品名称不能少于2个字");
            } else if (TextUtils.isEmpty(totalEdit.getText().toString().trim())) {
                ToastUtil.showToastShort("请写下商品数量");
            } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                ToastUtil.showToastShort("请写下联系电话");
            } else if (!RegexUtil.isMobileNumber(phoneEdit.getText().toString().trim())) {
                ToastUtil.showToastShort("手机号码不正确");
            } else if (TextUtils.isEmpty(address) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                ToastUtil.showToastShort("我的位置不能为空");
            } else if (TextUtils.isEmpty(supplyText.getText().toString().trim()) || TextUtils.isEmpty(areaId)) {
                ToastUtil.showToastShort("求购地区不能为空");
            } else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                ToastUtil.showToastShort("详细描述不能为空");
            }else{
                startSubmit();
            }
        }
    }

    private void startSubmit() {
        // Disabled here and enabled again by dismissProgress or networkCallBack, so a second tap
        // can't start another submit while one is running.
        bar_btn.setEnabled(false);//防止重复点击
        progressDialog = DialogHelper.showMessage(mContext,R.string.progress_fasong);
        progressDialog.setCancelable(false);
        // With local images, the post is sent only after the upload task reports success through
        // the handler. Otherwise it is sent straight away.
        if (localImagePaths.size() > 0)
            uploadImages();
        else {
            // Edit mode with no new images reuses the existing URL pairs. If either list is empty,
            // postModel is left as it is and imgList may be empty.
            if (fromType == 1 && bigImageList.size() > 0 && smallImageList.size() > 0) {
                postModel = new circle_note_normal_model();
                postModel.setPostImageList(bigImageList);
                postModel.setSmallImageList(smallImageList);
            }
            postSupplyDemand();
        }
    }

    /**
     * Builds the request. attrs holds type, plus circleId when one is set and id when editing.
     * domain holds imgList and detail. Detail always has content, area, lng, lat and address, and
     * productName, total and phone are added for both kinds; only supplies (type 5) add unitPrice.
     */
    private void postSupplyDemand(){
        JsonObject attrs = new JsonObject();
        attrs.addProperty("type", postType);
        if (!TextUtils.isEmpty(circleId))
            attrs.addProperty("circleId",circleId);
        if (fromType == 1)//编辑postId
            attrs.addProperty("id",postId);
        JsonObject domain = new JsonObject();
        JsonArray imageArray = new JsonArray();
        if (postModel != null){
            // Pairs entry i of the big and small lists into one {small, big} object, so both lists
            // must have the same length.
            for (int i = 0; i < postModel.getPostImageList().size(); i++) {
                JsonObject sImg = new JsonObject();
                sImg.addProperty("small", postModel.getSmallImageList().get(i));
                sImg.addProperty("big", postModel.getPostImageList().get(i));
                imageArray.add(sImg);
            }
        }
        domain.add("imgList", imageArray);
        JsonObject detail = new JsonObject();
        detail.addProperty("content", contentEdit.getText().toString().trim());
        detail.addProperty("area", areaId);
        detail.addProperty("lng", lng);
        detail.addProperty("lat", lat);
        detail.addProperty("address", address);
        if (type == 4){//求购
            detail.addProperty("productName", productNameEdit.getText().toString().trim());
            detail.addProperty("total", totalEdit.getText().toString().trim());
            detail.addProperty("phone", phoneEdit.getText().toString().trim());
        }else if(type == 5){//供应
            detail.addProperty("productName", productNameEdit.getText().toString().trim());
            detail.addProperty("total", totalEdit.getText().toString().trim());
            detail.addProperty("phone", phoneEdit.getText().toString().trim());
            detail.addProperty("unitPrice", unitPriceEdit.getText().toString().trim());
        }
        domain.add("detail", detail);
        // Request code 1 routes the response to case 1 of networkCallBack.
        httpPost(1,"",ResponseParser.buildRequest("080001", 1, attrs, domain));
        // Builds the same request a second time just to log it.
        MyLogUtil.i("" + ResponseParser.buildRequest("080001", 1, attrs, domain));
    }

    //发帖先上传图片，完成后，得到图片地址，再发帖
    private void uploadImages() {
        // The task body runs on the pool thread and reports back only through handler messages:
        // 200 on success and 404 on failure.
        uploadTask = new PoolTask();
        uploadTask.setTaskName("PostCircleActivity_uploadImageList");
        uploadTask.setOnRunListener(new PoolTask.OnRunListener(){
            @Override
            public void onRun() {
                File file;
                FormFile[] files = new FormFile[localImagePaths.size()];
                int i = 0;
                for (i = 0; i < localImagePaths.size(); i++) {
                    file = new File(localImagePaths.get(i));
                    // Each local file gets a form name numbered from 1. For example, two paths
                    // give "file1" and "file2", both with type "jpg".
                    files[i] = new FormFile(file,"file"+(i+1),"jpg");
                }
                String strFiles = "";
                UploadManager upManager = new UploadManager(mContext,LoginConfigStore.load());
                try {
                    List<UploadModel> uploadModeList = upManager.uploadFileList(files);
                    ArrayList<String> postImagelists = new ArrayList<>();
                    ArrayList<String> smallImagelists = new ArrayList<>();
                    // Existing server images go first and new uploads are appended after them, so
                    // in edit mode the old images keep their order and positions.
                    if (bigImageList.size() > 0 && smallImageList.size() > 0) {
                        postImagelists.addAll(bigImageList);
                        smallImagelists.addAll(smallImageList);
                    }
                    // strFiles joins each upload as "path;small,". For example, two uploads give
                    // "p1;s1,p2;s2,". This string is put in the message bundle under "Files".
                    if (uploadModeList != null && uploadModeList.size() > 0) {
                        for (i = 0; i < uploadModeList.size(); i++) {
                            strFiles += uploadModeList.get(i).getFilepath();
                            strFiles += ";";
                            strFiles += uploadModeList.get(i).getSmallIcon();
                            strFiles += ",";
                            postImagelists.add(uploadModeList.get(i).getFilepath());
                            smallImagelists.add(uploadModeList.get(i).getSmallIcon());
                        }
                        // postModel is assigned before the message is sent, so postSupplyDemand,
                        // which runs on the main thread after the 200 message, sees the merged
                        // lists.
                        postModel = new circle_note_normal_model();
                        postModel.setContent( contentEdit.getText().toString());
                        postModel.setPostImageList(postImagelists);
                        postModel.setSmallImageList(smallImagelists);
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("Files", strFiles);
                        msg.setData(data);
                        msg.what = 200;
                        handler.sendMessage(msg);
                    }else {
                        // A null or empty upload result is treated the same as an exception:
                        // message 404.
                        handler.sendEmptyMessage(404);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(404);
                }
            }
        });
        // The upload starts only once the task pool runs it; onDestroy removes it if it is still
        // held.
        ThreadPools.getTaskPool().addTask(uploadTask);
    }

    /**
     * Created when the activity is constructed, so its messages are handled on the main thread,
     * where the views and the network call can be used.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200://传图成功
                    Bundle data = msg.getData();
                    String files = data.getString("Files");
                    postSupplyDemand();
                    break;
                case 404://传图失败，提示
                    // On upload failure the dialog is closed and the submit button re-enabled, so
                    // the user can try again.
                    dismissProgress();
                    ToastUtil.showToastShort(getString(R.string.circle_post_upload_img_fail));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The button is re-enabled only when a dialog is actually showing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            bar_btn.setEnabled(true);
        }
    }

    //删除发布信息
    private void deletePost() {
        // Sends only the post id. Request code 2 routes the response to case 2 of networkCallBack.
        JsonObject attrs = new JsonObject();
        attrs.addProperty("id",postId);
        httpPost(2, "正在删除，请稍后...",
                ResponseParser.buildRequest("080003", 1, attrs,null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode first and only then on requestCode, which is why request code 100
        // can serve both the album and the map screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20101) {//拍照
                    try {
                        // The camera result reads the photo from AppKeys.cameraTempPath and crops
                        // it. The cropped path is then shown in the grid and queued for upload.
                        File temp = new File(AppKeys.cameraTempPath);
                        Uri tempUri = Uri.fromFile(temp);
                        String path = cropImageToTemp(tempUri);
                        imageUrls.add(path);
                        imageAdapter.notifyDataSetChanged();
                        //加入本地路径
                        localImagePaths.add(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else if (requestCode == 100) {
                // Each picked path is cropped and added to localImagePaths one by one. The paths
                // are added to imageUrls all at once, followed by a single grid refresh.
                if (data != null) {
                    List<String> images = data.getStringArrayListExtra("imageList");
                    List<String> imageList = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        File file = new File(images.get(i));
                        Uri tempUri = Uri.fromFile(file);
                        String path = cropImageToTemp(tempUri);
                        localImagePaths.add(path);
                        imageList.add(path);
                    }
                    imageUrls.addAll(imageList);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }else if(resultCode == 201){//重新选择位置
            // Result 201 clears the location, so validation will ask for a new pick.
            addressText.setHint(getString(R.string.choose_address_tips2));
            address = "";
            lat = "";
            lng = "";
        }else if(resultCode == 50106){//选择位置
            if(data != null){
                // Result 50106 replaces lat, lng and address with the values the map screen
                // returned.
                lat = data.getStringExtra(MapPoiItem.latName);
                lng = data.getStringExtra(MapPoiItem.lonName);
                address = data.getStringExtra(MapPoiItem.addressName);
                addressText.setText(address);
            }
        }else if(resultCode == 10101){//选择地区
            if(data != null){
                // Result 10101 always takes the returned area id. The visible name changes only
                // when the returned name is non-empty.
                String areaName = data.getStringExtra("areaFullName");
                areaId = data.getStringExtra("areaID");
                if(!TextUtils.isEmpty(areaName))
                    supplyText.setText(areaName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the cropped temp path on success. If the cut reports failure, it returns the source
     * path instead. If resolving the source path throws, it returns "".
     */
    private String cropImageToTemp(Uri uri) {
        String filepath = "";
        try {
            final String srcPath = ImageUtil.getImageAbsolutePath(mContext, uri);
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

    @Override
    public void onDestroy() {
        // Removes an upload that may still be queued, so it does not run after the screen is gone.
        if (uploadTask != null){
            ThreadPools.getTaskPool().removeTask(uploadTask);
        }
        super.onDestroy();
    }

    /**
     * Case 1 handles publish and edit responses, and case 2 handles delete responses. The request
     * codes match the first argument given to httpPost.
     */
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1://发布供求
                if (message.response.code == 0){
                    dismissProgress();
                    String newPostId = "";
                    String dateTime = "";
                    // With no circleId, the new id and the datetime are read from attrs "id" and
                    // "datetime". Inside a circle, the id comes from attrs "postId" and no
                    // datetime is read.
                    if (TextUtils.isEmpty(circleId)) {//发布
                        newPostId = message.response.attrs.get("id").getAsString();
                        dateTime = message.response.attrs.get("datetime").getAsString();
                    } else {//在圈子广场发布供求
                        newPostId = message.response.attrs.get("postId").getAsString();
                    }
                    //刷新供求列表
                    SupplyDemandModel model = new SupplyDemandModel();
                    model.archiveId = LoginConfigStore.load().getArchiveId();
                    model.id = newPostId;
                    // When no datetime was returned, the current epoch milliseconds are used as a
                    // string.
                    if (TextUtils.isEmpty(dateTime)){
                        model.datetime = System.currentTimeMillis() + "";
                    }else{
                        model.datetime = dateTime;
                    }
                    model.type = postType;
                    model.unitPrice = unitPriceEdit.getText().toString().trim();
                    model.area = areaId;
                    model.content = contentEdit.getText().toString().trim();
                    model.available = true;
                    model.isSelf = true;
                    model.title = productNameEdit.getText().toString().trim();
                    model.total = totalEdit.getText().toString().trim();
                    // The first small image becomes the list thumbnail, when there is one.
                    if (postModel !=null && postModel.getSmallImageList().size() > 0)
                        model.image = postModel.getSmallImageList().get(0);
                    // New posts send a CircleNoteMsgEvent with 1 when a circleId is set and 2
                    // otherwise, then a SupplyDemandEvent with 1. Edits send only a
                    // SupplyDemandEvent with 2.
                    if (fromType == 0) {//新发的帖子，刷新圈子或者供求列表
                        if (!TextUtils.isEmpty(circleId)) {//圈子
                            EventBus.getDefault().post(new CircleNoteMsgEvent(newPostId, "", new Date(), 1, null, CircleNoteMsgEvent.CircleNoteSource.CirclePost));
                        } else {//广场
                            EventBus.getDefault().post(new CircleNoteMsgEvent(newPostId, "", new Date(), 2, null, CircleNoteMsgEvent.CircleNoteSource.CirclePost));
                        }
                        //显示信用
                        if(!TextUtils.isEmpty(message.response.msg))
                            ToastUtil.showToastCredit(mContext, message.response.msg);
                        EventBus.getDefault().post(new SupplyDemandEvent("", "", new Date(), 1, model));
                    }else if (fromType == 1){
                        EventBus.getDefault().post(new SupplyDemandEvent("", "", new Date(), 2, model));
                    }
                    finish();
                } else {
                    dismissProgress();
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Runs after both success and failure, so the title button is usable again either
                // way.
                bar_btn.setEnabled(true);
                break;
            case 2://删除帖子
                // A successful delete sends a SupplyDemandEvent with 3 that carries only the post
                // id and postType, then closes the screen. On failure the screen stays open and
                // the server message is shown.
                if(message.response.code == 0){
                    SupplyDemandModel model = new SupplyDemandModel();
                    model.type = postType;
                    model.id = postId;
                    EventBus.getDefault().post(new SupplyDemandEvent(postId, "", null, 3,model));
                    finish();
                }else{
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            default:
                break;
        }
    }
}
