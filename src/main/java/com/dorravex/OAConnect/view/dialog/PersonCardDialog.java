/*
 * Shows a contact's business card in a transparent dialog: the constructor inflates the card
 * layout, sets it as content and fills the fields from the given contact. Taps on the phone number
 * and the share icon are only reported through shareListener as "call_phone" and "share", so the
 * caller does the dialing or sharing.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

/**
 * 类描述：个人名片弹框
 */
public class PersonCardDialog extends BaseDialog implements View.OnClickListener {

    private Contacts_Model contact;
    private ImageView shareView;
    private ImageView headView;
    private TextView nameView;
    private TextView phoneView;
    private TextView companyView;
    private TextView departView;
    private TextView workView;
    private TextView emailView;

    public PersonCardDialog(Context context, Contacts_Model contactModel) {
        super(context, R.style.dialog_common_transparent);
        this.context = context;
        contact = contactModel;

        contentView = inflater.inflate(R.layout.dialog_personcard, null);
        // Must come before initViews: the last three views are found through the dialog's own
        // findViewById, which searches only the content already set.
        setContentView(contentView);

        initViews();
    }

    private void initViews() {
        shareView = (ImageView) contentView.findViewById(R.id.iv_personcard_share);
        headView = (ImageView) contentView.findViewById(R.id.card_head);
        nameView = (TextView) contentView.findViewById(R.id.card_name);
        phoneView = (TextView) contentView.findViewById(R.id.card_phone);
        companyView = (TextView) contentView.findViewById(R.id.card_company);
        departView = (TextView) findViewById(R.id.card_depart);
        workView = (TextView) findViewById(R.id.card_work);
        emailView = (TextView) findViewById(R.id.card_email);

        // A null contact leaves every field with its layout text; the two click listeners below
        // are still attached.
        if (null != contact) {
            if (!TextUtils.isEmpty(contact.getHeadIcon())) {
                // Loads the avatar at 90 dp square with the default user image as placeholder;
                // with no icon URL the layout's image stays.
                GlideUtils.loadImage(contact.getHeadIcon(), R.drawable.contacts_user_default, DeviceUtil.dp2px(90), DeviceUtil.dp2px(90), headView);


            }
            nameView.setText(contact.getRealName());
            if (!TextUtils.isEmpty(contact.getMobilePhone())) {
                phoneView.setText(contact.getMobilePhone());
            } else {
                // INVISIBLE keeps the row's space, so the fields below do not move up.
                phoneView.setVisibility(View.INVISIBLE);
            }
            companyView.setText(contact.getEnterpriseName());
            departView.setText(contact.getDepartmentName());
            workView.setText(contact.getPostionName());
            emailView.setText(contact.getEmail());
        }

        phoneView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored.
        switch (view.getId()) {
            case R.id.card_phone:
                shareListener.onclicked("call_phone");
                break;
            case R.id.iv_personcard_share:
                shareListener.onclicked("share");
                break;
            default:
                break;
        }
    }

}
