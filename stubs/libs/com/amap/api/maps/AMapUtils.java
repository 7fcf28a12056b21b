// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.AMapUtils: the hand-off to the AMap app for navigation (refused with AMapException when that app is not
// installed, as on a device without it).
package com.amap.api.maps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.NaviPara;

public class AMapUtils {
    static final String AMAP_PACKAGE = "com.autonavi.minimap";

    public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                + context.getPackageName() + "&lat=" + para.getTargetPoint().latitude + "&lon="
                + para.getTargetPoint().longitude + "&dev=0&style=" + para.getNaviStyle()));
        intent.setPackage(AMAP_PACKAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new AMapException(AMapException.AMAP_NOT_SUPPORT);
        }
        context.startActivity(intent);
    }

    /** Opens the AMap app's download page in a browser. */
    public static void getLatestAMapApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wap.amap.com/"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
        }
    }
}
