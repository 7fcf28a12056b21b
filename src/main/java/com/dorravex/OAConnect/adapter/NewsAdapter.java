/*
 * Lists MarketInfo items as rows of a title and an optional thumbnail, reusing recycled rows
 * through a holder stored in the view's tag. Every row is forced to full width and 56dp height by
 * replacing its layout params on each bind.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.MarketInfo;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

    private final Context context;
    private final List<MarketInfo> items;

    public NewsAdapter(Context context, List<MarketInfo> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing; getItem and getView still index the
        // list directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsViewHolder holder;
        // Views are looked up only when a new row is inflated; a recycled row's holder is read
        // back from its tag.
        if (convertView == null) {
            holder = new NewsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.news_image_and_text_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.textview);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.imageview);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        holder.nameText.setText(items.get(position).infoTitle);
        // Both branches set the thumbnail's visibility because a recycled row may have hidden or
        // shown it for a previous item; a present URL is loaded at 40dp by 40dp.
        if (TextUtils.isEmpty(items.get(position).imgUrl)) {
            holder.thumbImage.setVisibility(View.GONE);
        } else {
            holder.thumbImage.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(items.get(position).imgUrl, Utils.dip2px(context, 40), Utils.dip2px(context, 40), holder.thumbImage);
        }

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(56));
        convertView.setLayoutParams(params);

        return convertView;
    }

    class NewsViewHolder {
        TextView nameText;
        ImageView thumbImage;
    }
}
