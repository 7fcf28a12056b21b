/*
 * Shows a QR code card for sharing either the logged-in user or a chat group. The constructor
 * inflates the layout, sizes the QR image to a square, wires the share icon to shareListener with
 * "share" and then calls fillContent. That method takes the user's name, sex, avatar and QR URL
 * from the stored login config, or the group's topic, icon and QR URL from ChatRoomDao.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

/**
 * 类描述：二维码分享弹框
 */
public class QrCodeDialog extends BaseDialog {

    private ImageView shareView;
    private Context ownerContext;
    private ImageView headView;
    private TextView nicknameView;
    private TextView slogenOneView;
    private TextView slogenTwoView;
    private ImageView sexView;
    private ImageView qrCodeView;

    public QrCodeDialog(Context context, boolean isRoom, String roomid) {
        super(context);
        ownerContext = context;

        contentView = inflater.inflate(R.layout.dialog_qrcode, null);
        setContentView(contentView);

        // Square side is 78% of the screen width less 15 dp, e.g. a 1080 px screen gives 842, and
        // at 3 px per dp 842 − 45 = 797 px.
        qrSize = (int) ((DeviceUtil.getScreenWidth() * 0.78f));

        qrSize -= DeviceUtil.dp2px(15);

        qrCodeView = contentView.findViewById(R.id.qrcode);
        // The cast requires the QR image to sit inside a RelativeLayout in dialog_qrcode; any
        // other parent throws ClassCastException.
        qrLayoutParams = (RelativeLayout.LayoutParams) qrCodeView.getLayoutParams();
        qrLayoutParams.width = qrSize;
        qrLayoutParams.height = qrSize;
        qrCodeView.setLayoutParams(qrLayoutParams);

        headView = (ImageView) contentView.findViewById(R.id.head);
        nicknameView = (TextView) contentView.findViewById(R.id.nickname);
        sexView = (ImageView) contentView.findViewById(R.id.sex);
        slogenOneView = (TextView) contentView.findViewById(R.id.qrcode_slogen1);
        slogenTwoView = (TextView) contentView.findViewById(R.id.qrcode_slogen2);
        shareView = (ImageView) contentView.findViewById(R.id.iv_dialog_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != shareListener) {
                    shareListener.onclicked("share");
                }
            }
        });
        fillContent(isRoom, roomid);
    }

    /**
     * These fields have no initializer, so the values assigned in the constructor above are kept.
     */
    private RelativeLayout.LayoutParams qrLayoutParams;

    private int qrSize;

    public void fillContent(boolean isRoom, String roomid) {
        // Neither branch makes sexView visible again, so once a group fill hides it the sex icon
        // stays hidden if fillContent is later called for a person.
        if (!isRoom) {
            //个人
            LoginConfig config = LoginConfigStore.load();
            UserInfo info = config.getLoginUserInfo();
            String headPath = config.getUserLogoPath();
            if (!TextUtils.isEmpty(headPath)) {
                GlideUtils.loadImage(headPath, R.drawable.contacts_user_default, headView);
            }
            nicknameView.setText(info.getNickname());
            // Sex "1" picks the male icon, any other non-empty value the female one, and an empty
            // value hides the icon.
            if (!TextUtils.isEmpty(info.getSex())) {
                if (info.getSex().equals("1")) {
                    //男
                    sexView.setImageResource(R.drawable.man);
                } else {
                    sexView.setImageResource(R.drawable.women);
                }
            } else {
                sexView.setVisibility(View.GONE);
            }

            // Without a QR URL the layout's own image stays in place.
            if (!TextUtils.isEmpty(info.getWebLoginUserOCR())) {
                GlideUtils.loadImage(info.getWebLoginUserOCR(), R.drawable.qrcode_default, qrCodeView);
            }
            slogenOneView.setText(R.string.text_qrcode_tips);
            slogenTwoView.setText(R.string.text_qrcode_slogen);
        } else {
            //群
            sexView.setVisibility(View.GONE);
            slogenOneView.setText("扫描二维码,加入该群组");
            slogenTwoView.setText(R.string.text_qrcode_group_slogen);
            // With an empty room id or no stored room, the name, head and QR views keep the
            // layout's defaults.
            if(!TextUtils.isEmpty(roomid)){
                ChatRoomModel roomModel = ChatRoomDao.getInstance().getByRoomId(roomid);
                if (roomModel != null) {
                    nicknameView.setText(roomModel.getroom_topic());
                    GlideUtils.loadImage(roomModel.getroom_headico(), R.drawable.chatroom_ico, headView);
                    GlideUtils.loadImage(roomModel.getRoom_qcode_url(), R.drawable.qrcode_default, qrCodeView);
                }

            }
        }
    }


}
