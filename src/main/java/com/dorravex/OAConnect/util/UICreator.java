/*
 * Builds ready-made rows, dividers, spacers, toggles and a QR-code card for settings and list
 * screens. Most methods inflate a layout through one shared inflater made from the global
 * application context and fill its text views. Row factories also store the title resource id as
 * the view's tag, attach the given click listener and assign one of the shared height
 * LayoutParams. Each LayoutParams object is created once and handed to every view of that size, so
 * it must be treated as read-only. The static fields need GlobalApplication.globalContext to be
 * set before this class is first used.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.image.GlideUtils;

public class UICreator {
    /**
     * Heights are converted from dp to pixels once, at class load, with the density of that
     * moment. Width is MATCH_PARENT for every one of these LinearLayout params.
     */
    public static LayoutParams LL_14 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(GlobalApplication.globalContext, 14));
    public static LayoutParams LL_10 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(GlobalApplication.globalContext, 10));
    public static LayoutParams LL_5 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(GlobalApplication.globalContext, 5));
    public static LayoutParams LL_20 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(GlobalApplication.globalContext, 20));
    public static LayoutParams LL_40 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(GlobalApplication.globalContext, 40));
    public static LayoutParams LL_48 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(GlobalApplication.globalContext, 48));
    public static LayoutParams LL_60 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(GlobalApplication.globalContext, 60)); // 长点的条目
    public static LayoutParams LL_56 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(GlobalApplication.globalContext, 56));// 有小图标的条目
    public static LayoutParams LL_LINE = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(GlobalApplication.globalContext, 1));

    /**
     * Built from the application context, so inflated views use its theme rather than an
     * activity's. The two toggle factories take their own inflater instead.
     */
    private static LayoutInflater inflater = LayoutInflater.from(GlobalApplication.globalContext);

    public static View createInfoText(int resId, String cont) {
        // Inflating with a null parent drops the layout's own root layout attributes. This method
        // sets no LayoutParams either, so the container that adds the view decides its size.
        View view = inflater.inflate(R.layout.common_text_info, null);
        TextView title = (TextView) view.findViewById(R.id.text1);
        title.setText(resId);
        TextView content = (TextView) view.findViewById(R.id.text2);
        content.setText(cont);
        return view;
    }

    /**
     * A 20dp blank gap; the other three spacer factories differ only in height (10, 5 and 14 dp).
     */
    public static View createSpace() {
        View space = new View(GlobalApplication.globalContext);
        space.setLayoutParams(LL_20);
        return space;
    }

    public static View createPigFilterSpace() {
        View space = new View(GlobalApplication.globalContext);
        space.setLayoutParams(LL_10);
        return space;
    }
    public static View createPigFilterSpace2() {
        View space = new View(GlobalApplication.globalContext);
        space.setLayoutParams(LL_5);
        return space;
    }

    public static View createMeSpace() {
        View space = new View(GlobalApplication.globalContext);
        space.setLayoutParams(LL_14);
        return space;
    }

    public static View createLine() {
        // Returned without LayoutParams, so the container's default params apply when it is added.
        View line = inflater.inflate(R.layout.common_setting_line, null);
        return line;
    }

    public static View createLineShort() {
        View line = inflater.inflate(R.layout.common_line_margin, null);
        return line;
    }

    public static View createLineLeftRight() {
        View v = inflater.inflate(R.layout.common_line_left_right, null);
        return v;
    }

    public static View createItem(int resId, OnClickListener mOnClickListener) {
        View view = inflater.inflate(R.layout.common_clickable_text_left, null);
        TextView title = (TextView) view.findViewById(R.id.text1);
        title.setText(resId);
        // Tagging with the string resource id lets one listener shared by several rows tell which
        // row was clicked through getTag().
        view.setTag(resId);
        view.setLayoutParams(LL_48);
        view.setOnClickListener(mOnClickListener);
        return view;
    }

    /**
     * A plain 40dp row with no tag and no listener, for text that is not a resource.
     */
    public static View createItem(String text) {
        View view = inflater.inflate(R.layout.common_clickable_text_left, null);
        TextView title = (TextView) view.findViewById(R.id.text1);
        title.setText(text);
        view.setLayoutParams(LL_40);
        return view;
    }


    public static View createImageTextItem(String text, String picurl) {
        View view = inflater.inflate(R.layout.news_image_and_text_item, null);
        TextView title = (TextView) view.findViewById(R.id.textview);
        title.setText(text);

        ImageView imageview = (ImageView) view.findViewById(R.id.imageview);

        // A null or empty URL sets the image to GONE. Otherwise the image is loaded into the view
        // at 40 x 40 dp.
        if (TextUtils.isEmpty(picurl)) {
            imageview.setVisibility(View.GONE);
        } else {
            imageview.setVisibility(View.VISIBLE);

            GlideUtils.loadImage(picurl, Utils.dip2px(GlobalApplication.globalContext, 40), Utils.dip2px(GlobalApplication.globalContext, 40), imageview);

        }

        // 56dp is the row height used for rows with an icon.
        view.setLayoutParams(LL_56);
        return view;
    }

    /**
     * Same as createItem(int, ...), but inflates common_clickable_text_middle instead.
     */
    public static View createItemMiddle(int resId, OnClickListener mOnClickListener) {
        View view = inflater.inflate(R.layout.common_clickable_text_middle, null);
        TextView title = (TextView) view.findViewById(R.id.text1);
        title.setText(resId);
        view.setTag(resId);
        view.setLayoutParams(LL_48);
        view.setOnClickListener(mOnClickListener);
        return view;
    }

    /**
     * text2 shows content; the tag and listener follow the same rule as createItem.
     */
    public static View createItem2(int resId, String content, OnClickListener mOnClickListener) {
        View view = inflater.inflate(R.layout.common_clickable_text_left_right, null);
        TextView title = (TextView) view.findViewById(R.id.text1);
        title.setText(resId);
        TextView subTitle = (TextView) view.findViewById(R.id.text2);
        subTitle.setText(content);
        view.setTag(resId);
        view.setLayoutParams(LL_48);
        view.setOnClickListener(mOnClickListener);
        return view;
    }

    /**
     * imageId is set on the image view as a drawable resource; the tag is the title id, not the
     * image id.
     */
    public static View createItemImageText(int imageId, int titleId, OnClickListener mOnClickListener) {
        View view = inflater.inflate(R.layout.common_image_and_text, null);
        TextView title = (TextView) view.findViewById(R.id.textview);
        title.setText(titleId);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(imageId);
        view.setTag(titleId);
        view.setLayoutParams(LL_48);
        view.setOnClickListener(mOnClickListener);
        return view;
    }

    /**
     * A header row: title id as tag, 40dp height and no click listener.
     */
    public static View createItemSetTitle(int titleId) {
        View view = inflater.inflate(R.layout.common_set_title, null);
        TextView title = (TextView) view.findViewById(R.id.textview);
        title.setText(titleId);
        view.setTag(titleId);
        view.setLayoutParams(LL_40);
        return view;
    }



    /**
     * Same pattern using the commmon_isalive_item layout, putting content into its app_version
     * text view.
     */
    public static View createItem4(int resId, String content, OnClickListener mOnClickListener) {
        View view;
        view = inflater.inflate(R.layout.commmon_isalive_item, null);
        TextView title = (TextView) view.findViewById(R.id.text08);
        title.setText(resId);
        TextView textViewcontent = (TextView) view.findViewById(R.id.app_version);
        textViewcontent.setText(content);
        view.setTag(resId);
        view.setLayoutParams(LL_48);
        view.setOnClickListener(mOnClickListener);

        return view;
    }


    public static View createItemToggleButton(LayoutInflater inflater, int resId, String content,
                                              OnCheckedChangeListener mSlideListener) {
        // Inflates with the caller's inflater rather than the shared one.
        View view = inflater.inflate(R.layout.commom_togglebutton_item, null);
        TextView title = (TextView) view.findViewById(R.id.me_text_card_off);
        title.setText(resId);
        SwitchCompat slideswitch = (SwitchCompat) view
                .findViewById(R.id.switch_toggle);
        // Only the exact strings "true" and "false" change the switch; null or any other text
        // leaves the state the layout defines.
        if (content != null) {
            if (content.equals("true")) {
                slideswitch.setChecked(true);
            } else if (content.equals("false")) {
                slideswitch.setChecked(false);
            }
        }
        // The listener is attached after setChecked, so setting the initial state here does not
        // fire it.
        slideswitch.setOnCheckedChangeListener(mSlideListener);
        view.setTag(resId);
        view.setLayoutParams(LL_48);
        return view;
    }

    public static View createItemLayoutToggle(LayoutInflater inflater, int resId, String content,
                                              final  IUICreatorListener listener) {
        // Unlike createItemToggleButton, no listener goes on the switch. Taps on the parent layout
        // are handed to the listener together with the switch, and this code does not change the
        // switch itself.
        View view = inflater.inflate(R.layout.layout_togglebutton_item, null);
        TextView title = (TextView) view.findViewById(R.id.switch_toggle_tv);
        final LinearLayout switch_toggle_parent = (LinearLayout) view.findViewById(R.id.switch_toggle_parent);
        title.setText(resId);
        final SwitchCompat slideswitch = (SwitchCompat) view
                .findViewById(R.id.switch_toggle);
        if (content != null) {
            if (content.equals("true")) {
                slideswitch.setChecked(true);
            } else if (content.equals("false")) {
                slideswitch.setChecked(false);
            }
        }
        switch_toggle_parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleParentListener(slideswitch,switch_toggle_parent);
            }
        });
        view.setTag(resId);
        view.setLayoutParams(LL_48);
        return view;
    }


    /**
     * Callback for createItemLayoutToggle, called on each tap of the row's parent layout.
     */
    public interface IUICreatorListener {
        public void toggleParentListener(SwitchCompat sw, LinearLayout parent);
    }

    /**
     * 创建自己或者群组的二维码布局
     *
     * @param roomid  群id
     */
    public static View inflateQRCodeView(Context context, String roomid) {
        // A null or empty roomid shows the signed-in user's own code; any other value looks up
        // that chat room in the local store.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_qrcode, null);
        //头像
        ImageView head = (ImageView) view.findViewById(R.id.head);
        //二维码
        ImageView qrcode = (ImageView) view.findViewById(R.id.qrcode);


        //设置二维码 宽高
        //二维码宽度为屏幕宽度的78%减去15dp
        int with = (int) (DeviceUtil.getScreenWidth() * 0.78f - DeviceUtil
                .dp2px(15));
        // Example: on a 1080 px screen where 15dp is 45 px, 1080 * 0.78 = 842.4, minus 45 gives
        // 797.4, cast to 797 px for both width and height. The cast needs the QR image's parent in
        // dialog_qrcode to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) qrcode
                .getLayoutParams();
        //保持图片比例1:1
        lp.width = with;
        lp.height = with;
        lp.setMargins(0, DeviceUtil.dp2px(5), 0, 0);
        qrcode.setLayoutParams(lp);
        //昵称
        TextView nickname = (TextView) view.findViewById(R.id.nickname);
        //性别
        ImageView me_sex = (ImageView) view.findViewById(R.id.sex);
        //"扫描二维码,加入该群组"
        TextView qrcode_slogen1 = (TextView) view.findViewById(R.id.qrcode_slogen1);
        ImageView iv_share = (ImageView) view.findViewById(R.id.iv_dialog_share);
        iv_share.setVisibility(View.GONE);
        //与朋友一起更了解农业
        TextView tv= (TextView) view.findViewById(R.id.qrcode_slogen2);
        tv.setVisibility(View.VISIBLE);


        if (TextUtils.isEmpty(roomid)) {//查询自己的二维码
            // The name, avatar path and QR URL all come from the stored login config.
            LoginConfig config = LoginConfigStore.load();
            UserInfo info = config.getLoginUserInfo();
            String headPath = config.getUserLogoPath();
            GlideUtils.loadImage(headPath, R.drawable.contacts_user_default, head);
            nickname.setText(info.getNickname());
            //判断性别，设置图标
            if (!TextUtils.isEmpty(info.getSex())) {
                // "1" selects the man icon and any other non-empty value the women icon; an empty
                // value hides the icon.
                if (info.getSex().equals("1")) {
                    me_sex.setImageResource(R.drawable.man);
                } else {
                    me_sex.setImageResource(R.drawable.women);
                }
            } else {
                me_sex.setVisibility(View.GONE);
            }

            // Without a QR URL the image keeps whatever the layout sets.
            if (!TextUtils.isEmpty(info.getWebLoginUserOCR())) {
                GlideUtils.loadImage(info.getWebLoginUserOCR(), R.drawable.qrcode_default, qrcode);
            }

            tv.setText("与朋友一起更了解农业");
            qrcode_slogen1.setText(R.string.text_qrcode_tips);
        } else {// 查询该群二维码

            // Group codes never show a sex icon.
            me_sex.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(roomid)) {
                ChatRoomModel roomModel = ChatRoomDao.getInstance()
                        .getByRoomId(roomid);
                // If the room is not in the local store, the name, avatar and code keep their
                // layout defaults, but the slogans below are still set.
                if (roomModel != null) {
                    nickname.setText(roomModel.getroom_topic());
                    GlideUtils.loadImage(roomModel.getroom_headico(), R.drawable.chatroom_ico, head);

                    //二维码
                    GlideUtils.loadImage(roomModel.getRoom_qcode_url(), R.drawable.qrcode_default, qrcode);
                }
            }
            tv.setText("与更专业的农友一起交流");
            qrcode_slogen1.setText("扫描二维码,加入该群组");
        }

        return view;
    }
}
