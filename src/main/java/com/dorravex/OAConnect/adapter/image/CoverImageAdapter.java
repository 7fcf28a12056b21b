/*
 * Binds cover images in a two-column grid from a replaceable list. Each bind sizes the thumbnail
 * from the screen width, loads it center-cropped at that size, and sets the title, a price label
 * and a status badge. A null list shows no rows.
 */
package com.dorravex.OAConnect.adapter.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.image.CoverImageInfo;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

/**
 * 封面图库的网格：缩略图、标题，价格（免费或积分）和状态（已兑换、使用中）。
 */
public class CoverImageAdapter extends BaseAdapter {
    private Context context;
    private List<CoverImageInfo> coverImageList;

    public CoverImageAdapter(Context context, List<CoverImageInfo> coverImageList) {
        this.context = context;
        this.coverImageList = coverImageList;
    }

    public void updateData(List<CoverImageInfo> coverImageList) {
        this.coverImageList = coverImageList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coverImageList == null ? 0 : coverImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return coverImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cover_image, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CoverImageInfo coverImageInfo = coverImageList.get(position);
        // 两列，图片比例与详情页相同（750:400）
        int width = (DeviceUtil.getScreenWidth() - DeviceUtil.dp2px(30)) / 2;
        // The width is the screen minus 30dp of margins, split over two columns. Example: a 1080px
        // screen where 30dp is 90px gives (1080 - 90) / 2 = 495px wide and 495 * 400 / 750 = 264px
        // tall, with integer division dropping any remainder. The params are recomputed on every
        // bind.
        ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
        lp.width = width;
        lp.height = width * 400 / 750;
        holder.imageView.setLayoutParams(lp);
        // The load is given the computed size, so the crop matches the box set just above.
        GlideUtils.loadImageWithCenterCrop(coverImageInfo.getImageUrl() + "?imageView2/0/w/360", lp.width, lp.height, holder.imageView);
        holder.titleView.setText(coverImageInfo.getTitle());
        // A price of 0 shows the free label. Any other price shows the number followed by the
        // points suffix, so 20 becomes "20" plus that string.
        if (coverImageInfo.getPrice() == 0) {
            holder.priceView.setText(context.getString(R.string.set_service_project_price_free));
        } else {
            holder.priceView.setText(coverImageInfo.getPrice() + context.getString(R.string.cover_image_exchange_integral));
        }
        // 状态：1 已拥有（付费的显示已兑换），2 使用中
        if (coverImageInfo.getStatus() == 2) {
            // Status 2 shows in use whatever the price. Status 1 shows exchanged only for paid
            // covers, so an owned free cover shows no badge, and any other status hides it.
            // Visibility is set in every branch because rows are recycled.
            holder.statusView.setText(context.getString(R.string.cover_image_status_in_use));
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (coverImageInfo.getStatus() == 1 && coverImageInfo.getPrice() > 0) {
            holder.statusView.setText(context.getString(R.string.cover_image_status_has_exchange));
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView priceView;
        private TextView statusView;

        ViewHolder(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.iv_cover_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_cover_image_title);
            priceView = (TextView) itemView.findViewById(R.id.tv_cover_image_price);
            statusView = (TextView) itemView.findViewById(R.id.tv_cover_image_status);
        }
    }
}
