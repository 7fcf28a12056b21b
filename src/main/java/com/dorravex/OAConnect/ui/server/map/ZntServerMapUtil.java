/*
 * Static helpers for the service map: deciding whether a point's bubble shows its info, and a zoom
 * threshold.
 */
package com.dorravex.OAConnect.ui.server.map;

import com.dorravex.OAConnect.model.server.function.ZntServerFunctionMapPoint;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.ArrayList;

public class ZntServerMapUtil {

    public static boolean isShowInfo(ZntServerFunctionMapPoint model) {
        boolean isShow = true;
        //显示气泡
        if (model.getInfoPostion().size() > 0 && model.getSize() > 8) {
            int index = model.getIndex();
            isShow = containsIndex(model.getInfoPostion(), index);
        }
        return isShow;
    }


    //判断zoom级别
    public static boolean isZoomMin(float zoom) {
        MyLogUtil.i("ZntServerMapUtil-isZoomMin--zoom=" + zoom);
        // Zoom strictly below 9 counts as minimal, so 9.0 returns false.
        return zoom < 9;
    }

    public static boolean containsIndex(ArrayList<Integer> numberList, int postion) {
        for (Integer number : numberList) {
            if (number == postion) {
                return true;
            }
        }
        return false;
    }

}
