/*
 * Shows a company group's home screen. initData takes an organization id and an optional company
 * id from the launching intent and sends the details request. When the reply arrives,
 * networkCallBack stores the company info and applyCompanyState shows or hides sections depending
 * on membership, admin status and certification status. Clicks open the image, details, member,
 * customer, name-card and web screens, and the bottom button disbands or exits the group after
 * confirmation. A successful disband or exit clears the local organization record, posts a
 * CompanyMsgEvent and closes the screen; type-2 events refresh the header.
 */
package com.dorravex.OAConnect.ui.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.HolderListAdapter;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.c.organize.OrganizeDao;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.company.CompanyDetailsInfo;
import com.dorravex.OAConnect.model.eventbus.domain.CompanyMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.note.NoteAnyTimeActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizationClientsActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizeMemberListActivity;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.dorravex.OAConnect.view.dialog.CompanyNameCardDialog;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 企业群首页
 */
public class CompanyHomeActivity extends BaseNetWorkActivity implements View.OnClickListener {

    private ImageView companyImageView;
    private TextView companyNameText;
    private TextView addressText;
    private TextView certifiedStatusText;
    private TextView customerLabelText;
    private RelativeLayout nameCardLayout;
    private RelativeLayout membersListLayout;
    private RelativeLayout customersListLayout;
    private RelativeLayout detailsLayout;
    private RelativeLayout certificationLayout;
    private TextView certificationStatusText;
    private ImageView certificationArrow;
    private TextView modifyInfoHint;

    private Button dissolutionButton;
    private ScrollGridView enterpriseWindowGrid;

    private LinearLayout certifiedAndLabelLayout;
    private LinearLayout membersAndCustomersLayout;
    private LinearLayout detailsAndCertificationLayout;
    private LinearLayout enterpriseWindowLayout;
    private TextView enterpriseWindowTitle;

    /**
     * Filled from the intent extras "i1" and "i2" in initData. companyId may be empty: the details
     * request then omits "cid", and the note screen falls back to organizationId.
     */
    private String organizationId;
    private String companyId;

    /**
     * Stays null until a request-1 reply parses with non-null info or a type-2 event supplies one;
     * the null checks in onClick depend on this.
     */
    private CompanyDetailsInfo.CompanyInfo companyInfo;

