/*
 * Helpers for login and profile-completion prompts and for a JSON list of circle_info kept in
 * shared preferences under "notJoinedcircles". The two dialog helpers start LoginActivity or
 * UserPerfectInfoActivity from the choice callback. needCompleteInfo decides from the stored
 * LoginConfig whether the profile is incomplete. handleAllCircleCache reads the list, edits it and
 * writes it back.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.circle.circle_info;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.me.UserPerfectInfoActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CircleUtil {

    public static void toLogin(final Context mContext) {
        DialogHelper.showChoice(mContext, R.string.login_dialog_warning_content, R.string.login_dialog_right_button_text,
                R.string.login_dialog_left_button_text, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                });
    }

    public static boolean needCompleteInfo() {
        LoginConfig logincofig = LoginConfigStore.load();
        String userImagePath = logincofig.getUserLogoPath();
        String userNickname = logincofig.getNickname();
        String userCellphoneNum = logincofig.getLoginUserInfo().getmobilePhone();
        String userAreaId = logincofig.getLoginUserInfo().getAreaId();
        String userAreaName = logincofig.getLoginUserInfo().getAreaName();
        // && binds tighter than ||, so the second term means a non-empty path that
        // RegexURLUtil.IsHttp rejects. The result is true if any check fails: empty or non-http
        // logo, empty or default nickname (judged against the phone number), area id "0", or empty
        // area name.
        return TextUtils.isEmpty(userImagePath) ||
                !TextUtils.isEmpty(userImagePath) && !RegexURLUtil.IsHttp(userImagePath) ||
                TextUtils.isEmpty(userNickname) || RegexUtil.isDefaultNickName(userNickname, userCellphoneNum)
                || "0".equals(userAreaId) ||
                TextUtils.isEmpty(userAreaName);
    }

    public static void showCompleteInfoDialog(final Context context, int content) {
        DialogHelper.showChoice(context, content, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent(context, UserPerfectInfoActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Adding inserts the circle only if it is absent, and removing drops it only if present; both
     * rely on circle_info's equals.
     */
    public static void handleAllCircleCache(boolean isAdd, circle_info info) {
        try {
            Gson gson = new Gson();
            String arrayStr = ShareUtilMain.getString("notJoinedcircles", "");
            if (!TextUtils.isEmpty(arrayStr)) {
                List<circle_info> circleInfoList = gson.fromJson(arrayStr, new TypeToken<List<circle_info>>() {
                }.getType());
                // Guards against the JSON parsing to null, so the edit below always works on a
                // list.
                if (circleInfoList == null) {
                    circleInfoList = new ArrayList<>();
                }
                if (isAdd) {
                    if (!circleInfoList.contains(info)) {
                        // New entries go to index 0, so the most recently added circle comes
                        // first.
                        circleInfoList.add(0, info);
                    }
                } else {
                    if (circleInfoList.contains(info)) {
                        circleInfoList.remove(info);
                    }
                }

                String newStr = gson.toJson(circleInfoList);
                ShareUtilMain.setString("notJoinedcircles", newStr);
            } else if (isAdd) {
                List<circle_info> circleInfoList = new ArrayList<>();
                circleInfoList.add(info);
                String newStr = gson.toJson(circleInfoList);
                ShareUtilMain.setString("notJoinedcircles", newStr);
            }
        } catch (Exception e) {
            // Any failure, such as malformed stored JSON, is only printed; the stored value stays
            // as it was, because it is written only after a successful edit.
            e.printStackTrace();
        }
    }

}
