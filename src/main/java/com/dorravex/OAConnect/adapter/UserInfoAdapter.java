/*
 * Shows a profile as rows of label/value pairs read from maps keyed "type" and "value". When
 * isLogin is true the phone icon is hidden, and a phone button appears only on the 手机 row while
 * isAuthorized is 0. Otherwise the icon shows on the 手机 row and the button stays hidden. A single
 * listener set through setClickListener is attached to every row's button.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> items;
    private View.OnClickListener clickListener;
    private String userType;
    private boolean isLogin = false;
    private int isAuthorized;

    public UserInfoAdapter(Context context, ArrayList<HashMap<String, String>> list, boolean isLogin, String userType,int isAuthorized) {
        this.context = context;
        this.items = list;
        this.userType = userType;
        this.isLogin = isLogin;
        this.isAuthorized=isAuthorized;
    }

    /**
     * May be called after construction; each bind attaches whichever listener is current, so rows
     * bound afterwards pick it up.
     */
    public void setClickListener(View.OnClickListener mOnclick){
        clickListener=mOnclick;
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
        UserInfoHolder holder;
        if (convertView == null) {
            holder = new UserInfoHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.user_info_list_item, null);
            holder.typeView = (TextView) convertView.findViewById(R.id.uesr_info_type);
            holder.valueView = (TextView) convertView.findViewById(R.id.user_info_info);
            holder.phoneIcon = (ImageView) convertView.findViewById(R.id.phone_icon);
            holder.phoneButton = (Button) convertView.findViewById(R.id.phone_btn);
            convertView.setTag(holder);
        } else {
            holder = (UserInfoHolder) convertView.getTag();
        }

        // Reset on every bind so a recycled row never keeps the icon from an earlier 手机 row.
        holder.phoneIcon.setVisibility(View.GONE);
        if (StringUtil.notEmpty(items.get(position).get("type"))
                && items.get(position).get("type").equals("手机")) {
            holder.phoneIcon.setVisibility(View.VISIBLE);
        }

        // 查看自身的资料
        if (isLogin) {
            // This branch overrides the icon check above, and compares the type without a null
            // check, so every row needs a non-null "type" here.
            holder.phoneIcon.setVisibility(View.GONE);
            // 手机一栏
            if (items.get(position).get("type").equals("手机")) {
                // 未认证
                if (isAuthorized == 0) {
                   // Shown only while isAuthorized is exactly 0; any other value hides it.
                   holder.phoneButton.setVisibility(View.VISIBLE);
                } else {
                    holder.phoneButton.setVisibility(View.GONE);
                }
            }else{
                holder.phoneButton.setVisibility(View.GONE);
            }
        }else{//别人资料
            holder.phoneButton.setVisibility(View.GONE);
        }
        holder.typeView.setText(items.get(position).get("type"));
        holder.valueView.setText(items.get(position).get("value"));
        // The same listener goes to every row's button; it is null until setClickListener is
        // called.
        holder.phoneButton.setOnClickListener(clickListener);
        return convertView;
    }

    class UserInfoHolder {
        TextView typeView;//用户属性类
        TextView valueView;//用户属性值
        ImageView phoneIcon;
        Button phoneButton;
    }
}
