// Stand-in for the Baidu face liveness SDK class com.baidu.idl.face.platform.FaceSDKManager. The
// real SDK checks a licence issued for the app's package (licence id + licence file in assets);
// this stand-in's licence check always refuses, so no detection ever starts.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

public class FaceSDKManager {
    private static FaceSDKManager instance;

    private FaceConfig faceConfig = new FaceConfig();
    private String licenseError = "人脸识别SDK未初始化";

    public static synchronized FaceSDKManager getInstance() {
        if (instance == null) instance = new FaceSDKManager();
        return instance;
    }

    /** Checks the licence: always refused here. */
    public void initialize(Context context, String licenseId, String licenseFileName) {
        licenseError = "人脸识别授权失败：许可证校验未通过（" + (licenseId == null || licenseId.length() == 0 ? "无许可证" : licenseId) + "）";
        Log.w("FaceSDKManager", licenseError);
    }

    /** Whether the licence was accepted: never, in this stand-in. */
    public boolean isLicenseValid() {
        return false;
    }

    /** Why detection cannot start. */
    public String getLicenseError() {
        return licenseError;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        if (config != null) faceConfig = config;
    }
}
