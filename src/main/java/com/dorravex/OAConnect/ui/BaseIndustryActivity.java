/*
 * Base for the industry-label screens. It loads the shared industry layout, subscribes to EventBus
 * and closes itself on IndustryEvent type 1000. Subclasses get network results through
 * handleNetworkMessage. After a label is saved, finishWithLabel can add a launcher shortcut from
 * the label's desktop image, opens MainActivity when the screen was started with a "from" extra,
 * broadcasts the refresh events and finishes.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.IndustryEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.industry.LabelModel;
import com.dorravex.OAConnect.model.industry.UserLabelModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.ui.industry.IndustryLabelView;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.LaucherUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.CommonEmptyView;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 行业列表基类
 */
public abstract class BaseIndustryActivity extends BaseNetWorkActivity {
    protected ScrollView scrollView;
    protected LinearLayout labelContainer;
    protected TextView tipText;
    protected CommonEmptyView emptyView;
    protected Button actionButton;

    protected List<LabelModel> labelModels;
    protected IndustryLabelView labelView;
    protected UserLabelModel userLabel;
    /**
     * Written only by the permission callbacks; finishWithLabel creates a shortcut only when it is
     * true.
     */
    protected boolean storagePermissionGranted;
    /**
     * True when the starting intent carried a non-empty "from" extra; finishWithLabel then opens
     * MainActivity before closing.
     */
    protected boolean hasFromExtra;

    @Override
    public boolean isOpenEventBus() {
        // Turns on the EventBus registration in BaseActivity so onEventMainThread receives
        // IndustryEvent.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.industry);
        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            hasFromExtra = true;
        }
    }

    public void onEventMainThread(IndustryEvent event) {
        // postStartupEvents posts type 1000 itself, so saving a label closes every open industry
        // screen, this one included.
        if (event.type == 1000) {
            finish();
        }
    }

    /**
     * 获取存储权限
     */
    protected void requestStoragePermission() {
        // The outcome comes back through BaseActivity.onRequestPermissionsResult, which hands it
        // to PermissionRequests.
        PermissionRequests.requestStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                storagePermissionGranted = true;
                // The label view is told only if it already exists; the flag still records the
                // grant for later.
                if (labelView != null) {
                    labelView.onStoragePermissionGranted();
                }
            }

            @Override
            public void onDenied(String permission) {
                storagePermissionGranted = false;
                ToastUtil.showToastShort(R.string.Permissons_Not_Storage);
            }
        });
    }

    /**
     * 保存行业标签成功后post通知
     */
    protected void postStartupEvents() {
        // Each post goes to the subscribers registered at that moment; the IndustryEvent post
        // closes all registered industry screens.
        de.greenrobot.event.EventBus.getDefault().post(new MsgEvent("lable", "", new Date(), 1));
        de.greenrobot.event.EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent("", "", new Date(), 2));
        de.greenrobot.event.EventBus.getDefault().post(new CircleNoteMsgEvent("", "", new Date(), 1, null, CircleNoteMsgEvent.CircleNoteSource.CircleMyIndustryLabel));
        de.greenrobot.event.EventBus.getDefault().post(new IndustryEvent(1000));
        de.greenrobot.event.EventBus.getDefault().post(new MainActivityEvent(new Date(), 2, MainActivityEvent.MainActivityEventType.ServerIsNullFragment, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Network results are passed straight to the subclass.
        handleNetworkMessage(message);
    }

    protected abstract void handleNetworkMessage(ResponseEnvelope message);

    protected void finishWithLabel(final LabelModel labelModel) {

        // The shortcut is tried only when this is not the industry app, a label was given and
        // storage access was granted.
        if (!IndustryUtil.isIndustryApp()) {
            if (labelModel != null && storagePermissionGranted) {
                try {
                    // The image loads asynchronously, so the try only catches errors raised while
                    // the request is started, not in the callback.
                    GlideUtils.loadImageWithTarget(mContext, labelModel.getDesktopUrl(), new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            onBitmapLoaded((Bitmap) o, glideAnimation);
                        }

                        public void onBitmapLoaded(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The shortcut uses the cached user label rather than labelModel,
                            // which supplies only the image URL; nothing is added when no label is
                            // cached or a shortcut already exists for that product.
                            UserLabelModel label = UserLabelCache.getUserLabel();
                            if (label == null || LaucherUtil.isShortCutExist(mContext, label.getProduct())) {
                                return;
                            }
                            LaucherUtil.addShortCut(loadedImage, mContext, label.getProduct(),
                                    label.getLevel1(), label.getLevel2(), label.getLevel3());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


        // The MainActivity start, the event posts and finish run at once, without waiting for the
        // image.
        if (hasFromExtra) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
        }
        postStartupEvents();
        finish();
    }
}
