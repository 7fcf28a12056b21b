/*
 * Displays a read-only card for the contact passed as the serializable "contacts" extra: name,
 * company, phone, department, email, position and avatar. Tapping the card area dials the
 * contact's mobile number through DeviceUtil.openDial, or shows a toast when there is no contact
 * or no number.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.control.CircleImageView;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

public class ContactsCardActivity extends BaseActivity {

    private CircleImageView user_icon;//头像
    private TextView card_name;//名字
    private TextView card_company;//公司名
    private TextView card_phone;//电话
    private TextView card_depart;//部门名称
    private TextView card_email;//邮箱
    private TextView card_post;//职级
    private LinearLayout layout;
    /**
     * Null when the extra is missing; both initData and the click handler check for this.
     */
    private Contacts_Model contacts_model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_card_layout);
        contacts_model = (Contacts_Model)getIntent().getSerializableExtra("contacts");
        initUI();
        initData();
    }

    private void initUI() {
        initTitleBar(getString(R.string.me_card_state_text), null);
        user_icon = (CircleImageView) findViewById(R.id.user_icon);
        card_name = (TextView) findViewById(R.id.card_name);
        card_company = (TextView) findViewById(R.id.card_company);
        card_phone = (TextView) findViewById(R.id.card_phone);
        card_depart = (TextView) findViewById(R.id.card_depart);
        card_email = (TextView) findViewById(R.id.card_email);
        card_post = (TextView) findViewById(R.id.card_post);
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials only when a contact exists and its mobile number is non-empty; every other
                // case gives the "电话号码为空" toast.
                if (contacts_model!=null&&!TextUtils.isEmpty(contacts_model.getMobilePhone())) {
                    DeviceUtil.openDial(ContactsCardActivity.this, contacts_model.getMobilePhone());
                }else{
                    ToastUtil.showToastLong("电话号码为空");
                }
            }
        });
    }
    private void initData() {
        // With no contact, every field keeps its layout default.
        if (contacts_model!=null){
            card_name.setText(contacts_model.getRealName());
            card_company.setText(contacts_model.getEnterpriseName());
            card_phone.setText(contacts_model.getMobilePhone());
            card_depart.setText(contacts_model.getDepartmentName());
            card_email.setText(contacts_model.getEmail());
            card_post.setText(contacts_model.getPostionName());
            // The avatar is loaded only for a non-empty head icon URL, at 110 dp square, with the
            // contacts_user_default drawable passed along to GlideUtils.
            if (!TextUtils.isEmpty(contacts_model.getHeadIcon())) {
                GlideUtils.loadImage(contacts_model.getHeadIcon(), R.drawable.contacts_user_default,
                        DeviceUtil.dp2px(110.0F), DeviceUtil.dp2px(110.0F), user_icon);
            }
        }

    }
}
