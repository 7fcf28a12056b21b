/*
 * Fills a bottom panel on the pig-farm map with one farm's shop, its goods and links, and opens
 * those links in the web view only for logged-in users. The caller creates the dialog and calls
 * initView to inflate the layout, size the window and find the views. It then calls setData, which
 * uses those views and so must come after initView. setData may be called again for another farm,
 * since it clears the goods rows and resets the visibility it manages. Each link goes through
 * openUrl, which sends users who are not logged in to the login screen instead.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.model.pig.PigFarmGoods;
import com.dorravex.OAConnect.model.pig.PigFarmInfo;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

/**
 * Description：猪场地图下方浮窗
 */
public class PigFarmBottomDialog extends Dialog implements View.OnClickListener{

    Context context;

    LinearLayout companyLayout;
    LinearLayout shopLayout;
    LinearLayout goodsListLayout;
    LinearLayout closeLayout;

    TextView companyText;
    TextView shopText;
    TextView shopGoText;
    TextView shopNoDataText;
    TextView shopUrlGoText;
    ImageView companyTagImage;
    PigFarmInfo pigFarmInfo;

    private String categoryId = "";
    /**
     * These three prefixes are set by setData and joined with ids to build the links each row
     * opens.
     */
    String auctionUrl = "";//流拍信息页
    String shopUrl = "";//商铺home页
    String goodsLoadUrl = "";//商品信息页
    /**
     * Only stores the context; no views exist until initView runs.
     */
    public PigFarmBottomDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }
    public void initView() {
        View DialogView = LayoutInflater.from(context).inflate(R.layout.map_pig_bottom_dialog, null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  //软键盘默认隐藏，弹出时调整窗口大小
        setContentView(DialogView);
        adjustWindow();

        companyLayout = (LinearLayout) DialogView.findViewById(R.id.map_pig_bottom_company_layout);
        shopLayout = (LinearLayout) DialogView.findViewById(R.id.map_pig_bottom_shop_layout);
        closeLayout = (LinearLayout) DialogView.findViewById(R.id.pig_map_close);

        companyTagImage = (ImageView) DialogView.findViewById(R.id.map_pig_bottom_company_tag);
        companyText = (TextView) DialogView.findViewById(R.id.map_pig_bottom_company);
        shopText = (TextView) DialogView.findViewById(R.id.map_pig_bottom_shop);
        shopGoText = (TextView) DialogView.findViewById(R.id.map_pig_bottom_shop_go);

        goodsListLayout = (LinearLayout) DialogView.findViewById(R.id.map_pig_bottom_goodslist);

        shopNoDataText = (TextView) DialogView.findViewById(R.id.map_pig_bottom_shop_not_data);
        shopUrlGoText = (TextView) DialogView.findViewById(R.id.map_pig_bottom_shop_url_go);
        shopUrlGoText.setOnClickListener(this);

        closeLayout.setOnClickListener(this);
    }
    /**
     * Example of the URLs built below, with goodsId 42: an item whose source is "7" opens
     * auctionUrl followed by 42, and any other item opens goodsLoadUrl followed by &goodsId=42.
     * The company and shop rows open shopUrl followed by shopId.
     */
    public void setData(final PigFarmInfo model,String categoryId,String sURL_auctionURL,String sURL_shopUrl,String sURL_goodsLoad) {
        this.auctionUrl = sURL_auctionURL;
        this.shopUrl = sURL_shopUrl;
        this.goodsLoadUrl = sURL_goodsLoad;

        this.pigFarmInfo = model;
        this.categoryId = categoryId;

        companyText.setText(model.shopName);
        shopText.setText(model.manuName);

        // Resets the tag icon, the no-data text and the goods rows so nothing from a previous farm
        // remains.
        companyTagImage.setVisibility(View.VISIBLE);
        shopNoDataText.setVisibility(View.GONE);
        goodsListLayout.removeAllViews();

        // authSign "1" and "2" pick different tag icons; any other value hides the tag.
        if (model.authSign.equals("1")) {// 个人
            companyTagImage.setImageResource(R.drawable.pig_map_jingjia_geren);
        }else if (model.authSign.equals("2")) {// 企业
            companyTagImage.setImageResource(R.drawable.pig_map_jingjia_qiye);
        }else {// 其他
            companyTagImage.setVisibility(View.GONE);
        }

        // Both rows capture model, so they keep opening the shop of the farm passed to this call.
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(shopUrl+model.shopId);
            }
        });
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(shopUrl+model.shopId);
            }
        });

        // A null goods list adds no rows and leaves the no-data text hidden.
        if (model.framGoodsList != null) {
            // 商品列表
            for (int i = 0; i < model.framGoodsList.size(); i++) {
                final PigFarmGoods goodsModel = model.framGoodsList.get(i);

                View map_pig_list_item_view = View.inflate(context, R.layout.map_pig_bottom_dailog_item, null);
                TextView map_pig_bottom_item_goods_tag = (TextView) map_pig_list_item_view.findViewById(R.id.map_pig_bottom_item_goods_tag);
                TextView map_pig_bottom_item_goodsName = (TextView) map_pig_list_item_view.findViewById(R.id.map_pig_bottom_item_goodsName);
                TextView map_pig_bottom_item_goodsNum = (TextView) map_pig_list_item_view.findViewById(R.id.map_pig_bottom_item_goodsNum);
                TextView map_pig_bottom_item_weight = (TextView) map_pig_list_item_view.findViewById(R.id.map_pig_bottom_item_weight);

                TextView map_pig_bottom_item_sellDate = (TextView) map_pig_list_item_view.findViewById(R.id.map_pig_bottom_item_sellDate);
                TextView map_pig_bottom_item_price = (TextView) map_pig_list_item_view.findViewById(R.id.map_pig_bottom_item_price);

                map_pig_bottom_item_goodsName.setText(goodsModel.goodsName);
                map_pig_bottom_item_goodsNum.setText(goodsModel.goodsNum);
                map_pig_bottom_item_weight.setText(goodsModel.weight);
                map_pig_bottom_item_price.setText(goodsModel.price);


                if (StringUtil.notEmpty(goodsModel.sellDate)) {
                    map_pig_bottom_item_sellDate.setText(goodsModel.sellDate);
                    map_pig_bottom_item_sellDate.setVisibility(View.VISIBLE);
                }else {
                    map_pig_bottom_item_sellDate.setVisibility(View.GONE);
                }

                // 流拍进入详情
                final String URLgoodsLoadInfo;
                // Only source "7" shows the item tag and uses the auction page; an empty or other
                // source uses the goods page.
                if (StringUtil.notEmpty(goodsModel.source)) {
                    if (goodsModel.source.equals("7")) {// 流拍
                        map_pig_bottom_item_goods_tag.setVisibility(View.VISIBLE);
                        URLgoodsLoadInfo = auctionUrl+goodsModel.goodsId;
                    }else {
                        map_pig_bottom_item_goods_tag.setVisibility(View.GONE);
                        URLgoodsLoadInfo = goodsLoadUrl+"&goodsId="+goodsModel.goodsId;
                    }
                }else {
                    map_pig_bottom_item_goods_tag.setVisibility(View.GONE);
                    URLgoodsLoadInfo = goodsLoadUrl+"&goodsId="+goodsModel.goodsId;
                }

                // URLgoodsLoadInfo is final and local to each loop pass, so each row keeps its own
                // link.
                map_pig_list_item_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(URLgoodsLoadInfo);
                    }
                });

                goodsListLayout.addView(map_pig_list_item_view);
            }

            // 查看更多 取决于 列表数据
            if (model.framGoodsList.size() <= 3) {
                // Three or fewer goods, including none, show the no-data text; more than three
                // hide it.
                shopNoDataText.setVisibility(View.VISIBLE);
            }else {
                shopNoDataText.setVisibility(View.GONE);
            }

        }

        // 查看更多产品
        if (StringUtil.notEmpty(model.goods_url)) {
            // A non-empty goods_url shows the more-products link and hides the no-data text,
            // overriding the count check above.
            shopUrlGoText.setVisibility(View.VISIBLE);
            shopNoDataText.setVisibility(View.GONE);
        }else {
            shopUrlGoText.setVisibility(View.GONE);
        }
    }
    public void adjustWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Casts the context to an Activity, so the dialog must be built with one; the size comes
        // from the activity's default display.
        WindowManager m = ((Activity)context).getWindowManager();
        @SuppressWarnings("deprecation")
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The window gets half the display height at full width. y is the display height minus
        // 99.9% of it; for example, a 2000-pixel display gives height 1000 and y = 2000 - 1998 =
        // 2.
        p.height = (int) (d.getHeight() * 0.5);
        p.width = d.getWidth();
        p.y = d.getHeight()-(int)(d.getHeight() * 0.999);
        dialogWindow.setAttributes(p);
    }
    @Override
    public void onClick(View v) {
        // 查看更多
        if (v.getId() == R.id.map_pig_bottom_shop_url_go) {
            // Relies on the model stored by setData for the goods_url to open.
            openUrl(pigFarmInfo.goods_url);
        }
        // 关闭
        if (v.getId() == R.id.pig_map_close) {
            dismiss();
        }
    }
    private void openUrl(String strURL) {
        // When the user is not logged in, only the login screen is started; this code does not
        // open the requested URL afterwards.
        if (LoginManager.create(context).isLoggedIn()) {
            WebNavigator.openWebPage(strURL, context);
        }else {
            context.startActivity(new Intent(context,LoginActivity.class));
        }
    }
}
