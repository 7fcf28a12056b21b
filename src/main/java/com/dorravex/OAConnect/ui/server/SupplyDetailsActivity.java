/*
 * Shows one supply or demand posting. The posting id and an isSelf flag come from the launching
 * Intent, requestDetail posts a request with code 1, and networkCallBack parses the reply into
 * detailInfo. It then either fills the views through fillDetails or switches to the empty view
 * with a removed-posting message. detailInfo is the state every click handler reads, and each
 * handler does nothing until a reply has set it. isSelf decides whether the title bar offers an
 * edit button or the bottom bar offers phone and chat, and event bus messages either reload the
 * posting or close the screen.
 */
package com.dorravex.OAConnect.ui.server;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.SessionManager;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.SupplyDemandEvent;
import com.dorravex.OAConnect.model.server.supply.SupplyBuyDetailsInfo;
import com.dorravex.OAConnect.model.server.supply.SupplyBuyInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 供求详情
 */
public class SupplyDetailsActivity extends BaseNetWorkActivity implements View.OnClickListener {

    /**
     * Shown only when a successful reply carries a detail with a non-empty archive id; otherwise
     * the empty view takes its place.
     */
    private RelativeLayout contentLayout;
    private ScrollView scrollView;
    private ImageView headIcon;
    private TextView nickname;
    private TextView time;
    private TextView productName;
    private TextView amount;
    private TextView price;
    private TextView phone;
    private LinearLayout areaLayout;
    private TextView area;
    private TextView description;
    private ImageView singleImage;
    private LinearLayout bottomLayout;
    private LinearLayout phoneLayout;
    private LinearLayout chatLayout;
    private ScrollGridView imageGrid;
    private CommonEmptyView emptyView;
    /**
     * Null until the first successful reply and replaced on each reload, which is why every click
     * handler checks it before use.
     */
    private SupplyBuyDetailsInfo detailInfo;
    /**
     * Set from the "id" extra and reused by the retry tap on the empty view and by reloads
     * triggered through events.
     */
    private String supplyId = "";
    /**
     * True means the owner's view, with an edit button and no contact bar; it stays true when the
     * Intent lacks the extra.
     */
    private boolean isSelf = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supply_details);
        // Views must be looked up before listeners are bound and before initIntentData, which
        // touches bottomLayout and emptyView; any other order would dereference null fields.
        initViews();
        bindListeners();
        initIntentData();
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    private void initViews() {
        contentLayout = (RelativeLayout)findViewById(R.id.rl_supply_details_content);
        scrollView = (ScrollView)findViewById(R.id.sv_supply_details_content);
        headIcon = (ImageView)findViewById(R.id.iv_supply_details_headicon);
        nickname = (TextView)findViewById(R.id.tv_supply_details_nickname);
        time = (TextView)findViewById(R.id.tv_supply_details_time);
        productName = (TextView)findViewById(R.id.tv_supply_details_product_name);
        amount = (TextView)findViewById(R.id.tv_supply_details_amount);
        price = (TextView)findViewById(R.id.tv_supply_details_price);
        phone = (TextView)findViewById(R.id.tv_supply_details_phone);
        areaLayout = (LinearLayout)findViewById(R.id.ll_supply_details_area);
        area = (TextView)findViewById(R.id.tv_supply_details_area);
        description = (TextView)findViewById(R.id.tv_supply_details_description);
        singleImage = (ImageView)findViewById(R.id.iv_supply_details_single_image);
        imageGrid = (ScrollGridView)findViewById(R.id.gv_supply_details_imgs);
        bottomLayout = (LinearLayout)findViewById(R.id.ll_supply_details_bottom_layout);
        phoneLayout = (LinearLayout)findViewById(R.id.ll_supply_buy_details_phone);
        chatLayout = (LinearLayout)findViewById(R.id.ll_supply_buy_details_chat);
        emptyView = (CommonEmptyView)findViewById(R.id.ll_empty_view);
    }

    private void bindListeners() {
        headIcon.setOnClickListener(this);
        singleImage.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        // Tapping the empty view repeats the same request, which covers both the error state and
        // the removed-posting state.
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestDetail(supplyId);
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped grid position indexes the big-image list, and the full list is passed
                // so the viewer can page through it; the cast requires the parsed list to be an
                // ArrayList.
                if(detailInfo != null && detailInfo.getBigImages() != null) {
                    Intent intent = new Intent(SupplyDetailsActivity.this, ImageShowBigActivity.class);
                    intent.putExtra("type", "znt_supply");
                    intent.putExtra("imageUri", detailInfo.getBigImages().get(position));
                    intent.putStringArrayListExtra("imageUrls", (ArrayList<String>)detailInfo.getBigImages());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click, including the avatar and image taps, is dropped with a toast while the
        // network is unavailable.
        if(!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtil.showToastShort(R.string.chat_net_fail);
        } else {
            switch(v.getId()) {
                // bar_btn only gets this listener when isSelf is true, so editing is offered only
                // on one's own posting; the whole details model and the id go to the edit screen.
                case R.id.bar_btn:
                    if(detailInfo != null && detailInfo.getDetail() != null) {
                        Intent intent = new Intent(mContext, SupplyDemandActivity.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("i1", 5);
                        intent.putExtra("model", detailInfo);
                        intent.putExtra("id", supplyId);
                        startActivity(intent);
                    }
                    break;

                case R.id.iv_supply_details_headicon:
                    if(detailInfo != null && detailInfo.getDetail() != null) {
                        openArchiveProfile(detailInfo.getDetail().getArchiveId());
                    }
                    break;

                case R.id.iv_supply_details_single_image:
                    if(detailInfo != null && detailInfo.getBigImages() != null) {
                        Intent intent = new Intent(SupplyDetailsActivity.this, ImageShowBigActivity.class);
                        intent.putExtra("type", "znt_supply");
                        intent.putExtra("imageUri", detailInfo.getBigImages().get(0));
                        intent.putStringArrayListExtra("imageUrls", (ArrayList<String>)detailInfo.getBigImages());
                        startActivity(intent);
                    }
                    break;

                case R.id.ll_supply_buy_details_chat:
                    if(detailInfo != null && detailInfo.getDetail() != null) {
                        // The local contact is looked up by the poster's jid. If it lacks a jid or
                        // archive id, it is filled from the posting and saved before the chat
                        // opens.
                        Contacts_Model contact = ContactsDao.getInstance().findByJidExact(detailInfo.getDetail().getJid());
                        if (TextUtils.isEmpty(contact.getJid()) || TextUtils.isEmpty(contact.getArchiveId())) {
                            contact.setJid(detailInfo.getDetail().getJid());
                            contact.setArchiveId(detailInfo.getDetail().getArchiveId());
                            contact.setNickName(detailInfo.getDetail().getNickname());
                            contact.setHeadIcon(detailInfo.getDetail().getHeadIcon());
                            ContactsDao.getInstance().save(contact);
                        }
                        Utils.onEventClick(mContext, "gy_zntdh");
                        Intent intent = new Intent(SupplyDetailsActivity.this, ChatActivity.class);
                        intent.putExtra("toJid", detailInfo.getDetail().getJid());
                        startActivity(intent);
                    }
                    break;

                case R.id.ll_supply_buy_details_phone:
                    if(detailInfo != null && detailInfo.getDetail() != null) {
                        // Records a click event, then opens the dialer with the poster's phone
                        // number.
                        Utils.onEventClick(SupplyDetailsActivity.this, "gy_dhlx");
                        DeviceUtil.openDial(SupplyDetailsActivity.this, detailInfo.getDetail().getPhone());
                    }
                    break;
            }
        }
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if(intent != null) {
            supplyId = intent.getStringExtra("id");
            isSelf = intent.getBooleanExtra("isSelf", true);
        }
        // Title bar setup needs isSelf, so it runs after the extras are read and before the first
        // request.
        setTitleBar(isSelf);
        requestDetail(supplyId);
    }

    private void setTitleBar(boolean isSelf) {
        // Owner view puts edit text on the title button and routes its click to onClick; visitor
        // view leaves the button text blank and shows the phone and chat bar.
        if(isSelf) {
            initTitleBarBtn(getString(R.string.supply_details_title), getString(R.string.edit));
            bottomLayout.setVisibility(View.GONE);
            bar_btn.setOnClickListener(this);
        } else {
            initTitleBarBtn(getString(R.string.supply_details_title), "");
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求详情接口
     * @param id : 供求Id
     */
    private void requestDetail(String id) {
        // Shows the loading state first; the reply comes back in networkCallBack tagged with
        // request code 1.
        emptyView.showLoading();
        JsonObject dObject = new JsonObject();
        dObject.addProperty("id", id);
        httpPost(1, "", ResponseParser.buildRequest("080002", 1, dObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Only request code 1 is handled, and it is the only code requestDetail sends.
        if(message.requestCode == 1) {
            if(message.response.code == 0) {
                detailInfo = JsonUtils.parserJSONObject(message.response.domains.toString(), SupplyBuyDetailsInfo.class);
                // A successful reply without a detail, or with an empty archive id, is shown as a
                // removed posting, the same as a failure whose server message mentions deletion.
                if(detailInfo != null && detailInfo.getDetail() != null && !TextUtils.isEmpty(detailInfo.getDetail().getArchiveId())) {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    fillDetails(detailInfo.getDetail());
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    emptyView.showEmptyMessage(getString(R.string.supply_details_info_delete_warning));
                    // Broadcasts a SupplyDemandEvent through SessionManager whenever the posting
                    // is shown as removed.
                    SessionManager.EventPoster.postSupplyDemandEvent();
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                // With the network down, every failure shows the generic error; only a message
                // from a reachable server can mark the posting as removed.
                if(NetworkManager.getInstance().isNetworkAvailable()) {
                    // indexOf of 0 or more matches "删除" anywhere in the message; any other
                    // server failure shows the error state.
                    if(message.response.msg.indexOf("删除") >= 0) {
                        emptyView.showEmptyMessage(getString(R.string.supply_details_info_delete_warning));
                        SessionManager.EventPoster.postSupplyDemandEvent();
                    } else {
                        emptyView.showError();
                    }
                } else {
                    emptyView.showError();
                }
                // The server message is toasted on every failed reply, whatever state the empty
                // view ends up in.
                ToastUtil.showToastShort(message.response.msg);
            }
        }
    }

    /**
     * 给各个控件填值
     */
    public void fillDetails(SupplyBuyInfo supplyInfo) {
        // Without a head icon URL the avatar view is left unchanged.
        if(!TextUtils.isEmpty(supplyInfo.getHeadIcon())) {
            GlideUtils.loadImage(supplyInfo.getHeadIcon(),
                    R.drawable.contacts_user_default, DeviceUtil.dp2px(48.0F), DeviceUtil.dp2px(48.0F), headIcon);
        }
        nickname.setText(supplyInfo.getNickname());
        // datetime is a string of milliseconds that is parsed and compared with
        // System.currentTimeMillis to build the displayed text; a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        time.setText(DateUtil.dateCircleNoteCompare(Long.parseLong(supplyInfo.getDatetime()), System.currentTimeMillis()));
        productName.setText(supplyInfo.getProductName());
        amount.setText(supplyInfo.getTotal());
        price.setText(supplyInfo.getUnitPrice());
        phone.setText(supplyInfo.getPhone());
        // The area row is hidden when the posting has no area, but the area text is still set from
        // the lookup either way.
        if (!TextUtils.isEmpty(supplyInfo.getArea())) {
            areaLayout.setVisibility(View.VISIBLE);
        } else {
            areaLayout.setVisibility(View.GONE);
        }
        area.setText(AreaManager.create(this).getDisplayAreaName(supplyInfo.getArea()));
        description.setText(supplyInfo.getContent());

        // The image lists come from detailInfo, not from the supplyInfo argument, so fillDetails
        // relies on detailInfo being set first, as networkCallBack does.
        List<String> bigImageList = detailInfo.getBigImages();
        List<String> smallImageList = detailInfo.getSmallImages();
        // Layout depends on the thumbnail count: 3 thumbnails use the grid with both lists bound,
        // 1 uses the single image view, and 0 or a null list hides both.
        if(smallImageList != null && smallImageList.size() > 0) {
            if (smallImageList.size() > 1) {
                singleImage.setVisibility(View.GONE);
                imageGrid.setVisibility(View.VISIBLE);
                imageGrid.setLeftMargin(10);
                imageGrid.setRightMargin(10);
                imageGrid.setColWidth(1);
                imageGrid.bindImages(imageGrid, bigImageList, smallImageList);

            } else if (smallImageList.size() == 1) {
                singleImage.setVisibility(View.VISIBLE);
                imageGrid.setVisibility(View.GONE);
                singleImage.setMaxWidth((int)getResources().getDimension(R.dimen.dimens_200));
                singleImage.setMaxHeight((int)getResources().getDimension(R.dimen.dimens_200));
                // The single view loads the first big image, not the thumbnail, capped at the
                // dimens_200 size; an empty URL is swapped for a non-empty string before loading.
                String imageurl = bigImageList.get(0);
                if(TextUtils.isEmpty(imageurl)){
                    imageurl = "test";
                }
                GlideUtils.loadImage(imageurl, singleImage);
            }
        } else {
            singleImage.setVisibility(View.GONE);
            imageGrid.setVisibility(View.GONE);
        }
        // Scrolls to a fixed offset near the top once the content has been filled in.
        scrollView.smoothScrollTo(0, 20);
    }

    /**
     * 打开名片夹
     * @param archiveID：档案Id
     */
    private void openArchiveProfile(String archiveID) {
        // Comparing with the logged-in user's archive id sends a tap on one's own avatar to the
        // personal info screen instead of a contact card.
        if(LoginConfigStore.load().getArchiveId().equals(archiveID)) {
            Intent in = new Intent(SupplyDetailsActivity.this, Me_UserInfo_V2.class);
            startActivity(in);
        } else {
            Intent in = new Intent(SupplyDetailsActivity.this, ContactInfoActivity.class);
            in.putExtra("archiveId", archiveID);
            startActivity(in);
        }
    }

    public void onEventMainThread(SupplyDemandEvent event) {
        // Type 2 reloads the current posting and type 3 closes the screen; any other type is
        // ignored.
        if (event.type == 2) {
            requestDetail(supplyId);
        } else if(event.type == 3) {
            finish();
        }
    }
}
