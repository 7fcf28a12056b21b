/*
 * Shows the service catalogue as type headers, each followed by its items. The user ticks items
 * and enters a price for each, and the ticked items are kept in selectedItems. A list passed in
 * under SELECT_SERVICE_PROJECT becomes the starting selection. The catalogue is requested with the
 * last stored version number, cached by ServiceTypeCache and drawn from that cache. The confirm
 * button checks the selection, shows it in a dialog and returns it under the same extra with
 * result code 102. The button is hidden while the soft keyboard is open.
 */
package com.dorravex.OAConnect.ui.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.server.ServiceTypeCache;
import com.dorravex.OAConnect.manager.bll.VersionNumberStore;
import com.dorravex.OAConnect.model.server.ZntServerTypeItemModel;
import com.dorravex.OAConnect.model.server.ZntServerTypeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.dialog.ServiceProjectDialog;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置业务项
 */
public class SetServiceProjectActivity extends BaseNetWorkActivity implements View.OnClickListener {

    /**
     * Root layout that reports soft keyboard show and hide, used to toggle the confirm button.
     */
    private KeyboardListenLayout keyboardLayout;

    private LinearLayout contentLayout;

    private Button confirmButton;

    /**
     * Shared by the row click listeners, the price watchers and the confirm handler. It is null
     * until the intent supplies a list or rendering finishes, and it is what the dialog shows and
     * the result carries.
     */
    private List<ZntServerTypeItemModel> selectedItems;  //选择的业务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_project_set);

