/*
 * Binds a list of auction goods records to item_pig_auction_goods rows of a ListView, caching the
 * row's views in a ViewHolder stored as the row tag. The list is never null, because the
 * constructor replaces null with an empty list. Each row shows the goods image or a default, the
 * name and the price, plus three text lines built from optional fields: each line leaves out an
 * empty part and joins two present parts with two spaces.
 */
package com.dorravex.OAConnect.adapter.pig;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.pig.PigMapJingJiaGoodsInfo;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞价商品列表
 */
public class PigGoodsAdapter extends BaseAdapter {

    private Context context;
    private List<PigMapJingJiaGoodsInfo> goodsList;

    public PigGoodsAdapter(Context context, List<PigMapJingJiaGoodsInfo> goodsList) {
        this.context = context;
        // Because the list is never null, getCount and getItem need no null checks; a given list
        // is used directly, not copied.
        this.goodsList = goodsList == null ? new ArrayList<PigMapJingJiaGoodsInfo>() : goodsList;
    }

    /**
     * A null list is ignored.
     */
    public void setData(List<PigMapJingJiaGoodsInfo> list) {
        if (list != null) {
            // The caller's list replaces the reference, so later changes to that list show after
            // the next notifyDataSetChanged.
            goodsList = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already carries the holder that was set below, so findViewById
        // runs only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pig_auction_goods, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_pig_goods_image);
            holder.name = (TextView) convertView.findViewById(R.id.tv_pig_goods_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_pig_goods_price);
            holder.manu = (TextView) convertView.findViewById(R.id.tv_pig_goods_manu);
            holder.info = (TextView) convertView.findViewById(R.id.tv_pig_goods_info);
            holder.date = (TextView) convertView.findViewById(R.id.tv_pig_goods_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PigMapJingJiaGoodsInfo info = goodsList.get(position);
        // A null or empty url shows the default drawable without calling Glide; otherwise the same
        // default goes to loadImage along with the url.
        if (TextUtils.isEmpty(info.goodsImg)) {
            holder.image.setImageResource(R.drawable.image_defalut);
        } else {
            GlideUtils.loadImage(info.goodsImg, R.drawable.image_defalut, holder.image);
        }
        holder.name.setText(info.goodsName);
        holder.price.setText(info.price);
        // Example: manuName "A" and address "B" give "A  B"; an empty address gives manuName
        // alone, even if it is empty too; an empty manuName gives the address.
        holder.manu.setText(TextUtils.isEmpty(info.address) ? info.manuName
                : (TextUtils.isEmpty(info.manuName) ? info.address : info.manuName + "  " + info.address));
        // Example: goodsNum "10" and weight "120" give the num label + "10", two spaces, then the
        // weight label + "120"; the separator appears only when something comes before it, and
        // with both fields empty the text is set to empty, which also clears a recycled row.
        StringBuilder detail = new StringBuilder();
        if (!TextUtils.isEmpty(info.goodsNum)) {
            detail.append(context.getString(R.string.pig_goods_num)).append(info.goodsNum);
        }
        if (!TextUtils.isEmpty(info.weight)) {
            if (detail.length() > 0) {
                detail.append("  ");
            }
            detail.append(context.getString(R.string.pig_goods_weight)).append(info.weight);
        }
        holder.info.setText(detail);
        // Same rule as the manu line, with sellDate first and status second.
        holder.date.setText(TextUtils.isEmpty(info.status) ? info.sellDate
                : (TextUtils.isEmpty(info.sellDate) ? info.status : info.sellDate + "  " + info.status));
        return convertView;
    }

    /**
     * Holds the six row views found once when the row is inflated.
     */
    static class ViewHolder {
        ImageView image;
        TextView name, price, manu, info, date;
    }
}
