/*
 * Builds a grid of service entries from a JSON string and routes taps on them to a web page, a
 * native screen or login. bindData reads the column count and the "data" array and turns each
 * ServiceModel into a FuncBean. It keeps native entries only when their serviceUrl matches an
 * AppKeys.tagList entry, and hands the list to a ServiceGridAdapter. bindData must run before any
 * tap, because it inflates the grid and attaches the listeners. A tap goes through openFunc,
 * sometimes after a prompt to add a home-screen shortcut, and a long tap offers to create one. The
 * selected FuncBean and the login flag sit in fields shared by the listeners, the dialog callbacks
 * and createShortcut.
 */
package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ServiceGridAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.json.ServiceJsonManager;
import com.dorravex.OAConnect.model.FuncBean;
import com.dorravex.OAConnect.model.ServiceModel;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.LauncherSwitchActivity;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.other.B_UltrasoundGuideActivity;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.LaucherUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UMengUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.dorravex.OAConnect.view.dialog.FuncMenuDialog;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemView extends LinearLayout{

    private Context context;
    private LayoutInflater inflater;

    private ScrollGridView gridView;

    /**
     * Entries in grid order; the click listener indexes this list by grid position, so it must
     * stay in the same order as the adapter's rows.
     */
    private List<FuncBean> funcs;
    /**
     * Set by both grid listeners and read later by createShortcut once the icon image has loaded.
     */
    private FuncBean selectedFunc;
    private FuncMenuDialog actionDialog;

    /**
     * Stays 0 until a JSON object with a "col" key is bound, and keeps its earlier value when a
     * later call omits "col".
     */
    private int columns;

    /**
     * Login flag from the last bindData; openFunc uses it to decide whether entries with isforce 1
     * go to LoginActivity.
     */
    private boolean loggedIn;

    public ServiceItemView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ServiceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Inflates a fresh layout and replaces any previous child, so each successful bindData
     * rebuilds the grid view.
     */
    private void initView() {

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.service_item_view, null);
        gridView = (ScrollGridView) layout.findViewById(R.id.mgridview);
        removeAllViews();
        addView(layout);
    }

    /**
     * data must be a JSON object string: parse throws for malformed input and getAsJsonObject
     * throws if the root is not an object. When "data" is missing or yields no services, nothing
     * is rebuilt and the previous grid stays.
     */
    public void bindData(boolean isLogin, String data)
    {
        loggedIn = isLogin;
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(data).getAsJsonObject();
        if(object.has("col"))
        {
            columns = object.get("col").getAsInt();
        }
        if(object.has("data"))
        {
            JsonArray array = object.get("data").getAsJsonArray();
            List<ServiceModel> serviceModels = ServiceJsonManager.getInstance().parseServiceList(array, "3");
            if (serviceModels != null && serviceModels.size() > 0) {
                // initView must come before setItemListeners, because the listeners attach to the
                // gridView that initView creates.
                initView();
                setItemListeners();
                // Reuses the existing list object across rebinds, emptying it first.
                if(funcs!=null)
                {
                    funcs.clear();
                }else{
                    funcs = new ArrayList<FuncBean>();
                }
                for (ServiceModel model:serviceModels)
                {
                    FuncBean funcBean = new FuncBean();
                    funcBean.accountid = model.serviceId;
                    funcBean.title = model.serviceName;
                    funcBean.iconPath = model.serviceIcon;
                    funcBean.serviceUrl = model.serviceUrl;
                    // The description goes into attachMenu, and both shortcut paths later load
                    // attachMenu as the image URL for the shortcut icon.
                    funcBean.attachMenu = model.serviceDesp;
                    funcBean.type = 0;
                    funcBean.isNative = model.isNative;
                    // isforce 1 marks services that need login; openFunc sends logged-out users to
                    // LoginActivity for them.
                    if(model.isLogin) {
                        funcBean.isforce = 1;
                    }else{
                        funcBean.isforce = 0;
                    }
                    // Native entries get type 1 and are kept only when serviceUrl equals an entry
                    // of AppKeys.tagList; web entries get type 0 and are always kept.
                    if(funcBean.isNative)
                    {
                        funcBean.type = 1;
                        for (int i=0;i<AppKeys.tagList.length;i++){
                            if(funcBean.serviceUrl.equals(AppKeys.tagList[i])){
                                funcs.add(funcBean);
                            }
                        }
                    }
                    else {
                        funcBean.type = 0;
                        funcs.add(funcBean);
                    }
                }

                // Example: "col":4 gives 4 columns; a missing or non-positive col gives 5.
                if(columns > 0) {
                    gridView.setNumColumns(columns);
                }else{
                    gridView.setNumColumns(5);
                }
                ServiceGridAdapter adapter = new ServiceGridAdapter(context, funcs, columns);
                gridView.setAdapter(adapter);
            }
        }
    }

    private void setItemListeners()
    {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(funcs!=null) {
                    // The entry is taken from funcs by grid position.
                    selectedFunc = funcs.get(position);
                    if(LaucherUtil.isShortCutExist(context, selectedFunc.title) == false){//快捷方式是否存在

                        // 首次点击时提示添加桌面快捷方式
                        boolean isSend = ShareUtilMain.getBoolean("a12",
                                false);
                        // The "a12" key is the same for every service, so the prompt shows only on
                        // the first tap of any service without a shortcut; later taps open
                        // directly.
                        if (!isSend) {
                            // Both buttons of this dialog end in openFunc, so the tap still opens
                            // the service.
                            showAddShortcutDialog(selectedFunc.title,selectedFunc.attachMenu,selectedFunc);
                            ShareUtilMain.setBoolean("a12", true);
                        } else {
                            openFunc(selectedFunc);
                        }
                    }
                    else
                    {
                        openFunc(selectedFunc);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textview = (TextView) view.findViewById(R.id.textview);
                // The long-click entry comes from the tag on the row's R.id.textview view, not
                // from funcs.
                selectedFunc = (FuncBean) textview.getTag();
                if(!LaucherUtil.isShortCutExist(context, selectedFunc.title)) {
                    // Menu id 1 is the only handled action: it loads attachMenu as a bitmap and
                    // builds the shortcut once the image arrives. With an empty attachMenu nothing
                    // happens.
                    actionDialog = new FuncMenuDialog(context, false, true, true, new FuncMenuDialog.MenuItemClickListener() {
                        @Override
                        public void onItemSelected(int id) {
                            switch (id) {
                                case 1:
                                    if (!TextUtils.isEmpty(selectedFunc.attachMenu)) {
                                        GlideUtils.loadImageWithTarget(context, selectedFunc.attachMenu, new SimpleTarget() {
                                            @Override
                                            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                                onBitmapReady((Bitmap) resource, glideAnimation);
                                            }

                                            public void onBitmapReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                                createShortcut(bitmap);
                                            }
                                        });
                                    }
                                    break;
                            }
                        }
                    });
                    actionDialog.show();
                }else {
                    // When a shortcut with this title already exists, it shows the same success
                    // toast as createShortcut instead of the menu.
                    ToastUtil.showToastShort(String.format(context.getString(R.string.service_send_success), selectedFunc.title));
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Broadcasts an INSTALL_SHORTCUT intent built from selectedFunc, and the launcher that
     * receives it decides whether to add the icon. The toast is shown right after sending, with no
     * confirmation from the launcher.
     */
    private void createShortcut(Bitmap bitmap) {
        // 添加快捷方式，删除快捷方式的action
        Intent addShortcutIntent;
        String title;
        // 获取标题
        title = selectedFunc.title;
        addShortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        addShortcutIntent.putExtra("duplicate", false); // 不允许重复创建

        // 创建快捷方式的Intent
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        // Extra i1 depends on type: web entries (type 0) get 2 and native entries get 6. These
        // extras travel in the shortcut's launch intent to LauncherSwitchActivity.
        if(selectedFunc.type == 0) {
            myIntent.putExtra("i1", 2);
        }else {
            myIntent.putExtra("i1", 6);
        }
        myIntent.putExtra("i2", selectedFunc.accountid);
        myIntent.putExtra("i3", selectedFunc.serviceUrl);
        myIntent.putExtra("i4", selectedFunc.isforce);
        myIntent.setClass(context, LauncherSwitchActivity.class);
        // If LauncherSwitchActivity is already in the task, the activities above it are finished
        // when the shortcut launches it.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 加载快捷方式的icon
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        // 发送广播
        context.sendBroadcast(addShortcutIntent);
        ToastUtil.showToastShort(String.format(context.getString(R.string.service_send_success), title));
    }

    /**
     * 添加桌面快捷方式的弹窗
     */
    private void showAddShortcutDialog(String name,final String url,final FuncBean mFuncBean) {
        // Both buttons save the same System_Config_Model (this name, value "3", enable "false")
        // and then open the service. Only the confirm button also loads url as the icon and
        // creates a shortcut. createShortcut runs after the image arrives, which may be after
        // openFunc has started the service.
        DialogHelper
                .showChoice(
                        context,
                        "将“" + name + "”添加到桌面，一键进入“" + name + "”",
                        R.string.laucher_add,
                        R.string.cancel,
                        new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(
                                    @NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                                // With an empty url no shortcut is made, but the config record is
                                // still saved and the service still opens.
                                if (!TextUtils.isEmpty(url)) {
                                    GlideUtils.loadImageWithTarget(context, url, new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                            onBitmapReady((Bitmap) resource, glideAnimation);
                                        }

                                        public void onBitmapReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                            createShortcut(bitmap);
                                        }
                                    });
                                }
                                System_Config_Model systemConfigModel = new System_Config_Model();

                                systemConfigModel.setSystem_Name(name);
                                systemConfigModel.setSystem_Value("3");
                                systemConfigModel.setSystem_Enable("false");
                                System_ConfigManager.getInstance()
                                        .save_System_Config(systemConfigModel);

                                openFunc(mFuncBean);

                            }

                        }, new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(
                                    @NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                                System_Config_Model systemConfigModel = new System_Config_Model();

                                systemConfigModel.setSystem_Name(name);
                                systemConfigModel.setSystem_Value("3");
                                systemConfigModel.setSystem_Enable("false");
                                System_ConfigManager.getInstance()
                                        .save_System_Config(systemConfigModel);

                                dialog.dismiss();
                                openFunc(mFuncBean);
                            }

                        });
    }

    /**
     * 桌面图标进入方式
     */
    private void openFunc(final FuncBean mFuncBean) {

        // Each open is reported to UMeng with the service title before routing.
        UMengUtil.umengEvent(context, "znt_x_func_click",
                mFuncBean.title);
        MyLogUtil.i("toOther-----isLogin:" + loggedIn + "---mFuncBean" + JsonUtils.object2Json(mFuncBean));
        // Logged in: native entries open B_UltrasoundGuideActivity, whatever their serviceUrl, and
        // web entries open WebViewActivity with the url and "from" 3. Logged out: isforce 1
        // entries go to LoginActivity; all others route as when logged in.
        if (loggedIn) {
            if(mFuncBean.isNative){
                Intent intent = new Intent(context, B_UltrasoundGuideActivity.class);
                context.startActivity(intent);
            }else {
                Intent intentLaucher = new Intent(context, WebViewActivity.class);
                intentLaucher.putExtra("url", mFuncBean.serviceUrl);
                intentLaucher.putExtra("from", 3);
                context.startActivity(intentLaucher);
            }
        }
        else {
            if (mFuncBean.isforce == 1) {
                context.startActivity(new Intent(context,
                        LoginActivity.class));
            }
            else if(mFuncBean.isNative){
                Intent intent = new Intent(context, B_UltrasoundGuideActivity.class);
                context.startActivity(intent);
            }
            else
            {
                Intent intentLaucher = new Intent(context, WebViewActivity.class);
                intentLaucher.putExtra("url", mFuncBean.serviceUrl);
                intentLaucher.putExtra("from", 3);
                context.startActivity(intentLaucher);
            }
        }
    }
}
