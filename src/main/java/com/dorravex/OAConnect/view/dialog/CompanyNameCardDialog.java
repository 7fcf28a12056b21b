/*
 * Shows a company's business card in a dialog and turns taps on its controls into share, dial, web
 * or chat actions. The constructor stores the ids and the company record and inflates the layout.
 * onCreate then finds the views, wires the listeners and fills in the data, in that order, because
 * both later steps use the view fields the first step assigns. Every tap handled by onClick ends
 * by dismissing the dialog. The window may be shrunk once after its first layout if the card turns
 * out as tall as the usable screen.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.company.CompanyDetailsInfo;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

import java.util.Arrays;

/**
 * Description：企业名片界面
 */
public class CompanyNameCardDialog extends BaseDialog implements View.OnClickListener {
    private ImageView menuButton;
    private TextView nameText;
    private TextView industryText;
    private TextView addressText;
    private TextView phoneText;
    private ImageView phoneImage;
    private TextView websiteText;
    private TextView adminText;
    private ImageView adminPhoneImage;
    private ImageView chatImage;
    private ImageView companyImage;
    private ImageView certifiedStatusImage;
    private CardView cardRoot;

    /**
     * Read by both fillData and onClick; fillData skips all binding when it is null.
     */
    private CompanyDetailsInfo.CompanyInfo companyInfo;
    private String companyId;
    private String customerId;

    public CompanyNameCardDialog(Context ctx, String companyId, String customerId, CompanyDetailsInfo.CompanyInfo companyInfo) {
        super(ctx, R.style.dialog_common_transparent);

        this.companyId = companyId;
        this.customerId = customerId;
        this.companyInfo = companyInfo;
        // contentView and inflater are inherited from the base dialog; the layout is inflated here
        // so the view lookups in onCreate have a tree to search.
        contentView = inflater.inflate(R.layout.dialog_company_name_card, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        fillData();
    }

    private void initViews() {
        cardRoot = (CardView) contentView.findViewById(R.id.cv_company_name_card_root);
        menuButton = (ImageView) contentView.findViewById(R.id.iv_company_name_card_menu);
        companyImage = (ImageView) contentView.findViewById(R.id.iv_company_name_card_image);
        certifiedStatusImage = (ImageView) contentView.findViewById(R.id.iv_company_name_card_certified_status);
        nameText = (TextView) contentView.findViewById(R.id.tv_company_name_card_name);
        industryText = (TextView) contentView.findViewById(R.id.tv_company_name_card_industry);
        addressText = (TextView) contentView.findViewById(R.id.tv_company_name_card_address);
        phoneText = (TextView) contentView.findViewById(R.id.tv_company_name_card_phone);
        phoneImage = (ImageView) contentView.findViewById(R.id.iv_company_name_card_phone);
        websiteText = (TextView) contentView.findViewById(R.id.tv_company_name_card_website);
        adminText = (TextView) contentView.findViewById(R.id.tv_company_name_card_admin);
        adminPhoneImage = (ImageView) contentView.findViewById(R.id.iv_company_name_card_admin_phone);
        chatImage = (ImageView) contentView.findViewById(R.id.iv_company_name_card_chat);
    }

    private void bindListeners() {
        menuButton.setOnClickListener(this);
        phoneImage.setOnClickListener(this);
        websiteText.setOnClickListener(this);
        adminPhoneImage.setOnClickListener(this);
        chatImage.setOnClickListener(this);
        // Runs after layout so that the card's measured height is known; getHeight would still be
        // zero if read directly in onCreate.
        cardRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so the size check and the resize happen at most
                // once per dialog.
                cardRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 当卡片高度等于屏幕高度时候,动态调整dialog的大小，让dialog占屏幕比例的78%
                if (cardRoot.getHeight() == (DeviceUtil.getScreenHeight() - DeviceUtil.getStatusBarHeight())) {
                    // 占屏幕比例的78%
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // Example: on a 1080 x 1920 screen this yields 842 x 1497, since the int cast
                    // truncates each product.
                    params.width = (int) (DeviceUtil.getScreenWidth() * 0.78f);
                    params.height = (int) (DeviceUtil.getScreenHeight() * 0.78f);
                    getWindow().setAttributes(params);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_company_name_card_menu:
                // 分享
                String jsonContent = MsgDataJsonManager.getInstance().buildCompanyCardJson(companyId, customerId, companyInfo.getTitle(), companyInfo.getHeadIcon());
                Intent intent = new Intent(context, ShiftSendListActivity_V2.class);
                intent.putExtra("keyShiftContent", jsonContent);
                intent.putExtra("keyShifType", NxinChatMessageTypeEnum.json.toString());
                context.startActivity(intent);
                break;
            case R.id.iv_company_name_card_phone:
                // 打电话
                if (!TextUtils.isEmpty(companyInfo.getTel())) {
                    DeviceUtil.openDial(context, companyInfo.getTel());
                }
                break;
            case R.id.tv_company_name_card_website:
                // 打开公司网站
                if (!TextUtils.isEmpty(companyInfo.getSite())) {
                    WebNavigator.openWebPage(companyInfo.getSite(), context);
                }
                break;
            case R.id.iv_company_name_card_admin_phone:
                // 打管理员手机号
                if (!TextUtils.isEmpty(companyInfo.getAdminPhone())) {
                    DeviceUtil.openDial(context, companyInfo.getAdminPhone());
                }
                break;
            case R.id.iv_company_name_card_chat:
                // 写消息给管理员
                Intent intent2 = new Intent(context, ChatActivity.class);
                // The admin JID is passed as the chat target; fillData only shows this icon when
                // the admin name and JID are both non-empty.
                intent2.putExtra("toJid", companyInfo.getAdminJID());
                context.startActivity(intent2);
                break;
            default:
                break;
        }
        // Reached for every id, including the default branch, so any tap closes the card.
        dismiss();
    }

    /**
     * 将资料放到控件上
     */
    private void fillData() {
        if (companyInfo != null) {
            GlideUtils.loadCircleImage(companyInfo.getHeadIcon(), R.drawable.company_image_default, companyImage);
            // The badge is only ever made visible here, so for any other auth value it keeps the
            // visibility the layout gives it.
            if ("8".equals(companyInfo.getAuth())) {
                certifiedStatusImage.setVisibility(View.VISIBLE);
            }
            nameText.setText(companyInfo.getTitle());
            if (!TextUtils.isEmpty(companyInfo.getIndustry())) {
                // 根据行业ID得到行业名称数组的索引
                String[] industryId = context.getResources().getStringArray(R.array.organize_industry_id);
                String[] industryName = context.getResources().getStringArray(R.array.organize_industry);
                int index = Arrays.asList(industryId).indexOf(companyInfo.getIndustry());
                if (index != -1) {
                    industryText.setText(industryName[index]);
                }
            }
            addressText.setText(companyInfo.getAddress());
            phoneText.setText(companyInfo.getTel());
            websiteText.setText(companyInfo.getSite());
            adminText.setText(companyInfo.getAdminName());

            // Like the other icons, these are only switched on, never hidden, so each relies on
            // the layout's initial visibility.
            if (!TextUtils.isEmpty(companyInfo.getTel())) {
                phoneImage.setVisibility(View.VISIBLE);
            }
            // The admin call and chat icons appear only when an admin name exists, and each also
            // needs its own value: the phone number for dialing, the JID for chat.
            if (!TextUtils.isEmpty(companyInfo.getAdminName())) {
                if (!TextUtils.isEmpty(companyInfo.getAdminPhone())) {
                    adminPhoneImage.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(companyInfo.getAdminJID())) {
                    chatImage.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