    /**
     * Created without data in initData and filled only by applyCompanyState, and only for
     * non-members whose enterprise window has a title and at least one function.
     */
    private EnterpriseWindowAdapter enterpriseWindowAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_home);

        initTitleBarBtn(getString(R.string.company_home_title), "");

        // The order matters: bindListeners uses the views cached by initViews, and initData sets
        // the adapter on the grid and then starts the network request.
        initViews();
        bindListeners();
        initData();
    }


    /**
     * Returning true opts this screen into the base activity's event bus support, which
     * onEventMainThread relies on to receive CompanyMsgEvent updates.
     */
    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    /**
     * Only caches view references; which sections are visible is decided later by
     * applyCompanyState from the server reply.
     */
    private void initViews() {
        companyImageView = (ImageView) findViewById(R.id.iv_company_image);
        companyNameText = (TextView) findViewById(R.id.tv_company_name);
        certifiedAndLabelLayout = (LinearLayout) findViewById(R.id.ll_company_certified_status_and_customer_label);
        certifiedStatusText = (TextView) findViewById(R.id.tv_company_certified_status);
        customerLabelText = (TextView) findViewById(R.id.tv_company_customer_label);
        addressText = (TextView) findViewById(R.id.tv_company_address);

        nameCardLayout = (RelativeLayout) findViewById(R.id.rl_company_name_card);

        membersAndCustomersLayout = (LinearLayout) findViewById(R.id.ll_company_members_and_customers_list);
        membersListLayout = (RelativeLayout) findViewById(R.id.rl_company_members_list);
        customersListLayout = (RelativeLayout) findViewById(R.id.rl_company_customers_list);

        detailsAndCertificationLayout = (LinearLayout) findViewById(R.id.ll_company_details_and_certification);
        detailsLayout = (RelativeLayout) findViewById(R.id.rl_company_details);
        certificationLayout = (RelativeLayout) findViewById(R.id.rl_company_certification);
        certificationStatusText = (TextView) findViewById(R.id.tv_company_certification_status);
        certificationArrow = (ImageView) findViewById(R.id.tv_company_certification_arrow);
        modifyInfoHint = (TextView)findViewById(R.id.tv_company_modify_info_hint);

        enterpriseWindowLayout = (LinearLayout) findViewById(R.id.ll_company_enterprise_window);
        enterpriseWindowTitle = (TextView) findViewById(R.id.tv_company_enterprise_window);
        enterpriseWindowGrid = (ScrollGridView) findViewById(R.id.gv_company_enterprise_window);

        dissolutionButton = (Button) findViewById(R.id.bt_company_dissolution);
    }

    /**
     * The certification row gets a click listener and is then disabled at once. applyCompanyState
     * re-enables it only for the admin when the certification status is "-1", so its click case
     * runs only then.
     */
    private void bindListeners() {
        companyImageView.setOnClickListener(this);
        nameCardLayout.setOnClickListener(this);
        membersListLayout.setOnClickListener(this);
        customersListLayout.setOnClickListener(this);
        detailsLayout.setOnClickListener(this);
        certificationLayout.setOnClickListener(this);
        dissolutionButton.setOnClickListener(this);

        // 暂不开放此功能
        certificationLayout.setEnabled(false);


        // The clicked grid entry comes straight from the adapter's current list, so positions
        // match the function list last passed to setData.
        enterpriseWindowGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                CompanyDetailsInfo.CompanyInfo.companyEnterpriseWindowInfo.companyEnterpriseWindowItemInfo enterpriseWindowItemInfo =
                        (CompanyDetailsInfo.CompanyInfo.companyEnterpriseWindowInfo.companyEnterpriseWindowItemInfo) enterpriseWindowAdapter.getItem(position);

                String nativeCode = enterpriseWindowItemInfo.getNativeCode();

                // A null or empty native code, or any other value, falls through to the web
                // branch. Only the exact literal "suishouji" opens the note screen with note type
                // 0 and an archive id chosen as companyId, or organizationId when companyId is
                // empty. For example, with companyId null and organizationId "o1", archiveId is
                // "o1".
                if (!TextUtils.isEmpty(nativeCode) && nativeCode.equals("suishouji")) {
                    Intent toNoteAnyTime = new Intent(mContext, NoteAnyTimeActivity.class);
                    toNoteAnyTime.putExtra("archiveId", TextUtils.isEmpty(companyId) ? organizationId : companyId);
                    toNoteAnyTime.putExtra("intent_note_type_key", 0);
                    startActivity(toNoteAnyTime);
                } else {
                    WebNavigator.openWebPage(enterpriseWindowItemInfo.getUrl(), mContext);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 解散
            case R.id.bt_company_dissolution:
                // Acts only for members. The user counts as admin when the group's admin JID is
                // non-empty and equals the JID of the stored login. Admins get the disband prompt,
                // others the quit prompt, and the request is sent only from the callback given to
                // DialogHelper.showChoice.
                if (companyInfo.isIsJoin()) {
                    if (!TextUtils.isEmpty(companyInfo.getAdminJID()) && companyInfo.getAdminJID().equals(LoginConfigStore.load().getJID())) {
                        DialogHelper.showChoice(mContext, R.string.company_disband_hint, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                disbandCompany();
                            }
                        });

                    } else {
                        DialogHelper.showChoice(mContext, R.string.sure_quit, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                exitCompany();
                            }
                        });
                    }
                }
                break;
            // 头像
            case R.id.iv_company_image:
                // fillHeader disables this view when the head icon is empty, so this case only
                // runs for groups that have an icon URL.
                if (companyInfo != null) {
                    Intent intent = new Intent(mContext, ImageShowBigActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "company");
                    bundle.putString("imageUri", companyInfo.getHeadIcon());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            // 认证
            case R.id.rl_company_certification:
                // The target is ApiConfig.authorizationUrl with organizationId appended directly,
                // with no separator added here.
                String url = ApiConfig.authorizationUrl + organizationId;
                WebNavigator.openWebPage(url, this);
                break;
            // 客户列表
            case R.id.rl_company_customers_list:
                // The customer screen receives both the organization id and the group title, so
                // companyInfo must already be loaded when this runs.
                Intent customerListIntent = new Intent(mContext, OrganizationClientsActivity.class);
                customerListIntent.putExtra("intent_oid_key", organizationId);
                customerListIntent.putExtra("intent_organize_name", companyInfo.getTitle());
                startActivity(customerListIntent);
                break;
            // 跳转到公司详情
            case R.id.rl_company_details:
                if (companyInfo != null) {
                    // The details screen receives the id under "i1" and the whole companyInfo
                    // object under "i2", the same keys this activity reads its own ids from.
                    Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
                    intent.putExtra("i1", organizationId);
                    intent.putExtra("i2", companyInfo);
                    startActivity(intent);
                }
                break;
            // 跳转到成员列表页面
            case R.id.rl_company_members_list:
                Intent memberIntent = new Intent(mContext, OrganizeMemberListActivity.class);
                memberIntent.putExtra("intent_oid_key", organizationId);
                startActivity(memberIntent);
                break;
            // 跳转到名片页面
            case R.id.rl_company_name_card:
                if (companyInfo != null) {
                    // The name-card dialog gets both ids plus the loaded info; it is only shown
                    // after the details reply has arrived.
                    new CompanyNameCardDialog(this, organizationId, companyId, companyInfo).show();
                }
                break;
        }
    }

    /**
     * If the intent is missing, both ids stay null and the request still goes out with a null oid.
     * Otherwise organizationId is also saved under the shared key "current_oid".
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            organizationId = intent.getStringExtra("i1");
            companyId = intent.getStringExtra("i2");

            ShareUtilUser.setString("current_oid", organizationId);
        }

        // The grid shows nothing until applyCompanyState calls setData on this adapter.
        enterpriseWindowAdapter = new EnterpriseWindowAdapter(null);
        enterpriseWindowGrid.setAdapter(enterpriseWindowAdapter);

        requestCompanyDetail();
    }

    /**
     * 查询群组信息
     */
    private void requestCompanyDetail() {
        // "oid" is always sent and "cid" only when companyId is non-empty. Request code 1 routes
        // the reply to the first case of networkCallBack.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("oid", organizationId);
        if (!TextUtils.isEmpty(companyId)) {
            attrsObj.addProperty("cid", companyId);
        }
        httpPost(1, getString(R.string.progress_load), ResponseParser.buildRequest("103014", 1, attrsObj, null));
    }

    /**
     * 解散群组
     */
    private void disbandCompany() {
        // Reads the head icon and title from the loaded companyInfo, so it relies on the details
        // reply having arrived. Request code 2 routes the reply to the disband branch.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("oid", organizationId);
        attrsObj.addProperty("headIcon", companyInfo.getHeadIcon());
        attrsObj.addProperty("title", companyInfo.getTitle());
        httpPost(2, getString(R.string.progress_disband), ResponseParser.buildRequest("103012", 1, attrsObj, null));
    }

    /**
     * 退出群组
     */
    private void exitCompany() {
        // Sends type "2", the group's admin JID and a one-element "archiveIds" array holding the
        // current user's archive id from LoginConfigStore. Request code 3 routes the reply to the
        // exit branch.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("type", "2");
        attrsObj.addProperty("oid", organizationId);
        attrsObj.addProperty("headIcon", companyInfo.getHeadIcon());
        attrsObj.addProperty("title", companyInfo.getTitle());
        attrsObj.addProperty("adminJId", companyInfo.getAdminJID());
        JsonArray archiveIdArray = new JsonArray();
        archiveIdArray.add(LoginConfigStore.load().getArchiveId());
        attrsObj.add("archiveIds", archiveIdArray);
        httpPost(3, getString(R.string.progress_exit), ResponseParser.buildRequest("103011", 1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope result) {

        // Dispatches on the request code given to httpPost. In each branch a response code of 0
        // means success, and any other code shows the server's msg as a long toast.
        switch (result.requestCode) {
            case 1://获取企业群详情
                if (result.response.code == 0) {
                    // The "domains" part of the response is parsed as CompanyDetailsInfo. A null
                    // result or null info leaves companyInfo and every view unchanged, with no
                    // message.
                    CompanyDetailsInfo companyDetailsInfo = JsonUtils.parserJSONObject(result.response.domains.toString(), CompanyDetailsInfo.class);

                    if (companyDetailsInfo != null && companyDetailsInfo.getInfo() != null) {
                        companyInfo = companyDetailsInfo.getInfo();
                        applyCompanyState();
                    }
                } else {
                    ToastUtil.showToastLong(result.response.msg);
                }

                break;
            case 2:
                // After a disband, the local record is deleted in the background and the event is
                // posted with organizationId, an empty string, the current time and type 4, before
                // this screen finishes.
                if (result.response.code == 0) {
                    clearCompanyCache();
                    EventBus.getDefault().post(new CompanyMsgEvent(organizationId, "", new Date(), 4));
                    finish();//解散企业群
                } else {
                    ToastUtil.showToastLong(result.response.msg);
                }

                break;
            case 3:
                // Exiting takes the same path as disbanding, so both tell listeners with the same
                // type-4 event. The cache deletion runs on the pool and may complete after finish.
                if (result.response.code == 0) {
                    clearCompanyCache();
                    EventBus.getDefault().post(new CompanyMsgEvent(organizationId, "", new Date(), 4));
                    finish();//退出企业群
                } else {
                    ToastUtil.showToastLong(result.response.msg);
                }
                break;
        }
    }

    /**
     * Example for an admin with status "0": the member and details sections show, the status text
     * reads "doing", the arrow is hidden, the modify hint shows and the dissolution button is
     * hidden. A non-admin member gets the member section and the button with its layout text.
     */
    private void applyCompanyState() {
        fillHeader();

        String certificationStatus = companyInfo.getAuth();

        if (companyInfo.isIsJoin()) {//是成员

            if (!TextUtils.isEmpty(companyInfo.getAdminJID()) && companyInfo.getAdminJID().equals(LoginConfigStore.load().getJID())) {//是管理员
                membersAndCustomersLayout.setVisibility(View.VISIBLE);
                detailsAndCertificationLayout.setVisibility(View.VISIBLE);

                dissolutionButton.setText(getString(R.string.company_disband_organization));
                // "-1" is the only status that enables the certification row and keeps the
                // dissolution button visible for the admin. Any status other than "-1", "0" and
                // "8" changes none of these views.
                if ("-1".equals(certificationStatus)) {

                    certificationLayout.setEnabled(true);

                    certificationStatusText.setText(getString(R.string.company_certification_status_no));
                    certificationArrow.setVisibility(View.VISIBLE);
                    modifyInfoHint.setVisibility(View.GONE);
                    dissolutionButton.setVisibility(View.VISIBLE);
                } else if ("0".equals(certificationStatus)) {
                    certificationStatusText.setText(getString(R.string.company_certification_status_doing));
                    certificationArrow.setVisibility(View.GONE);
                    modifyInfoHint.setVisibility(View.VISIBLE);
                    dissolutionButton.setVisibility(View.GONE);
                } else if ("8".equals(certificationStatus)) {
                    certifiedStatusText.setVisibility(View.VISIBLE);
                    certificationStatusText.setText(getString(R.string.company_certification_status_yes));
                    certificationArrow.setVisibility(View.GONE);
                    modifyInfoHint.setVisibility(View.VISIBLE);
                    dissolutionButton.setVisibility(View.GONE);
                }
            } else {//是成员
                membersAndCustomersLayout.setVisibility(View.VISIBLE);
                dissolutionButton.setVisibility(View.VISIBLE);

                if ("8".equals(certificationStatus)) {
                    certifiedStatusText.setVisibility(View.VISIBLE);
                }
            }

        } else {//非成员
            if ("8".equals(certificationStatus)) {
                certifiedStatusText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(companyInfo.getRelation())) {
                customerLabelText.setText(companyInfo.getRelation());
                customerLabelText.setVisibility(View.VISIBLE);
            }

            // The enterprise window appears only for non-members and needs all four conditions:
            // non-null info, a non-empty title, and a non-null, non-empty function list.
            CompanyDetailsInfo.CompanyInfo.companyEnterpriseWindowInfo enterpriseWindowInfo = companyInfo.getBusiness();

            if (enterpriseWindowInfo != null && !TextUtils.isEmpty(enterpriseWindowInfo.getFuncTitle())
                    && enterpriseWindowInfo.getFunc() != null && enterpriseWindowInfo.getFunc().size() > 0) {
                enterpriseWindowLayout.setVisibility(View.VISIBLE);
                enterpriseWindowTitle.setText(enterpriseWindowInfo.getFuncTitle());
                enterpriseWindowAdapter.setData(enterpriseWindowInfo.getFunc());
            }
        }

        // The combined badge and label row is hidden when neither child was made visible. Nothing
        // here sets it back to visible, so a later call to this method cannot show it again.
        if (certifiedStatusText.getVisibility() == View.GONE && customerLabelText.getVisibility() == View.GONE) {
            certifiedAndLabelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载头部信息
     */
    private void fillHeader() {
        // An empty icon disables the image view, which blocks the image click case. Otherwise a
        // circular image loads with the default company drawable as placeholder. This runs for
        // both the details reply and type-2 events.
        if (!TextUtils.isEmpty(companyInfo.getHeadIcon())) {
            GlideUtils.loadCircleImage(companyInfo.getHeadIcon(), R.drawable.company_image_default, companyImageView);
        } else {
            companyImageView.setEnabled(false);
        }

        companyNameText.setText(companyInfo.getTitle());
        addressText.setText(companyInfo.getAddress());
    }

    /**
     * 清除缓存
     */
    private void clearCompanyCache() {
        // Deletes this organization's locally stored record on the shared task pool so the
        // database work stays off the main thread.
        PoolTask task = new PoolTask();
        task.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                OrganizeDao.getInstance().deleteByOid(organizationId);
            }
        });
        ThreadPools.getTaskPool().execute(task);
    }

    /**
     * Only type-2 events with non-null info are used. They replace companyInfo but refresh only
     * the header, so the section visibility from applyCompanyState stays as it was.
     */
    public void onEventMainThread(CompanyMsgEvent event) {
        if (event.type == 2) {
            if (event.companyInfo == null) {
                return;
            }

            companyInfo = event.companyInfo;
            fillHeader();
        }
    }

    /**
     * 企业窗
     */
    private static class EnterpriseWindowAdapter extends HolderListAdapter<EnterpriseWindowAdapter.EnterpriseWindowHolder,
            CompanyDetailsInfo.CompanyInfo.companyEnterpriseWindowInfo.companyEnterpriseWindowItemInfo> {

        /**
         * Takes a raw List because it is created with null in initData; the real typed function
         * list arrives later through setData.
         */
        EnterpriseWindowAdapter(List mData) {
            super(mData);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_company_enterprise_window;
        }

        @Override
        protected EnterpriseWindowHolder createHolder(View convertView) {
            return new EnterpriseWindowHolder(convertView);
        }

        /**
         * Left empty; each entry's icon and title are bound in bindItem instead.
         */
        @Override
        protected void bindViewHolder(EnterpriseWindowHolder viewHolder, int position) {

        }

        @Override
        protected void bindItem(EnterpriseWindowHolder viewHolder, CompanyDetailsInfo.CompanyInfo.companyEnterpriseWindowInfo.companyEnterpriseWindowItemInfo enterpriseWindowItemInfo) {
            // Null entries are skipped. Otherwise the icon loads with a fixed placeholder drawable
            // and the title is set as text.
            if (enterpriseWindowItemInfo != null) {
                GlideUtils.loadImage(enterpriseWindowItemInfo.getImage(), R.drawable.public_account_test_ico, viewHolder.iconView);
                viewHolder.textView.setText(enterpriseWindowItemInfo.getTitle());
            }
        }

        /**
         * 用来存储View id 提高查找效率
         */
        public static class EnterpriseWindowHolder {
            private ImageView iconView;
            private TextView textView;

            public EnterpriseWindowHolder(View itemView) {
                iconView = (ImageView) itemView.findViewById(R.id.iv_item_image);
                textView = (TextView) itemView.findViewById(R.id.tv_item_text);
            }
        }
    }
}
