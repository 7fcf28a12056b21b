/*
 * Lets the user pick an industry label path of up to three levels and saves it. onCreate wires the
 * views and puts an IndustryLabelView in the container. It then shows the cached label tree, or,
 * when the cache is empty, posts request 003009 and shows a loading view. The confirm button is
 * enabled only while the view reports a complete path. On confirm, a logged-in user's levels are
 * posted first and saveAndFinish runs only after a success reply, while a guest goes straight to
 * saveAndFinish; handleNetworkMessage dispatches both replies by request code.
 */
package com.dorravex.OAConnect.ui.industry;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.label.NetLabelCache;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseIndustryActivity;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonObject;

/**
 * 选择行业。Labels come from the cached 003009 tree (requested here when the cache is empty). The
 * chosen path is saved locally, and for a logged-in user also on the server (003011), before the
 * screen closes through finishWithLabel.
 */
public class Industry1Activity extends BaseIndustryActivity implements View.OnClickListener {
    /**
     * Request codes come back in ResponseEnvelope.requestCode, so handleNetworkMessage can tell
     * the label load from the save.
     */
    private static final int REQUEST_LABELS = 1;
    private static final int REQUEST_SAVE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(getString(R.string.industry_title), null);
        scrollView = (ScrollView) findViewById(R.id.sv_industry);
        labelContainer = (LinearLayout) findViewById(R.id.ll_industry_labels);
        tipText = (TextView) findViewById(R.id.tv_industry_tip);
        emptyView = (CommonEmptyView) findViewById(R.id.industry_empty_view);
        actionButton = (Button) findViewById(R.id.bt_industry_confirm);
        actionButton.setOnClickListener(this);
        // Tapping the empty view retries the label request, which is how the user recovers after
        // showError.
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestLabels();
            }
        });

        labelView = new IndustryLabelView(mContext);
        // Keeps the confirm button in step with every label tap, so it is enabled exactly when the
        // chosen path ends at a label without children.
        labelView.setOnLabelChangeListener(new IndustryLabelView.OnLabelChangeListener() {
            @Override
            public void onLabelChanged(IndustryLabelView view) {
                actionButton.setEnabled(view.isComplete());
            }
        });
        labelContainer.addView(labelView);

        // userLabel is the locally saved path; here it is used only to preselect labels in
        // showLabels.
        userLabel = UserLabelCache.getUserLabel();
        labelModels = NetLabelCache.getNetLabelModels();
        if (labelModels.isEmpty()) {
            requestLabels();
        } else {
            showLabels();
        }
        requestStoragePermission();
    }

    /**
     * Hides the label list behind the loading view before posting; the reply arrives in
     * handleNetworkMessage, which either swaps the views back or shows the error state.
     */
    private void requestLabels() {
        scrollView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        httpPost(REQUEST_LABELS, null, ResponseParser.buildRequest("003009", 1, null, null));
    }

    private void showLabels() {
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        labelView.setLabels(labelModels, userLabel);
        // Read after setLabels because a preselected saved path can already be complete.
        actionButton.setEnabled(labelView.isComplete());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_industry_confirm) {
            if (!labelView.isComplete()) {
                ToastUtil.showToastShort(R.string.industry_choose_warning);
                return;
            }
            // Guests skip the server save, so their choice is only stored locally.
            if (isLogin()) {
                // Unchosen levels go out as 0; for example, a complete path ending at level 2
                // sends level3 = 0.
                JsonObject attrs = new JsonObject();
                attrs.addProperty("level1", labelView.getLevel(1));
                attrs.addProperty("level2", labelView.getLevel(2));
                attrs.addProperty("level3", labelView.getLevel(3));
                httpPost(REQUEST_SAVE, getString(R.string.progress_commit), ResponseParser.buildRequest("003011", 1, attrs, null));
            } else {
                saveAndFinish();
            }
        }
    }

    /**
     * The local save and close happen only once the choice is final: directly for guests, or after
     * a success reply to 003011.
     */
    private void saveAndFinish() {
        UserLabelCache.saveUserLabelLevels(labelView.getLevel(1), labelView.getLevel(2), labelView.getLevel(3));
        finishWithLabel(labelView.getSelectedModel());
    }

    @Override
    protected void handleNetworkMessage(ResponseEnvelope message) {
        switch (message.requestCode) {
            case REQUEST_LABELS:
                // On a failed or empty reply the cache is left as it was, so labelModels keeps its
                // earlier value and the check below chooses between the error state and the list.
                if (message.response.code == 0 && message.response.domains != null) {
                    NetLabelCache.saveNetLabelJson(message.response.domains);
                    labelModels = NetLabelCache.getNetLabelModels();
                }
                if (labelModels == null || labelModels.isEmpty()) {
                    emptyView.showError();
                } else {
                    showLabels();
                }
                break;
            case REQUEST_SAVE:
                // On failure the screen stays open with the server's message, so the user can
                // confirm again.
                if (message.response.code == 0) {
                    saveAndFinish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }
}
