/*
 * Edits or deletes the user's own published service. On creation it reads the id stored under
 * "serviceId" in the "sp_ad" preferences, requests that record with request code 2, and fills the
 * form and picture grid from the parsed reply; each picture is downloaded on its own thread and
 * added to the grid through handler message 500. Saving checks the fields in a fixed order, then
 * calls uploadImages behind a progress dialog when pictures exist, or submits at once; handler
 * message 200 submits with the stored id and 404 reports failure. A successful save (reply code 1)
 * or delete (code 3) posts an AppraiseMsgEvent on EventBus and closes the screen.
 */
package com.dorravex.OAConnect.ui.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.image.PostImageAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.bll.server.ServerInfoParser;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.eventbus.domain.AppraiseMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.server.ZntMyServerImageModel;
import com.dorravex.OAConnect.model.server.ZntMyServerModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.area.ChooseAddressActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.ui.image.ShowChooseImageActivity;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.FaceInputBoxView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description:我的服务界面
 */
public class MyServiceActivity extends BaseServiceActivity implements View.OnClickListener {
    //===============================================控件定义=============================================//
    /**
     * 发布区域布局
     */
    private LinearLayout zoneLayout;

    /**
     * 发布位置布局
     */
    private LinearLayout positionLayout;

    /**
     * 发布项目布局
     */
    private LinearLayout projectLayout;

    /**
     * 图片列表
     */
    private ScrollView_GridView pictureGrid;

    /**
     * 删除按钮
     */
    private Button deleteButton;

