/*
 * Lists shake results, each row showing a title, a content text placed in the distance field, an
 * avatar and a sex icon. The list is given once in the constructor and held by reference; getView
 * recycles rows through ShakeHolder and sets every view on each bind.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.circle.shake.ShakeAShakeModel;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ShakeListAdapter extends BaseAdapter {
    private Context context;
    private List<ShakeAShakeModel> shakeList;

    public ShakeListAdapter(Context mContext, List<ShakeAShakeModel> list) {
        this.context = mContext;
        this.shakeList = list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return shakeList.size();
    }

    @Override
    public Object getItem(int position) {
        return shakeList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShakeHolder holder;
        // The holder is created once per inflated row and stored as its tag so recycled rows skip
        // the lookups.
        if (convertView == null) {
            holder = new ShakeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shake_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.portraitView = (ImageView) convertView.findViewById(R.id.imvHeaderPortrait);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tc_distance);
            holder.sexView = (ImageView) convertView.findViewById(R.id.iv_sex);
            convertView.setTag(holder);
        } else {
            holder = (ShakeHolder) convertView.getTag();
        }
        holder.titleView.setText(shakeList.get(position).title);
        // The model's content text is what fills the distance view.
        holder.distanceView.setText(shakeList.get(position).content);

        // An empty image URL skips the load and sets the default drawable, which also clears a
        // picture left on a recycled row; otherwise the image loads at a 60 dp square.
        if (!TextUtils.isEmpty(shakeList.get(position).imageurl)) {
            GlideUtils.loadImage(shakeList.get(position).imageurl,R.drawable.contacts_user_default, DeviceUtil.dp2px(60),DeviceUtil.dp2px(60),holder.portraitView);
        } else {
            holder.portraitView.setImageResource(R.drawable.contacts_user_default);
        }
        // remark "1" shows the male icon, "0" the female icon, anything else hides it; remark must
        // be non-null since equals is called on it.
        if (shakeList.get(position).remark.equals("1")) {// 男
            holder.sexView.setVisibility(View.VISIBLE);
            holder.sexView.setImageResource(R.drawable.ic_sex_male);
        } else if (shakeList.get(position).remark.equals("0")) {// 女
            holder.sexView.setVisibility(View.VISIBLE);
            holder.sexView.setImageResource(R.drawable.ic_sex_female);
        }else{//暂时未显示性别
            holder.sexView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ShakeHolder {
        TextView titleView;
        ImageView portraitView;
        TextView distanceView;
        ImageView sexView;
    }
}
