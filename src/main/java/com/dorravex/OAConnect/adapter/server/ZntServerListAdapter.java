/*
 * Fills a list of ZntServerListItem rows in one of two modes, shop or person. setData replaces the
 * items, the keyword and the mode together, then refreshes. getView reuses rows through a view
 * holder, then sets the icon, name, description, area and rating from the item at that position.
 * The shop flag decides the default icon. It also decides whether the time field shows the item's
 * distance or text that DateUtil derives from a stored millisecond timestamp and the current time.
 */
package com.dorravex.OAConnect.adapter.server;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.model.server.ZntServerListItem;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ColoredRatingBar;

import java.util.List;

public class ZntServerListAdapter extends BaseAdapter {
    List<ZntServerListItem> items;
    LayoutInflater inflater;
    Context context;
    /**
     * Default icon for the row being bound. It is rewritten at the start of every getView, before
     * use.
     */
    private int iconRes;
    /**
     * An empty keyword makes descriptions display as plain text.
     */
    private String keyword = "";
    private boolean isShop = false;
    class ListViewHolder{
        ImageView headImage;
        TextView nickNameView;
        TextView addressView;
        TextView contentView;
        TextView timeView;
        ColoredRatingBar ratingBar;
    }
    public ZntServerListAdapter(Context mContext) {
        context = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * All three values are replaced before notifyDataSetChanged, so the redraw sees them together.
     * getCount reads items.size() directly, so rows are only valid after the first setData.
     */
    public void setData(List<ZntServerListItem> itemList ,String match,boolean isShop){
        items = itemList;
        keyword = match;
        this.isShop = isShop;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.zntserver_znt_list_item, null);
            viewHolder = new ListViewHolder();
            viewHolder.headImage = (ImageView)convertView.findViewById(R.id.head_imageView);
            viewHolder.nickNameView = (TextView)convertView.findViewById(R.id.title_textView);
            viewHolder.addressView = (TextView)convertView.findViewById(R.id.addre_textView);
            viewHolder.contentView = (TextView)convertView.findViewById(R.id.content_textView);
            viewHolder.timeView = (TextView)convertView.findViewById(R.id.timer_textView);
            viewHolder.ratingBar = (ColoredRatingBar)convertView.findViewById(R.id.score_bar);
            // The holder stores the looked-up views on the row, so later binds of a recycled row
            // skip findViewById.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ListViewHolder)convertView.getTag();
        }
        viewHolder.addressView.setSingleLine();//单行显示
        viewHolder.addressView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));//尾部以省略号结尾
        // Shop rows put the distance text in the time slot. Other rows parse datetime as a long,
        // so a non-numeric value throws NumberFormatException.
        if (isShop){
            iconRes = R.drawable.shop_default_icon;
            viewHolder.timeView.setText(items.get(position).distance);
        }else {
            iconRes = R.drawable.contacts_user_default;
            if (!TextUtils.isEmpty(items.get(position).datetime)){
                viewHolder.timeView.setText(DateUtil.dateCircleNoteCompare(Long.parseLong(items.get(position).datetime),System.currentTimeMillis()));
            }else {
                // Clearing matters because a recycled row may still show the previous item's time.
                viewHolder.timeView.setText("");
            }
        }
        // With an icon URL, GlideUtils gets iconRes and a 60dp by 60dp target size. Without one,
        // the mode's default icon is set directly so a recycled row does not keep the old picture.
        if (!TextUtils.isEmpty(items.get(position).headIcon)){
            GlideUtils.loadImage(items.get(position).headIcon,iconRes,Utils.dip2px(context,60),Utils.dip2px(context,60),viewHolder.headImage);
        }else {
            viewHolder.headImage.setImageResource(iconRes);
        }

        viewHolder.nickNameView.setText(items.get(position).nickName);
        if (!TextUtils.isEmpty(keyword)){
            // The output of StringUtil.setHighlight is parsed as HTML, so any markup it places
            // around the keyword is rendered rather than shown as text.
            viewHolder.contentView.setText(Html.fromHtml(StringUtil.setHighlight(items.get(position).desc,keyword)));
        }else {
            viewHolder.contentView.setText(items.get(position).desc);
        }

        // The area value is turned into a full name through AreaManager. Names longer than ten
        // characters keep their first eight plus three dots, so a 12-character name shows as 11
        // characters. An empty name shows the fixed fallback label.
        String areaName = AreaManager.create(context).getFullAreaName(items.get(position).area);
        if (!TextUtils.isEmpty(areaName)){
            String tempAreaName = areaName;
            if (areaName.length()>10){
                tempAreaName = tempAreaName.substring(0,8)+"...";
            }
            viewHolder.addressView.setText(tempAreaName);
        }else {
            viewHolder.addressView.setText("全国");
        }

        // score is passed to the rating bar unchanged.
        viewHolder.ratingBar.setRating(items.get(position).score);
        return convertView;
    }
}