    /**
     * 保存修改按钮
     */
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_my);
        initTitleBarBtn(getString(R.string.edit_service_title), "");
        initViews();
        setupListeners();
        // initData comes last because it reads the views found in initViews and assigns imagePaths,
        // which the listeners use.
        initData();
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    /**
     * @Description:初始化控件
     */
    private void initViews() {
        keyboardLayout = (KeyboardListenLayout) findViewById(R.id.rl_my_service_content_layout);
        scrollView = (ScrollView) findViewById(R.id.sv_my_service_content);
        contactEdit = (EditText) findViewById(R.id.et_my_service_person);
        phoneEdit = (EditText) findViewById(R.id.et_my_service_cellphone);
        zoneLayout = (LinearLayout) findViewById(R.id.ll_my_service_zone);
        areaText = (TextView) findViewById(R.id.tv_my_service_zone);
        positionLayout = (LinearLayout) findViewById(R.id.ll_my_service_position);
        addressText = (TextView) findViewById(R.id.tv_my_service_position);
        projectLayout = (LinearLayout) findViewById(R.id.ll_my_service_project);
        serviceListLayout = (LinearLayout) findViewById(R.id.ll_my_service_project_items);
        descEdit = (EditText) findViewById(R.id.et_my_service_description);
        pictureGrid = (ScrollView_GridView) findViewById(R.id.gv_my_service_picture);
        toolbarLayout = (LinearLayout) findViewById(R.id.ll_my_service_bottom_btn);
        deleteButton = (Button) findViewById(R.id.bt_my_service_delete);
        saveButton = (Button) findViewById(R.id.bt_my_service_save_modify);
        facePanel = findViewById(R.id.view_my_service_bottom);
        extraLayout = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        // The face input box is bound to descEdit, its content view goes into extraLayout, and its
        // input panel is kept as faceLayout, whose visibility every click handler checks first.
        faceInputBox = new FaceInputBoxView(this);
        faceInputBox.bindEditText(descEdit);
        extraLayout.addView(faceInputBox.getContentView());
        faceLayout = faceInputBox.getInputBoxView();
        // Despite the field name, this helper is the camera-or-album chooser that the grid's add
        // cell opens after permission is granted.
        categoryAdapter = new OptionDialogHelper(this);
    }

    /**
     * @Description:添加控件的事件监听
     */
    @Override
    public void setupListeners() {
        super.setupListeners();
        zoneLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        projectLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid tap first closes an open face panel and brings back the bottom
                // toolbar; if the panel is shut but keyboardState is -3, it clears isEditing and
                // hides the keyboard of the focused edit text instead.
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    faceInputBox.hideFaceBox();
                    faceLayout.setVisibility(View.GONE);
                    facePanel.setVisibility(View.GONE);
                    toolbarLayout.setVisibility(View.VISIBLE);
                } else if (keyboardState == -3) { // 改Menu显示状态
                    isEditing = false;
                    if (currentEditText != null) {
                        hideCurrentEditTextKeyboard();
                    }
                }
                // A position below imagePaths.size() is an existing picture and opens the preview.
                // A position at or past the size means the add cell, which asks for camera and
                // storage permission first. An empty or null list always takes the permission
                // path.
                if (imagePaths != null && imagePaths.size() > 0) {
                    if (position < imagePaths.size()) {
                        Intent in = new Intent(MyServiceActivity.this,
                                ShowChooseImageActivity.class);
                        in.putExtra("position", position);
                        // The raw cast needs imagePaths to be an ArrayList, which initData creates.
                        in.putStringArrayListExtra("imageList", (ArrayList) imagePaths);
                        startActivity(in);
                    } else {
                        PermissionRequests.requestCameraStorage(MyServiceActivity.this, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // The chooser opens only once the camera and storage permission is
                                // granted; a refusal only shows a long toast.
                                categoryAdapter.showCameraOrPhoto();
                            }

                            @Override
                            public void onDenied(String permission) {
                                ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                            }
                        });
                    }
                } else {
                    // This repeats the add-cell request for the case with no pictures yet, so any
                    // tap on the grid means adding one.
                    PermissionRequests.requestCameraStorage(MyServiceActivity.this, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            categoryAdapter.showCameraOrPhoto();
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                        }
                    });
                }

                // 200 ms after the tap it returns the scroll view to the top and hides the divider
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                        facePanel.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });
        categoryAdapter.setItemClickListener(new OptionDialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                // -1 表示从相册选择
                if (((Integer) obj) == -1) {
                    // The chosen option arrives as an Integer and only -1 is handled here, so
                    // other options do nothing in this listener. The current picture count goes
                    // along as imageSize, and the result returns under request code 100, the same
                    // code the address chooser in onClick uses.
                    Intent in = new Intent(MyServiceActivity.this, ChooseImageActivity.class);
                    in.putExtra("imageSize", imagePaths.size());
                    startActivityForResult(in, 100);
                }
            }
        });
    }

    /**
     * @Description:控件的单击事件回调
     */
    @Override
    public void onClick(View v) {
        // Same first step as a grid tap: dismiss the face panel or the keyboard before acting on
        // the clicked view.
        if (faceLayout.getVisibility() == View.VISIBLE) {
            faceInputBox.hideFaceBox();
            faceLayout.setVisibility(View.GONE);
            facePanel.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.VISIBLE);
        } else if (keyboardState == -3) { // 改Menu显示状态
            isEditing = false;
            if (currentEditText != null) {
                hideCurrentEditTextKeyboard();
            }
        }
        switch (v.getId()) {
            case R.id.ll_my_service_zone://选择发布的区域
                Intent zoneIntent = new Intent(this, AreaChoiceProvinceActivity.class);
                // The "source" extra tells the area picker which screen started it; its result
                // returns under request code 1.
                zoneIntent.putExtra("source", "MyServiceActivity");
                startActivityForResult(zoneIntent, 1);
                break;
            case R.id.ll_my_service_position:
                Intent intent = new Intent(this, ChooseAddressActivity.class);
                // The current address and coordinates are passed so the chooser starts from the
                // saved position; these fields are set in fillForm.
                intent.putExtra("address", address);
                intent.putExtra("lng", longitude);
                intent.putExtra("lat", latitude);
                intent.putExtra("source", "MyServiceActivity");
                startActivityForResult(intent, 100);
                break;
            case R.id.ll_my_service_project:
                Intent setServiceProjectIntent = new Intent(this, SetServiceProjectActivity.class);
                // The current service item list is sent as the SELECT_SERVICE_PROJECT extra, and
                // the project screen answers under request code 2.
                setServiceProjectIntent.putExtra("SELECT_SERVICE_PROJECT", (Serializable) serviceItems);
                startActivityForResult(setServiceProjectIntent, 2);
                break;
            case R.id.bt_my_service_delete://删除
                DialogHelper.showChoice(mContext, R.string.service_delete_dialog_title, R.string.contacts_bt_delete, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //调用删除服务的接口
                        String sid = prefs.getString("serviceId", "");
                        // The id is the one fillForm stored; it is empty if no record was loaded
                        // or after a delete cleared it, and then a failure toast appears instead
                        // of a request.
                        if (!TextUtils.isEmpty(sid)) {
                            deleteService(sid);
                        } else {
                            ToastUtil.showToastLong(getString(R.string.service_project_delete_fail_warning));
                        }
                    }
                });
                break;
            case R.id.bt_my_service_save_modify://保存修改
                DialogHelper.showChoice(mContext, R.string.my_service_modify_dialog_title, R.string.save, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Saving starts only after the user confirms, and saveService may still
                        // stop at its first failed field check.
                        saveService();
                    }
                });

                break;
        }
        // Same as after a grid tap: 200 ms later this scrolls to the top with the divider hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                facePanel.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * @Description:初始化数据
     */
    private void initData() {
        // These preferences hold the current service id, which loading, saving, deleting and
        // handler message 200 all read back.
        prefs = getSharedPreferences("sp_ad", Context.MODE_PRIVATE);
        // The adapter receives this same list, and each change made to it below is followed by
        // notifyDataSetChanged so the grid redraws.
        imagePaths = new ArrayList<String>();
        imageAdapter = new PostImageAdapter(this, imagePaths, false);
        pictureGrid.setAdapter(imageAdapter);
        //UI handler定义
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Because initData runs from onCreate, this Handler belongs to the main looper, so
                // messages posted from the download threads are handled on the UI thread and
                // imagePaths is only changed there.
                switch (msg.what) {
                    case 200:
                        String sid = prefs.getString("serviceId", "");
                        submitService(sid);
                        break;
                    case 404:
                        dismissDialog();
                        ToastUtil.showToastLong(getString(R.string.service_project_modify_fail_warning));
                        break;
                    case 500:
                        // Downloads run in parallel, so paths are appended in the order they
                        // finish, which can differ from the order the server listed the pictures.
                        String path = (String) msg.obj;
                        imagePaths.add(path);
                        imageAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        // When no id has been stored, loadService still sends a request with an empty sid.
        String sid = prefs.getString("serviceId", "");
        //加载服务数据
        loadService(sid);
    }

    /**
     * @Description:加载服务
     */
    public void loadService(String sid) {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("sid", sid);
        // The first httpPost argument is the request code that networkCallBack branches on; 2
        // marks a load.
        httpPost(2, getString(R.string.progress_load),
                ResponseParser.buildRequest("030004", 1,
                        attrs, null));
    }

    /**
     * @Description:删除服务
     */
    public void deleteService(String sid) {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("sid", sid);
        // Request code 3 marks a delete, which networkCallBack handles by clearing the stored id.
        httpPost(3, getString(R.string.progress_shanchu),
                ResponseParser.buildRequest("030003", 1,
                        attrs, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // For request code 1 a reply code of 0 shows the modify-success text, posts an
        // AppraiseMsgEvent with the stored id and type 2, and closes the screen; any other code
        // shows the server's message and leaves the form open.
        if (message.requestCode == 1) {
            // Only this branch dismisses the progress dialog, since loading and deleting do not
            // use the dialog field.
            dismissDialog();
            if (message.response.code == 0) {
                ToastUtil.showToastLong(getString(R.string.service_modify_success_warning));
                EventBus.getDefault().post(new AppraiseMsgEvent(prefs.getString("serviceId", ""),
                        "", new Date(), 2, AppraiseMsgEvent.AppraiseType.Service));
                finish();
            } else {
                ToastUtil.showToastLong(message.response.msg);
            }
        } else if (message.requestCode == 2) {
            if (message.response.code == 0) {
                String jsonAttrs = message.response.attrs.toString();
                String jsonDomains = message.response.domains.toString();
                // The attrs text is checked by substring only: unless both "sid" and "archiveId"
                // appear in it, the reply is dropped without a message and the form stays empty.
                if (!TextUtils.isEmpty(jsonAttrs) && jsonAttrs.contains("sid") && jsonAttrs.contains("archiveId")) {
                    //服务基本信息
                    ZntMyServerModel serverBaseModel = ServerInfoParser.getInstance().parseServerModel(jsonAttrs);
                    //服务详细项目信息
                    ZntMyServerModel serverModel = ServerInfoParser.getInstance().parseServerDetail(jsonDomains);
                    // Base fields come from attrs while pictures and service items come from
                    // domains, so the two parsed models are merged into one before the form is
                    // filled.
                    serverBaseModel.setImgList(serverModel.getImgList());
                    serverBaseModel.setItems(serverModel.getItems());
                    fillForm(serverBaseModel);
                }
            } else {
                ToastUtil.showToastLong(message.response.msg);
            }
        } else if (message.requestCode == 3) {
            if (message.response.code == 0) {
                //清楚此服务的结果值
                prefs.edit().putString("serviceId", "").commit();
                EventBus.getDefault().post(new AppraiseMsgEvent("",
                        "", new Date(), 4, AppraiseMsgEvent.AppraiseType.Service));
                finish();
            } else {
                ToastUtil.showToastLong(message.response.msg);
            }
        }
    }

    /**
     * @Description:根据数据填充UI
     */
    private void fillForm(ZntMyServerModel serverModel) {
        contactEdit.setText(serverModel.getContact());
        contactEdit.setSelection(serverModel.getContact().length());//设置光标位置为最后一个
        phoneEdit.setText(serverModel.getPhoneno());
        phoneEdit.setSelection(serverModel.getPhoneno().length());//设置光标位置为最后一个
        // The stored area id is turned into a readable name for display, while the raw id is kept
        // in areaId below.
        areaText.setText(AreaManager.create(this).getDisplayAreaName(serverModel.getArea()));
        addressText.setText(serverModel.getAddress());
        descEdit.setText(SmileyParser.getInstance().addSmileySpansCricle(serverModel.getDesc()));
        descEdit.setSelection(serverModel.getDesc().length());//设置光标位置为最后一个
        //保存sid
        SharedPreferences.Editor editor = prefs.edit();
        // This stored sid is what the delete, the save and handler message 200 read back later.
        editor.putString("serviceId", serverModel.getSid()).commit();
        // These fields keep the loaded location for the later submission and for the address
        // chooser opened from onClick.
        areaId = serverModel.getArea();
        address = serverModel.getAddress();
        longitude = serverModel.getLongitude();
        latitude = serverModel.getLatitude();
        province = serverModel.getProvince();
        city = serverModel.getCity();
        district = serverModel.getCountry();
        // The list is emptied before new downloads start, so reloading after a type-5 MsgEvent
        // does not show pictures twice.
        this.imagePaths.clear();
        imageAdapter.notifyDataSetChanged();
        //下载图片
        List<ZntMyServerImageModel> imagePaths = serverModel.getImgList();
        if (imagePaths != null && imagePaths.size() > 0) {
            List<String> bigImgList = new ArrayList<>();
            List<String> smallImgList = new ArrayList<>();
            for (ZntMyServerImageModel imgModel : imagePaths) {
                bigImgList.add(imgModel.getBigImage());
                smallImgList.add(imgModel.getSmallImage());
            }
            // Only the big image URLs are downloaded; the local variable above shadows the
            // imagePaths field.
            downloadImages(bigImgList);
        }
        serviceItems = serverModel.getItems();
        showServiceItems();
    }

    /**
     * @Description:下载图片
     */
    private void downloadImages(List<String> bigImgList) {
        // Each URL gets its own thread, and the file name is tempDir plus the URL's last segment
        // with its slash, e.g. ".../pics/a.jpg" is saved as tempDir + "/a.jpg"; the handler is
        // passed along to the download.
        final String localPath = AppKeys.tempDir;
        for (final String urlPath : bigImgList) {
            new Thread() {
                public void run() {
                    //后台本地下载
                    FileUtil.downloadFile(urlPath, localPath + urlPath.substring(urlPath.lastIndexOf("/")), handler);
                }
            }.start();
        }
    }

    /**
     * @Description:保存服务
     */
    private void saveService() {
        //发布人名字
        String personName = contactEdit.getText().toString().trim();
        // Checks run in order (name, phone, area, address, service items), and the first one that
        // fails shows a short toast and stops the save.
        if (TextUtils.isEmpty(personName)) {
            ToastUtil.showToastShort(getString(R.string.service_person_empty_warning));
        } else {
            //判断是不是中文，中文要求2-8个字，英文是4-6个字
            if (!RegexUtil.isContainChinese(personName)) {
                // For example "Lee" has length 3 and no Chinese, so it fails the 4-to-6 rule,
                // while a three-character Chinese name passes the 2-to-8 rule; length is measured
                // on the trimmed text.
                if (personName.length() < 4 || personName.length() > 6) {
                    ToastUtil.showToastShort(getString(R.string.service_person_length_warning));
                    return;
                }
            } else {
                if (personName.length() < 2 || personName.length() > 8) {
                    ToastUtil.showToastShort(getString(R.string.service_person_length_warning));
                    return;
                }
            }
            //发布人联系电话
            String cellphoneNum = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(cellphoneNum)) {
                ToastUtil.showToastShort(getString(R.string.service_cellphone_empty_warning));
            } else if (!RegexUtil.isMobileNumber(cellphoneNum)) {
                ToastUtil.showToastShort(getString(R.string.service_cellphone_format_warning));
            } else {
                //发布区域
                String zone = areaText.getText().toString().trim();
                // Area and address are checked by their displayed text, not by areaId or the
                // stored coordinates.
                if (TextUtils.isEmpty(zone)) {
                    ToastUtil.showToastShort(getString(R.string.service_zone_empty_warning));
                } else {
                    //发布位置
                    String position = addressText.getText().toString().trim();
                    if (TextUtils.isEmpty(position)) {
                        ToastUtil.showToastShort(getString(R.string.service_position_empty_warning));
                    } else {
                        //服务项目
                        if (serviceListLayout.getChildCount() == 0) {
                            ToastUtil.showToastShort(getString(R.string.service_project_empty_warning));
                        } else {
                            //条件都符合了，开开始保存，先上传图片
                            if (imagePaths.size() > 0) {
                                dialog = DialogHelper.showMessage(mContext, R.string.service_project_save_progress_warning);
                                uploadImages();
                            } else {
                                String sid = prefs.getString("serviceId", "");
                                submitService(sid);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 控件的交互事件回调
     *
     * @param event 事件
     */
    public void onEventMainThread(MsgEvent event) {
        // MsgEvent type 5 reloads the service using event.mid as the id, type 3 removes event.mid
        // from imagePaths and redraws the grid, and any other type is ignored.
        if (event.type == 5) {
            //加载最新服务数据
            loadService(event.mid);
        } else if (event.type == 3) {
            //图片
            imagePaths.remove(event.mid);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * activity回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This only hands off to the base class, so results for request codes 1, 2 and 100 are
        // left to it.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
