/*
 * Runs a screen for posting a service request. The user enters a contact name and phone, picks a
 * zone, an address and service projects in child activities, writes a description with an emoji
 * input box, and attaches images. onCreate builds the views, wires the listeners, then creates the
 * image adapter and message handler and fills the contact fields from the saved login config. On
 * submit the inputs are checked in order; with images attached, uploadImages runs first and
 * handler message 200 then calls submitService, otherwise submitService runs at once with the
 * serviceId kept in the "sp_ad" preferences. networkCallBack handles request 1: it stores the
 * returned sid, posts an AppraiseMsgEvent and closes the screen.
 */
package com.dorravex.OAConnect.ui.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.image.PostImageAdapter;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.eventbus.domain.AppraiseMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.area.ChooseAddressActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.ui.image.ShowChooseImageActivity;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.FaceInputBoxView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the state used here (prefs, imagePaths, handler, dialog, address, keyboardState, the
 * edit fields) is inherited from BaseServiceActivity; this class declares only the rows, grid and
 * button it wires itself.
 */
public class IssueServiceActivity extends BaseServiceActivity implements View.OnClickListener {

    /**
     * Clickable rows that each open a picker activity; their results are shown in areaText,
     * addressText and serviceListLayout.
     */
    private LinearLayout zoneLayout;
    private LinearLayout positionLayout;
    private LinearLayout projectLayout;
    /**
     * Grid of attached images; a tap on an image opens a preview, and a tap past the last image
     * starts the add-picture flow.
     */
    private ScrollView_GridView pictureGrid;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_issue);
        initTitleBarBtn(getString(R.string.issue_service_title), "");
        // Order matters: initViews creates faceLayout and categoryAdapter, which setupListeners
        // uses. initData fills fields that must already be found.
        initViews();
        setupListeners();
        initData();
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    private void initViews() {
        keyboardLayout = (KeyboardListenLayout) findViewById(R.id.rl_issue_service_content_layout);
        scrollView = (ScrollView) findViewById(R.id.sv_issue_service_content);
        contactEdit = (EditText) findViewById(R.id.et_issue_service_person);
        phoneEdit = (EditText) findViewById(R.id.et_issue_service_cellphone);
        zoneLayout = (LinearLayout) findViewById(R.id.ll_issue_service_zone);
        areaText = (TextView) findViewById(R.id.tv_issue_service_zone);
        positionLayout = (LinearLayout) findViewById(R.id.ll_issue_service_position);
        addressText = (TextView) findViewById(R.id.tv_issue_service_position);
        projectLayout = (LinearLayout) findViewById(R.id.ll_issue_service_project);
        serviceListLayout = (LinearLayout) findViewById(R.id.ll_issue_service_project_items);
        descEdit = (EditText) findViewById(R.id.et_issue_service_description);
        pictureGrid = (ScrollView_GridView) findViewById(R.id.gv_issue_service_picture);
        toolbarLayout = (LinearLayout) findViewById(R.id.ll_issue_service_bottom_btn);
        submitButton = (Button) findViewById(R.id.bt_issue_service_submit);
        facePanel = findViewById(R.id.view_issue_service_bottom);
        extraLayout = (LinearLayout) findViewById(R.id.ll_bottom_input_box);

        // The emoji box is bound to descEdit, so picked faces go into the description; its view is
        // added to the bottom input area, and faceLayout is kept so taps elsewhere can test
        // whether the board is open.
        faceInputBox = new FaceInputBoxView(this);
        faceInputBox.setEditText(descEdit);
        extraLayout.addView(faceInputBox.getView());
        faceLayout = faceInputBox.getFaceLayout();
        // categoryAdapter offers the camera-or-photo choice; its item listener is attached in
        // setupListeners, so it must exist before that call.
        categoryAdapter = new OptionDialogHelper(this);
    }


    @Override
    public void setupListeners() {
        // The base class's listener setup runs first, before this screen adds its own click
        // handlers.
        super.setupListeners();
        zoneLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        projectLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Visibility 0 is View.VISIBLE: if the emoji board is open, the tap closes it and
                // restores the toolbar instead of dealing with the keyboard; onClick opens with
                // the same block.
                if (faceLayout.getVisibility() == 0) {
                    faceInputBox.closeFaceBoard();
                    faceLayout.setVisibility(View.GONE);
                    facePanel.setVisibility(View.GONE);
                    toolbarLayout.setVisibility(View.VISIBLE);
                } else {
                    // The keyboard is hidden only when keyboardState is -3 and currentEditText is set.
                    if (keyboardState == -3) {
                        isEditing = false;
                        if (currentEditText != null) {
                            hideCurrentEditTextKeyboard();
                        }
                    }
                }
                // Example: with 3 images attached, positions 0 to 2 open the preview at that index
                // and position 3 is past the list, so it starts the add-picture flow; with no
                // images, any tap starts that flow.
                if (imagePaths != null && imagePaths.size() > 0) {
                    if (position < imagePaths.size()) {
                        Intent in = new Intent(IssueServiceActivity.this, ShowChooseImageActivity.class);
                        in.putExtra("position", position);
                        // This raw cast holds only because initData creates imagePaths as an
                        // ArrayList.
                        in.putStringArrayListExtra("imageList", (ArrayList) imagePaths);
                        startActivity(in);
                    } else {
                        // The chooser opens only after camera and storage permissions are granted;
                        // a denial just shows a long toast.
                        PermissionRequests.requestCameraStorage(IssueServiceActivity.this, new PermissionCallback() {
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
                } else {
                    PermissionRequests.requestCameraStorage(IssueServiceActivity.this, new PermissionCallback() {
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
                // After every grid tap, a 200 ms delay scrolls the form back to the top and hides
                // the bottom panel, once the board or keyboard has begun to close.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                        facePanel.setVisibility(View.GONE);
                    }
                }, 200L);
            }
        });

        categoryAdapter.setItemClickListener(new OptionDialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                // Only the option with value -1 is handled; the cast unboxes obj, so the helper
                // must pass an Integer here.
                if ((int) obj == -1) {
                    Intent in = new Intent(IssueServiceActivity.this, ChooseImageActivity.class);
                    // The current image count goes to the picker, so it can take into account the
                    // images already attached.
                    in.putExtra("imageSize", imagePaths.size());
                    startActivityForResult(in, 100);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (faceLayout.getVisibility() == 0) {
            faceInputBox.closeFaceBoard();
            faceLayout.setVisibility(View.GONE);
            facePanel.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            if (keyboardState == -3) {
                isEditing = false;
                if (currentEditText != null) {
                    hideCurrentEditTextKeyboard();
                }
            }
        }
        // Request codes used here: 1 for the zone, 100 for the address and 2 for the projects;
        // results come back through onActivityResult, which in this class only defers to the
        // superclass.
        switch (v.getId()) {
            case R.id.ll_issue_service_zone://选择服务区域
                Intent zoneIntent = new Intent(this, AreaChoiceProvinceActivity.class);
                zoneIntent.putExtra("source", "IssueServiceActivity");
                startActivityForResult(zoneIntent, 1);
                break;
            case R.id.ll_issue_service_position://选择详细地址
                Intent intent = new Intent(this, ChooseAddressActivity.class);
                // The current address and coordinates are passed along, so the picker receives the
                // previous choice.
                intent.putExtra("address", address);
                intent.putExtra("lng", longitude);
                intent.putExtra("lat", latitude);
                intent.putExtra("source", "IssueServiceActivity");
                startActivityForResult(intent, 100);
                break;
            case R.id.ll_issue_service_project://选择维修项目
                Intent setServiceProjectIntent = new Intent(this, SetServiceProjectActivity.class);
                // serviceItems is cast to Serializable to ride in the intent, so it must be a
                // serializable collection at runtime.
                setServiceProjectIntent.putExtra("SELECT_SERVICE_PROJECT", (Serializable) serviceItems);
                startActivityForResult(setServiceProjectIntent, 2);
                break;
            // The checks run in a fixed order, and the first failure shows a short toast and
            // returns; that return also skips the delayed scroll at the end of this method.
            case R.id.bt_issue_service_submit:
                String personName = contactEdit.getText().toString().trim();
                if (TextUtils.isEmpty(personName)) {
                    ToastUtil.showToastShort(getString(R.string.service_person_empty_warning));
                    return;
                }
                // Length limits depend on script. For example, a name of two Latin letters fails
                // the 4 to 6 rule, while a two-character Chinese name passes the 2 to 8 rule.
                if (!RegexUtil.isContainChinese(personName)) {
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
                String cellphoneNum = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(cellphoneNum)) {
                    ToastUtil.showToastShort(getString(R.string.service_cellphone_empty_warning));
                    return;
                }
                // The phone format is judged entirely by RegexUtil.isMobileNumber; an empty value
                // is caught just above with its own message.
                if (!RegexUtil.isMobileNumber(cellphoneNum)) {
                    ToastUtil.showToastShort(getString(R.string.service_cellphone_format_warning));
                    return;
                }
                // Zone and address are read from the display TextViews, so they count as set once
                // a picker result has filled them.
                String zone = areaText.getText().toString().trim();
                if (TextUtils.isEmpty(zone)) {
                    ToastUtil.showToastShort(getString(R.string.service_zone_empty_warning));
                    return;
                }
                String position = addressText.getText().toString().trim();
                if (TextUtils.isEmpty(position)) {
                    ToastUtil.showToastShort(getString(R.string.service_position_empty_warning));
                    return;
                }
                // Selected projects are checked by counting the rows shown in projectItemsLayout,
                // not by inspecting serviceItems.
                if (serviceListLayout.getChildCount() == 0) {
                    ToastUtil.showToastShort(getString(R.string.service_project_empty_warning));
                    return;
                }

                // With images attached, a progress dialog that can't be cancelled stays up while
                // uploadImages runs; submission continues from handler message 200, and break
                // skips the direct submit below.
                if (imagePaths.size() > 0) {
                    dialog = DialogHelper.showMessage(mContext, R.string.service_project_submit_progress_warning);
                    dialog.setCancelable(false);
                    uploadImages();
                    break;
                }

                // Without images, the request is sent at once with the stored serviceId, or an
                // empty string if none has been saved.
                String sid = prefs.getString("serviceId", "");
                submitService(sid);
                break;
        }
        // Reached only after a break, never after a failed check, so the form scrolls to the top
        // 200 ms after a picker launch or a started submit.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                facePanel.setVisibility(View.GONE);
            }
        }, 200L);
    }

    private void initData() {
        // Holds serviceId: it is read before each submit and written when the server returns a
        // sid.
        prefs = getSharedPreferences("sp_ad", Context.MODE_PRIVATE);
        imagePaths = new ArrayList<>();
        // The grid adapter is built on imagePaths, and onEventMainThread later refreshes it after
        // removing an entry.
        imageAdapter = new PostImageAdapter(IssueServiceActivity.this, imagePaths, false);
        pictureGrid.setAdapter(imageAdapter);
        // Upload results arrive here: 200 continues with submitService, and 404 closes the
        // progress dialog and shows a failure toast; any other what value is ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 200:
                        String sid = prefs.getString("serviceId", "");
                        submitService(sid);
                        break;
                    case 404:
                        dismissDialog();
                        ToastUtil.showToastLong(getString(R.string.service_project_submit_fail_warning));
                        break;
                }
            }
        };

        // The contact fields start out with the saved nickname and mobile number, with the cursor
        // placed at the end of each.
        LoginConfig loginConfig = LoginConfigStore.load();
        contactEdit.setText(loginConfig.getNickname());
        contactEdit.setSelection(loginConfig.getNickname().length());
        phoneEdit.setText(loginConfig.getLoginUserInfo().getmobilePhone());
        phoneEdit.setSelection(loginConfig.getLoginUserInfo().getmobilePhone().length());
    }


    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Only request code 1 is handled, and the progress dialog is closed before the response
        // code is even checked.
        if (message.requestCode == 1) {
            dismissDialog();
            if (message.response.code == 0) {
                String jsonStr = message.response.attrs.toString();
                // Code 0 is success, but the screen closes only if the attrs text contains "sid";
                // otherwise nothing more happens and the form stays open.
                if (jsonStr.contains("sid")) {
                    try {
                        JSONObject jObject = new JSONObject(jsonStr);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The stored sid becomes the serviceId passed to submitService on the next
                        // submit.
                        editor.putString("serviceId", jObject.getString("sid"));
                        editor.commit();
                        EventBus.getDefault().post(new AppraiseMsgEvent(jObject.getString("sid"), "", new Date(), 5, AppraiseMsgEvent.AppraiseType.Service));
                        // The screen finishes only after the sid is saved and the event is posted.
                        finish();
                    } catch (JSONException e) {
                        // A parse failure is only logged, so the dialog is gone but the screen
                        // stays open.
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtil.showToastLong(message.response.msg);
            }
        }
    }

    public void onEventMainThread(MsgEvent event) {
        // Type 3 events remove the entry named by event.mid from imagePaths, then the grid adapter
        // is told to redraw.
        if (event.type == 3) {
            imagePaths.remove(event.mid);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the zone, address, project and image pickers all reach this override, which
        // only passes them on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
