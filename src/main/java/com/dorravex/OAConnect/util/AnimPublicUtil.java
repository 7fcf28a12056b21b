/*
 * Slides a view in from the bottom or out toward it, pairing each animation with a visibility
 * change; a null view is ignored.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorravex.OAConnect.R;

public class AnimPublicUtil {
    /**
     * 显示底部信息view隐藏动画
     */
    public static void hiddenAnimation(Context context, final View view) {
        if (view != null) {
            // The hide path sets GONE before starting the push-out animation, while the show path
            // sets VISIBLE before starting the push-in animation.
            view.setVisibility(View.GONE);
            Animation mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.public_anim_push_bottom_out);
            view.startAnimation(mHiddenAction);
        }
    }

    /**
     * 显示底部信息view动画
     */
    public static void showAnimation(Context context, View view) {
        if (view != null) {
            Animation showAction = AnimationUtils.loadAnimation(context, R.anim.public_anim_push_bottom_in);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(showAction);
        }
    }

}
