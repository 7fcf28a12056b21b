/*
 * Lists circles, each with a name, subtitle, rounded icon and either an add button or an
 * already-added marker. Data arrives through setData, which ignores null, or through
 * sortAndSetData, which orders the list with CircleInfoComparator before refreshing. Pressing add
 * sends a signed-out user to LoginActivity. Otherwise the press goes to the registered
 * CircleClickListener at most once per second, using a lastClickTime shared by all rows.
 */
package com.dorravex.OAConnect.adapter.image;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleInfoComparator;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.model.circle.circle_info;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 圈子列表适配器
 */
public class CircleInfoAdapter extends BaseAdapter {
    /**
     * Time of the last accepted add click, shared by every row, so a tap on a second row within
     * one second is also dropped.
     */
    protected long lastClickTime;
    /**
     * Starts empty so getCount works before any data arrives.
     */
    private List<circle_info> circleList = new ArrayList<>();
    private Context context;
    private CircleClickListener listener;

    public CircleInfoAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * set circle click listener
     */
    public void setListener(CircleClickListener circleInfoListAdapterInterface) {
        listener = circleInfoListAdapterInterface;
    }

    /**
     * setData
     */
    public void setData(List<circle_info> infoList) {
        // A null list is ignored and the current data is kept.
        if (infoList != null) {
            this.circleList = infoList;
            notifyDataSetChanged();
        }
    }

    /**
     * sort data and set
     */
    @SuppressWarnings("unchecked")
    public void sortAndSetData(List<circle_info> infoList) {
        // Unlike setData, this stores null as given. The list is sorted in place, so the caller's
        // list order changes too.
        this.circleList = infoList;
        if (circleList != null) {
            Collections.sort(circleList, new CircleInfoComparator());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return circleList.size();
    }

    @Override
    public Object getItem(int position) {
        return circleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from each circle's own id, not from its position.
        return circleList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // model is final so the click listener created below captures this row's circle.
        final circle_info model = circleList.get(position);

        CircleInfoViewHolder holder;

        if (convertView == null) {

            holder = new CircleInfoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_info_list_item, null);

            holder.name = ((TextView) convertView.findViewById(R.id.circle_info_name_textView));
            holder.remark = ((TextView) convertView.findViewById(R.id.circle_info_remark_textView));
            holder.icon = ((RoundedImageView) convertView.findViewById(R.id.circle_info_icon_imageView));
            holder.addButton = ((Button) convertView.findViewById(R.id.circle_info_add_button));
            holder.addLayout = ((LinearLayout) convertView.findViewById(R.id.circle_info_add_nvg_layout));

            convertView.setTag(holder);
        } else {
            holder = (CircleInfoViewHolder) convertView.getTag();
        }

        // title (circle name)
        holder.name.setText(model.getCirclename());
        // subtitle
        holder.remark.setText(model.getSubtitle());
        // circle icon
        GlideUtils.loadRoundImageWithCenterCrop(model.getImgUrl(), 8, DeviceUtil.dp2px(45.0F), DeviceUtil.dp2px(45.0F), holder.icon);

        // button
        if (model.getIsadd().equals("1")) {//already added
            holder.addButton.setVisibility(View.GONE);
            holder.addLayout.setVisibility(View.VISIBLE);
        } else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.GONE);
        }

        // A fresh listener on each bind replaces the one left by the recycled row's earlier item.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check runs before the throttle, so the login redirect is never
                // rate-limited and does not touch lastClickTime.
                if (!LoginManager.create(context).isLoggedIn()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else if (System.currentTimeMillis() - lastClickTime > 1000) {

                    // The time is recorded before the listener is called. With clicks at 0 ms and
                    // 800 ms, the second is dropped; a click at 1500 ms passes because 1500 − 0 >
                    // 1000.
                    lastClickTime = System.currentTimeMillis();

                    // With no listener registered, an accepted click only updates lastClickTime.
                    if (listener != null) {
                        listener.onCircleAdd(model);
                    }
                }
            }
        });

        return convertView;
    }


    /**
     * View holder
     */
    class CircleInfoViewHolder {

        private TextView name;                  // name

        private TextView remark;                // subtitle

        private RoundedImageView icon;          // icon

        private Button addButton;               // add button

        private LinearLayout addLayout;         // already added flag

    }

    /**
     * Called with the row's circle when an add click passes the login and time checks.
     */
    public interface CircleClickListener {
        void onCircleAdd(circle_info circle_info);
    }
}
