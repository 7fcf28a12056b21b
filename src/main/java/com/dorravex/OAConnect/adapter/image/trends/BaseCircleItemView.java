/*
 * Shared base for circle feed rows. initViewHolder binds the header views (avatar, nickname,
 * date), and fillViewHolder fills them from a trends model and wires taps on the avatar and
 * nickname to open a profile. Subclasses must set context, because openUserInfo starts activities
 * from it. A tap opens the user's own profile screen when the archive id matches the logged-in
 * user, and ContactInfoActivity otherwise.
 */
package com.dorravex.OAConnect.adapter.image.trends;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.model.circle.viewholder.BaseCircleMessageDynamicViewHolder;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

public abstract  class BaseCircleItemView {
    protected Context context;
    public  void initViewHolder(View convertView,BaseCircleMessageDynamicViewHolder holder){
    	holder.top_icon = (ImageView) convertView.findViewById(R.id.circle_list_item_top_icon_imageView);
    	holder.top_nickName = (TextView) convertView.findViewById(R.id.circle_list_item_top_nickName_textView);
    	holder.top_date = (TextView) convertView.findViewById(R.id.circle_list_item_bottom_date_textView);
    }
   
    BaseCircleMessageDynamicViewHolder fillViewHolder(BaseCircleMessageDynamicViewHolder holder, circle_trends_list_model model) {
    	GlideUtils.loadImage( model.getFromHeadIcon(), R.drawable.contacts_user_default,DeviceUtil.dp2px(50.0f),
    			DeviceUtil.dp2px(50.0f), holder.top_icon);
        holder.top_nickName.setText(model.getFromName());
        // The model date is a millisecond timestamp in text; Long.parseLong throws on non-numeric
        // text. It is compared with the current time to build the display string.
        holder.top_date.setText(DateUtil.dateCircleNoteCompare(Long.parseLong(model.getDate()), System.currentTimeMillis()));
        // String concatenation turns the archive id into text, so it can be compared with the
        // stored login archive id and passed as an intent extra.
        final String archiveID=""+model.getFromArchiveId();
        holder.top_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUserInfo(archiveID);
			}
		});
        holder.top_nickName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUserInfo(archiveID);
			}
		});
        return holder;
    }
  
    private void openUserInfo(String archiveID){
    	// The stored login record decides which profile screen opens.
    	if(LoginConfigStore.load().getArchiveId().equals(archiveID)){
    		 Intent in=new Intent(context,Me_UserInfo_V2.class);
    		 context.startActivity(in);
    	}else{
    		   Intent in=new Intent(context,ContactInfoActivity.class);
    		    in.putExtra("archiveId",archiveID );
    		    context.startActivity(in);
    	}
   }
}
