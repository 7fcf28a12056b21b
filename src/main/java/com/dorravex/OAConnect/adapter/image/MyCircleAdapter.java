/*
 * Binds the user's joined circles onto rows built from a fixed layout, relying on
 * ViewHolderAdapter for inflation, reuse and call order. createViewHolder builds a
 * MyCircleViewHolder, and bindItem casts the item to circle_info to fill the icon and name.
 * bindHolder is an empty hook that receives the position. The protected build and bind methods let
 * subclasses change how holders are created or filled.
 */
package com.dorravex.OAConnect.adapter.image;

import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ViewHolderAdapter;
import com.dorravex.OAConnect.model.circle.circle_info;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * My Circles adapter
 */
public class MyCircleAdapter extends ViewHolderAdapter {

    /**
     * Entries in the raw list must be circle_info, because bindItem casts each one.
     */
    public MyCircleAdapter(List list) {
        super(list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_circle_list_has_joinde_item;
    }

    @Override
    protected Object createViewHolder(View convertView) {
        return buildHolder(convertView);
    }

    @Override
    protected void bindViewHolder(Object viewHolder, int position) {
        bindHolder((MyCircleViewHolder)viewHolder, position);
    }

    @Override
    protected void bindItem(Object viewHolder, Object item) {
        bindCircleInfo((MyCircleViewHolder) viewHolder, (circle_info) item);
    }

    protected MyCircleViewHolder buildHolder(View convertView) {
        return new MyCircleViewHolder(convertView);
    }

    /**
     * Empty here; subclasses can override it to bind by position.
     */
    protected void bindHolder(MyCircleViewHolder holder, int id) {
    }

    protected void bindCircleInfo(MyCircleViewHolder holder, circle_info item) {
        // The icon is loaded centre-cropped at 45dp square.
        GlideUtils.loadRoundImageWithCenterCrop(item.getImgUrl(), 8, DeviceUtil.dp2px(45.0F), DeviceUtil.dp2px(45.0F), holder.avatar);
        holder.nameText.setText(item.getCirclename());
    }
    /**
     * View Holder
     */
    public static class MyCircleViewHolder {

        private RoundedImageView avatar;

        private TextView nameText;

        /**
         * Looks up the views once for each inflated row.
         */
        public MyCircleViewHolder(View view) {
            avatar = (RoundedImageView)view.findViewById(R.id.iv_circle_image);
            nameText = (TextView)view.findViewById(R.id.tv_circle_name);
        }
    }

}