        initTitleBarBtn(getString(R.string.set_service_project_title), "");
        initViews();
        bindListeners();
        loadServiceProjects();
    }

    private void initViews() {
        keyboardLayout = (KeyboardListenLayout) findViewById(R.id.root);
        contentLayout = (LinearLayout) findViewById(R.id.ll_set_service_project_content);
        confirmButton = (Button) findViewById(R.id.bt_set_service_project_confirm);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);

        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int status) {
                //如果隐藏键盘则显示确认请求按钮
                if (status == -2) {
                    // The button reappears 200 ms after the keyboard hides. A new Handler is
                    // created on each hide, bound to the calling thread's looper.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                } else if (status == -3) {
                    //如果键盘展开则隐藏确认请求按钮
                    confirmButton.setVisibility(View.GONE);
                }
            }
        });

    }

    @SuppressWarnings("unchecked")
    private void loadServiceProjects() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves selectedItems null; renderProjectTypes then creates an empty
            // list after drawing, so a first visit shows nothing ticked.
            selectedItems = (List<ZntServerTypeItemModel>) intent.getSerializableExtra("SELECT_SERVICE_PROJECT");
        }

        // Concatenating with an empty string turns the stored version number into the text sent as
        // ver.
        String versionNum = "" + VersionNumberStore.getVersionNumber("GetServerProjectVersion");
        requestProjectList(versionNum);
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    String jsonStr = message.response.domains.toString();
                    // The cache and the stored version are updated only when the domains text
                    // contains service. Otherwise the list below is drawn from whatever the cache
                    // already holds.
                    if (jsonStr.contains("service")) {
                        ServiceTypeCache.getInstance().saveConfig(jsonStr);

                        String json = message.response.attrs.toString();
                        if (json.contains("ver")) {
                            try {
                                JSONObject result = new JSONObject(json);
                                // ver is read as a long. On JSONException the trace is printed and
                                // the old version is kept, so the next request sends the old
                                // version again.
                                long version = result.getLong("ver");
                                VersionNumberStore.setVersionNumber("GetServerProjectVersion", version);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    List<ZntServerTypeModel> serviceProjectList = ServiceTypeCache.getInstance().getServiceList();
                    // Rendering happens only for a non-empty list, and each call appends to
                    // contentLayout without clearing it.
                    if (serviceProjectList != null && serviceProjectList.size() > 0) {
                        renderProjectTypes(serviceProjectList);
                    }
                } else {
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_set_service_project_confirm: //选择确认按钮
                // With a null list the button does nothing; an empty list is rejected with a
                // toast.
                if (selectedItems != null) {
                    if (selectedItems.size() == 0) {
                        ToastUtil.showToastShort(getString(R.string.set_service_project_service_num_warning));
                        return;
                    }
                    for (ZntServerTypeItemModel itemModel : selectedItems) {
                        String price = itemModel.getPrice();
                        boolean invalidPrice;
                        try {
                            // An empty price is allowed; anything Double.valueOf cannot parse, or
                            // anything above 10000, is rejected. For example, 10000 passes,
                            // 10000.5 fails, and 12a fails through NumberFormatException. The
                            // first bad item stops the loop.
                            invalidPrice = !TextUtils.isEmpty(price) && Double.valueOf(price) > 10000;
                        } catch (NumberFormatException e) {
                            invalidPrice = true;
                        }
                        if (invalidPrice) {
                            ToastUtil.showToastLong(getString(R.string.set_service_project_service_price_warning));
                            return;
                        }
                    }

                    //设置业务弹出框
                    ServiceProjectDialog projectDialog = new ServiceProjectDialog(mContext, mContext.getString(R.string.select_service_project_title), selectedItems);
                    // Only the dialog's right button returns the selection, using result code 102
                    // and the same extra key the list arrived under.
                    projectDialog.setRightButton(getString(R.string.queding), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("SELECT_SERVICE_PROJECT", (Serializable) selectedItems);
                                    setResult(102, intent);
                                    finish();
                                }
                            })
                            .setLeftButton(getString(R.string.photo_select_bt_cancel), null)
                            .show();
                    projectDialog.setCancelable(false);
                }
                break;
        }
    }

    /**
     * 请求业务列表
     */
    private void requestProjectList(String versionNum) {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("ver", versionNum);
        this.httpPost(1, "", ResponseParser.buildRequest("030001", 1, dObject, null));
        // Logs the request body, calling buildRequest a second time just for the log.
        MyLogUtil.i("serverType----1:"+ResponseParser.buildRequest("030001", 1, dObject, null));
    }

    /**
     * 渲染业务分类以及分类下业务项
     */
    private void renderProjectTypes(List<ZntServerTypeModel> serviceProjectList) {
        for (final ZntServerTypeModel serviceModel : serviceProjectList) {
            // Each type gets a header view followed by one row per item. Views are inflated
            // without a parent and then appended in catalogue order.
            View serviceTypeView = inflater.inflate(R.layout.view_set_service_project_type, null);
            TextView serviceProjectType = (TextView) serviceTypeView.findViewById(R.id.tv_set_service_project_type);
            serviceProjectType.setText(serviceModel.getTitle());
            contentLayout.addView(serviceTypeView);

            for (final ZntServerTypeItemModel serviceItemModel : serviceModel.getItems()) {
                View serviceItemView = inflater.inflate(R.layout.view_set_service_project_item, null);
                final RelativeLayout serviceProjectItem = (RelativeLayout) serviceItemView.findViewById(R.id.rl_set_service_project_item);
                TextView serviceProjectName = (TextView) serviceItemView.findViewById(R.id.tv_set_service_project_name);
                final ImageView serviceProjectSelector = (ImageView) serviceItemView.findViewById(R.id.iv_set_service_project_selector);
                final LinearLayout serviceProjectItemContent = (LinearLayout) serviceItemView.findViewById(R.id.ll_set_service_project_item_content);
                TextView serviceProjectPriceTitle = (TextView) serviceItemView.findViewById(R.id.tv_set_service_project_price_title);
                final EditText serviceProjectPrice = (EditText) serviceItemView.findViewById(R.id.et_set_service_project_price);
                TextView serviceProjectPriceUnit = (TextView) serviceItemView.findViewById(R.id.tv_set_service_project_price_unit);

                // Both the row and the price field carry the item model as their tag, and the
                // listeners read the model back from the view.
                serviceProjectItem.setTag(serviceItemModel);
                serviceProjectPrice.setTag(serviceItemModel);
                serviceProjectName.setText(serviceItemModel.getTitle());
                serviceProjectPriceTitle.setText(serviceItemModel.getLabel());
                serviceProjectPrice.setHint(getString(R.string.set_service_project_service_price_hint));
                serviceProjectPriceUnit.setText(serviceItemModel.getPriceUnit());

                contentLayout.addView(serviceItemView);

                //如果修改业务，判断该业务是否已经添加，如果添加则显示已经选中
                if (selectedItems != null && selectedItems.size() > 0) {
                    // Preselection depends on how ZntServerTypeItemModel defines equality, since
                    // contains and indexOf locate the earlier entry whose price is copied into the
                    // field. The price watcher is attached only after this, so filling the field
                    // here does not trigger it.
                    if (selectedItems.contains(serviceItemModel)) {
                        serviceProjectSelector.setVisibility(View.VISIBLE);
                        serviceProjectItemContent.setVisibility(View.VISIBLE);
                        serviceProjectPrice.setText(selectedItems.get(selectedItems.indexOf(serviceItemModel)).getPrice());
                    }
                }

                //为业务设置金额需求条目设置监听，主要用于选中删除条目
                serviceProjectItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftKeyboard();
                        ZntServerTypeItemModel serviceItemModel = (ZntServerTypeItemModel) serviceProjectItem.getTag();
                        // The tick icon's visibility is the selection state, and INVISIBLE means
                        // unticked. Ticking copies the field's current text in as the price and
                        // adds the model; unticking hides the price area and removes the model.
                        if (serviceProjectSelector.getVisibility() == View.INVISIBLE) {
                            serviceProjectSelector.setVisibility(View.VISIBLE);
                            serviceProjectItemContent.setVisibility(View.VISIBLE);
                            serviceItemModel.setPrice(serviceProjectPrice.getText().toString());
                            selectedItems.add(serviceItemModel);
                        } else {
                            serviceProjectSelector.setVisibility(View.INVISIBLE);
                            serviceProjectItemContent.setVisibility(View.GONE);
                            selectedItems.remove(serviceItemModel);
                        }
                    }
                });

                //为业务设置金额设置监听，主要用于保存用户输入金额
                serviceProjectPrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit writes the text into the matching entry of selectedItems found
                        // by indexOf, so the confirm check sees the latest typed price.
                        ZntServerTypeItemModel serviceItemModel = (ZntServerTypeItemModel) serviceProjectPrice.getTag();
                        selectedItems.get(selectedItems.indexOf(serviceItemModel)).setPrice(s.toString());
                    }
                });
            }

        }
        // Appends a blank 48 dp view after the last item.
        View serviceProjectBottomView = new View(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(48.0F));
        serviceProjectBottomView.setLayoutParams(params);
        contentLayout.addView(serviceProjectBottomView);

        //第一次进入业务设置，还没选择业务，将其初始化
        if (selectedItems == null) {
            // Created only after the views are built, so the listeners above, which run later on
            // user input, find a list to add to.
            selectedItems = new ArrayList<ZntServerTypeItemModel>();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the soft keyboard after the default back handling.
        Utils.hideSoftInput(mContext);
    }
}
