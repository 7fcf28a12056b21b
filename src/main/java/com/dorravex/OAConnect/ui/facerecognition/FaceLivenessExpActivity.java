/*
 * Ends the liveness capture screen by turning the detector's completion callback into an activity
 * result. The inherited completion handler runs first. Then only a completed OK status or one of
 * three timeout statuses closes the screen through finishWithResult, which packs a success flag, a
 * message and, on success, the captured face image under result code 3004.
 */
package com.dorravex.OAConnect.ui.facerecognition;

import android.content.Intent;
import android.util.Log;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.dorravex.OAConnect.R;

import java.util.HashMap;

/**
 * 活体检测完成后回传采集结果
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
            HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        Log.i(TAG, "--onLivenessCompletion--message:" + message + "---status:" + status + "---mIsCompletion:" + mIsCompletion);

        // OK alone is not enough: mIsCompletion must also be set, and a missing faceImage still
        // counts as failure. Any other status leaves the screen open.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            if (null == faceImage) {
                finishWithResult(false, getString(R.string.collect_failure));
            } else {
                finishWithResult(true, getString(R.string.collect_success));
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout
                || status == FaceStatusEnum.Error_LivenessTimeout
                || status == FaceStatusEnum.Error_Timeout) {
            finishWithResult(false, getString(R.string.collect_failure));
        }
    }

    private void finishWithResult(boolean faceResult, String faceMessage) {
        Intent intent = new Intent();
        intent.putExtra("faceResult", faceResult);
        intent.putExtra("faceMessage", faceMessage);
        if (faceResult) {
            intent.putExtra("faceImage", faceImage);
        }
        setResult(3004, intent);
        finish();
    }
}
