package com.dorravex.OAConnect.thirdparty.face;

/**
 * 百度人脸识别授权. The face SDK checks a licence issued for this app's package: LICENSE_ID names it
 * and LICENSE_FILE_NAME is the licence file the SDK reads from assets. No licence is held here
 * (the id is empty and no licence file ships), so the SDK's check refuses and detection never
 * starts.
 */
public class FaceLicense {
    public static final String LICENSE_ID = "";
    public static final String LICENSE_FILE_NAME = "idl-license.face-android";
}
