// Stand-in for the Baidu face liveness SDK activity com.baidu.idl.face.platform.ui.FaceLivenessActivity.
// No camera and no detection: it shows a plain preview area with the liveness actions and, since
// the stand-in FaceSDKManager never accepts the licence, the refusal. No frame is ever checked, so
// onLivenessCompletion is not called by it; Back closes the page without a result.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    public static final String TAG = FaceLivenessActivity.class.getSimpleName();

    /** True once every asked action has passed. */
    protected volatile boolean mIsCompletion = false;
    /** JPEG bytes of the best face image, once there is one. */
    protected byte[] faceImage;
    protected TextView mTipsTopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        StringBuilder actions = new StringBuilder("动作：");
        for (LivenessTypeEnum t : FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList()) {
            actions.append(t.name()).append(' ');
        }
        TextView actionView = new TextView(this);
        actionView.setTextColor(Color.LTGRAY);
        actionView.setText(actions.toString().trim());
        mTipsTopView = new TextView(this);
        mTipsTopView.setTextColor(Color.WHITE);
        mTipsTopView.setTextSize(18);
        mTipsTopView.setGravity(Gravity.CENTER);
        mTipsTopView.setPadding(40, 40, 40, 40);
        root.addView(mTipsTopView);
        root.addView(actionView);
        setContentView(root);

        FaceSDKManager sdk = FaceSDKManager.getInstance();
        if (!sdk.isLicenseValid()) {
            mTipsTopView.setText(sdk.getLicenseError());
            Toast.makeText(this, sdk.getLicenseError(), Toast.LENGTH_LONG).show();
        }
    }

    /** Called when the check ends (the stand-in never gets that far). */
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        if (mTipsTopView != null && message != null) mTipsTopView.setText(message);
    }
}
