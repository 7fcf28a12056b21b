/*
 * Binds one shop entry of a list: getView reuses or inflates the row, caches its child views in a
 * ShopViewHolder stored as the row's tag, then attaches click handlers and fills the row from a
 * ZntServerInfo.ShopInfo. bindData fills the header, address and activity strip, and hands the
 * horizontal goods strip to bindGoods, which rebuilds it on every bind. The context field is
 * overwritten on each getView call and read later by the goods click handlers and
 * ShopClickListener, so getView must have run before any of them fire. A shop flagged as needing
 * login sends a logged-out user to MainActivity's login screen instead of opening its page.
 */
package com.dorravex.OAConnect.adapter.server.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.model.server.function.ZntServerInfo;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.roundedimageview.RoundedImageView;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

import java.util.List;

public class ShopItemBinder{
    /**
     * Last context passed to getView; also used to inflate goods cells, resolve colors and
     * strings, and start activities from click handlers.
     */
    private Context context;



    /**
     * A null convertView gets a fresh fragment_shop_item row with its holder kept in the tag,
     * while a recycled view reuses that holder, so view lookups run once per row. Listeners and
     * data are rebound on every call because a recycled row still carries the previous shop.
     */
    public View getView(Context mContext,View convertView,ZntServerInfo.ShopInfo shopInfo) {
        context=mContext;
        ShopViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(mContext, R.layout.fragment_shop_item, null);
            holder = new ShopViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ShopViewHolder) convertView.getTag();
        }
        bindClickListeners(holder,shopInfo);
        bindData(holder,shopInfo);
        return  convertView;
    }







    /**
     * Each view gets its own ShopClickListener over the same shopInfo; the listener tells them
     * apart by view id, so these views must keep the ids handled in onClick.
     */
    private void bindClickListeners(ShopViewHolder holder,ZntServerInfo.ShopInfo shopInfo){
        holder.goStrollButton.setOnClickListener(new ShopClickListener(shopInfo));
        holder.navigationButton.setOnClickListener(new ShopClickListener(shopInfo));
        holder.activitiesText.setOnClickListener(new ShopClickListener(shopInfo));

    }

    /**
     * Every optional field has both a show branch and a hide or clear branch, which a recycled row
     * needs so values from the previously bound shop do not remain.
     */
    private void bindData(ShopViewHolder holder,ZntServerInfo.ShopInfo shopInfo){
        holder.shopImage.setCornerRadius(360f);
        String shopImageUrl= shopInfo.getIcon();
        // The resize query with width and height 90 is appended only to a non-empty URL; a null
        // icon passes to GlideUtils unchanged instead of becoming the text null plus the query.
        if (!TextUtils.isEmpty(shopImageUrl)){
            shopImageUrl=shopImageUrl+"?imageView2/1/w/90/h/90";
        }
        GlideUtils.loadCircleImage(shopImageUrl,holder.shopImage);
        holder.shopName.setText(shopInfo.getTitle());

        if (!TextUtils.isEmpty(shopInfo.getSummary())){
            holder.businessScope.setVisibility(View.VISIBLE);
            holder.businessScope.setText(shopInfo.getSummary());
        }else {
            holder.businessScope.setVisibility(View.GONE);
        }
        // A missing location clears the address to an empty string rather than hiding the view.
        if (shopInfo.getLocation()!=null){
            holder.address.setText(shopInfo.getLocation().getAddress());
        }else {
            holder.address.setText("");
        }
        bindGoods(holder,shopInfo);

        // The activity strip shows the news title only when news exists; taps on it are handled by
        // ShopClickListener.
        if (shopInfo.getNews()!=null){
            holder.activitiesContainer.setVisibility(View.VISIBLE);
            holder.activitiesText.setText(shopInfo.getNews().getTitle());
        }else {
            holder.activitiesContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the old cells, then inflates one cell per item, showing at most five goods followed
     * by a "more" cell; the scroll view is hidden when the goods entity or its item list is null
     * or empty.
     */
    private void bindGoods(ShopViewHolder holder,ZntServerInfo.ShopInfo shopInfo){
       // A recycled row still holds the previous shop's cells, which would pile up under the new
       // ones without this clear.
       if (holder.goodsContainer.getChildCount()>0){
           holder.goodsContainer.removeAllViews();
       }
        ZntServerInfo.ShopInfo.ShopGoodsEntity goodsEntity=shopInfo.getGoods();
        if (goodsEntity!=null) {

            List<ZntServerInfo.ShopInfo.ShopGoodsEntity.ShopGoodsInfo> goodsInfoList = goodsEntity.getItems();

            if (goodsInfoList!=null&&goodsInfoList.size()>0) {
                holder.goodsScroll.setVisibility(View.VISIBLE);
                // one extra slot for the "more" entry, which replaces the sixth item
                for (int i = 0; i < goodsInfoList.size()+1; i++) {
                    // A new cell is inflated on every pass, including the extra slot, but is
                    // attached to goodsContainer only in the i==5 branch or when i is a valid item
                    // index.
                    View serviceTypeView = LayoutInflater.from(context).inflate(R.layout.fragment_shop_goods_item, null);

                    final LinearLayout goodsItem = (LinearLayout) serviceTypeView.findViewById(R.id.ll_shop_goods_item);
                    final RelativeLayout goodsImageLayout=(RelativeLayout) serviceTypeView.findViewById(R.id.rl_shop_goods_image);
                    ImageView goodsImage = (ImageView) serviceTypeView.findViewById(R.id.iv_shop_goods_image);
                    TextView goodsName = (TextView) serviceTypeView.findViewById(R.id.tv_shop_goods_name);
                    TextView goodsDisCountInfo=(TextView) serviceTypeView.findViewById(R.id.tv_shop_goods_discount_info);

                    // The target URL is not captured here; it is read from goodsItem's tag at
                    // click time, set below to either the item URL or the more URL.
                    goodsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A login-only shop opens the page only for a logged-in user;
                            // otherwise context is cast to MainActivity to show login, so such
                            // shops rely on the binder being given that activity.
                            if (shopInfo.isIsLogin()){
                                if (!LoginManager.create(context).isLoggedIn()){
                                    ((MainActivity)context).toLoginActivity();
                                }else {
                                    String url = (String) goodsItem.getTag();
                                    WebNavigator.openWebPage(url,context);
                                }
                            }else {
                                String url = (String) goodsItem.getTag();
                                WebNavigator.openWebPage(url,context);
                            }
                        }
                    });

                    // These params are changed and set back below because the "more" cell and a
                    // goods cell share one layout file but need different sizes.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goodsItem.getLayoutParams();
                    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) goodsImageLayout.getLayoutParams();
                    RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) goodsImage.getLayoutParams();
                     // Worked cases: with 8 items, i=0..4 add five goods cells and i=5 adds this
                     // cell and returns, so items 6..8 never appear; with exactly 5 items the
                     // extra slot i=5 lands here; with 3 items the loop ends at i=3 and no "more"
                     // cell is added.
                     if (i==5){
                         goodsImageLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_common));
                         goodsItem.setTag(goodsEntity.getMoreUrl());
                         // -2 is LayoutParams.WRAP_CONTENT, so the "more" cell sizes to its
                         // content with no right margin; its image area is 49 by 90 dp around a 20
                         // dp icon.
                         params.width = -2;
                         params.height = -2;
                         params.rightMargin = 0;
                         lParams.width=DeviceUtil.dp2px(49f);
                         lParams.height=DeviceUtil.dp2px(90f);
                         llParams.width=DeviceUtil.dp2px(20f);
                         llParams.height=DeviceUtil.dp2px(20f);
                         goodsItem.setLayoutParams(params);
                         goodsImageLayout.setLayoutParams(lParams);
                         goodsImage.setLayoutParams(llParams);

                         goodsImage.setImageResource(R.drawable.ic_see_more);
                         goodsName.setText(context.getString(R.string.zlw_news_more));

                         holder.goodsContainer.addView(serviceTypeView);
                         // Returning ends bindGoods right after the "more" cell; goodsScroll was
                         // already made visible above.
                         return;
                     }
                   else {
                            // In the extra slot for a list shorter than six, i equals the size, so
                            // nothing is bound or added.
                            if (i < goodsInfoList.size()) {
                                goodsImageLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_shop_goods_item));
                                goodsItem.setTag(goodsInfoList.get(i).getUrl());
                                // Goods cells are a fixed 91 dp wide with a 10 dp gap; the 90 dp
                                // image sits inside a 91 dp frame.
                                params.width = DeviceUtil.dp2px(91f);
                                params.height = -2;
                                params.rightMargin = DeviceUtil.dp2px(10f);
                                lParams.width = DeviceUtil.dp2px(91f);
                                lParams.height = DeviceUtil.dp2px(91f);
                                llParams.width = DeviceUtil.dp2px(90f);
                                llParams.height = DeviceUtil.dp2px(90f);
                                goodsItem.setLayoutParams(params);
                                goodsImageLayout.setLayoutParams(lParams);
                                goodsImage.setLayoutParams(llParams);

                                String goodsImageUrl = goodsInfoList.get(i).getImage();
                                // Same empty check as the shop icon, with a 180 by 180 size
                                // request.
                                if (!TextUtils.isEmpty(goodsImageUrl)){
                                    goodsImageUrl=goodsImageUrl+"?imageView2/1/w/180/h/180";
                                }
                                GlideUtils.loadImage(goodsImageUrl, goodsImage);
                                goodsName.setText(goodsInfoList.get(i).getTitle());
                                String goodsDiscountTips=goodsInfoList.get(i).getTips();
                                // Cells are freshly inflated, so an absent tip leaves the discount
                                // label as the layout defines it.
                                if (!TextUtils.isEmpty(goodsDiscountTips)){
                                    goodsDisCountInfo.setVisibility(View.VISIBLE);
                                    goodsDisCountInfo.setText(goodsDiscountTips);
                                }

                                holder.goodsContainer.addView(serviceTypeView);
                            }
                        }
                }
            }else {
                holder.goodsScroll.setVisibility(View.GONE);
            }
        }else {
            holder.goodsScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's child views, found once per inflated row; the enclosing binder reads the
     * fields directly.
     */
    class ShopViewHolder {
        private RoundedImageView shopImage;
        private TextView  shopName;
        private TextView goStrollButton;
        private TextView businessScope;
        private TextView address;
        private TextView navigationButton;
        private HorizontalScrollView goodsScroll;
        private LinearLayout goodsContainer;
        private LinearLayout activitiesContainer;
        private TextView activitiesText;

        public ShopViewHolder(View rootView) {
            shopImage = (RoundedImageView) rootView.findViewById(R.id.iv_shop_image);
            shopName = (TextView) rootView.findViewById(R.id.tv_shop_name);
            goStrollButton= (TextView) rootView.findViewById(R.id.tv_shop_go_stroll);
            businessScope= (TextView) rootView.findViewById(R.id.tv_shop_business_scope);
            address= (TextView) rootView.findViewById(R.id.tv_shop_address);
            navigationButton= (TextView) rootView.findViewById(R.id.tv_shop_position_navigation);
            goodsScroll=(HorizontalScrollView) rootView.findViewById(R.id.sv_shop_goods);
            goodsContainer=(LinearLayout) rootView.findViewById(R.id.ll_shop_goods);
            activitiesContainer=(LinearLayout) rootView.findViewById(R.id.ll_shop_activities);
            activitiesText=(TextView) rootView.findViewById(R.id.tv_shop_activities);
        }

    }

    /**
     * Reads the outer binder's context field at click time, so it uses whichever context the last
     * getView received.
     */
    class ShopClickListener implements View.OnClickListener{
        private ZntServerInfo.ShopInfo shopInfo;

        ShopClickListener(ZntServerInfo.ShopInfo shopInfo) {
            this.shopInfo = shopInfo;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.tv_shop_go_stroll:
                    if (shopInfo.isIsLogin()){
                        if (!LoginManager.create(context).isLoggedIn() ){
                            ((MainActivity)context).toLoginActivity();
                        }else {
                            WebNavigator.openWebPage(shopInfo.getUrl(),context);
                        }
                    }else {
                        WebNavigator.openWebPage(shopInfo.getUrl(),context);
                    }
                    break;
                // Coordinates and address go as strings under lon, lat and poiname; without a
                // location the Bundle stays empty but the map activity still starts.
                case R.id.tv_shop_position_navigation:
                    Intent intent = new Intent(context, MapNavigationLocationActivity.class);
                    Bundle data = new Bundle();

                    if(shopInfo.getLocation()!=null) {
                        data.putString("lon", shopInfo.getLocation().getLng());
                        data.putString("lat", shopInfo.getLocation().getLat());
                        data.putString("poiname", shopInfo.getLocation().getAddress());
                    }
                    intent.putExtras(data);
                    context.startActivity(intent);
                    break;
                // Same login rule as the other buttons; a missing news entry makes the tap do
                // nothing.
                case R.id.tv_shop_activities:
                    if (shopInfo.isIsLogin()){
                        if (!LoginManager.create(context).isLoggedIn() ){
                            ((MainActivity)context).toLoginActivity();
                        }else {
                            if (shopInfo.getNews()!=null){
                                WebNavigator.openWebPage(shopInfo.getNews().getUrl(),context);
                            }
                        }
                    }else {
                        if (shopInfo.getNews()!=null){
                            WebNavigator.openWebPage(shopInfo.getNews().getUrl(),context);
                        }
                    }
                    break;
            }

        }
    }


}
