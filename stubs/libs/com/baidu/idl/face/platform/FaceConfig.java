// Stand-in for the Baidu face liveness SDK class com.baidu.idl.face.platform.FaceConfig: detection
// thresholds and the liveness actions.
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

public class FaceConfig {
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<LivenessTypeEnum>();
    private boolean livenessRandom;
    private int livenessRandomCount = 3;
    /**
     * These thresholds are stored, but nothing in this stub reads them, so they change nothing; in
     * the Baidu SDK they decide which frames pass the quality checks.
     */
    private float blurnessValue, brightnessValue, notFaceValue, occlusionValue;
    private int cropFaceValue, headPitchValue, headRollValue, headYawValue, minFaceSize;
    private boolean checkFaceQuality = true;
    private int faceDecodeNumberOfThreads = 1;

    public void setLivenessTypeList(List<LivenessTypeEnum> list) { livenessTypeList = new ArrayList<LivenessTypeEnum>(list); }
    public List<LivenessTypeEnum> getLivenessTypeList() { return livenessTypeList; }
    /**
     * In the SDK, random liveness picks livenessRandomCount actions in shuffled order; this stub
     * only keeps the flag, and getLivenessTypeList returns the list exactly as set.
     */
    public void setLivenessRandom(boolean random) { livenessRandom = random; }
    public void setLivenessRandomCount(int count) { livenessRandomCount = count; }
    public int getLivenessRandomCount() { return livenessRandomCount; }
    public void setBlurnessValue(float v) { blurnessValue = v; }
    public void setBrightnessValue(float v) { brightnessValue = v; }
    public void setCropFaceValue(int v) { cropFaceValue = v; }
    public void setHeadPitchValue(int v) { headPitchValue = v; }
    public void setHeadRollValue(int v) { headRollValue = v; }
    public void setHeadYawValue(int v) { headYawValue = v; }
    public void setMinFaceSize(int v) { minFaceSize = v; }
    public void setNotFaceValue(float v) { notFaceValue = v; }
    public void setOcclusionValue(float v) { occlusionValue = v; }
    public void setCheckFaceQuality(boolean v) { checkFaceQuality = v; }
    public void setFaceDecodeNumberOfThreads(int v) { faceDecodeNumberOfThreads = v; }
}
