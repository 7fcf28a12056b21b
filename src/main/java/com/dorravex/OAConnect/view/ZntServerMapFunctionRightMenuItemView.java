/*
 * Shows one entry of the map's right-hand function menu as an icon and a title inflated from a
 * fixed layout, bound by setData from a ZntServerFunction_Item_Menu_Mode. The icon is loaded by
 * Glide when it is a non-empty value that RegexURLUtil.IsHttp accepts. The keys "list" and
 * "server" map to built-in drawables, and any other value hides the icon.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item_Menu_Mode;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

public class ZntServerMapFunctionRightMenuItemView extends LinearLayout{
	private ZntServerFunction_Item_Menu_Mode menuModel;
	
	private Context context;
	private ImageView iconView;
	private TextView titleView;
	View rootView;
	
	public ZntServerMapFunctionRightMenuItemView(Context context) {
		super(context);
		this.context=context;
		// inflate with a non-null root returns that root, so rootView is this view and findViews
		// searches the inflated children.
		rootView=LayoutInflater.from(context).inflate(R.layout.zntserver_map_znt_right_menu, this);
		findViews();
	}

	public ZntServerMapFunctionRightMenuItemView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		rootView=LayoutInflater.from(context).inflate(R.layout.zntserver_map_znt_right_menu, this);
		findViews();
	}
	
	public void setData(ZntServerFunction_Item_Menu_Mode menuModel)
	{
		this.menuModel = menuModel;
		bindData();
	}
	
	private void findViews()
	{
		iconView = (ImageView)rootView.findViewById(R.id.server_map_znt_rigth_menu_item_icon);
		titleView = (TextView)rootView.findViewById(R.id.server_map_znt_rigth_menu_item_title);
	}
	
	// Icon is either a remote URL or one of the built-in keys "list" / "server"
	private void bindData()
	{
		// Logs the title and icon on every bind; menuModel must be non-null since its getters are
		// called without a check.
		MyLogUtil.d("map---------------------menu-title["+menuModel.getTitle()+"]image["+menuModel.getIcon()+"]");
		// Visibility is reset first so a row hidden by an earlier bind shows again when rebound
		// with a known icon.
		iconView.setVisibility(View.VISIBLE);
		if (StringUtil.notEmpty(menuModel.getIcon()) && RegexURLUtil.IsHttp(menuModel.getIcon())) {
			GlideUtils.loadImage(menuModel.getIcon(), iconView);
		}else if("list".equals(menuModel.getIcon())){
			iconView.setImageResource(R.drawable.zntserver_map_list_icon);
		}else if("server".equals(menuModel.getIcon())){
			iconView.setImageResource(R.drawable.zntserver_map_server_icon);
		}else{
			iconView.setVisibility(View.GONE);
		}
		
		titleView.setText(menuModel.getTitle());
	}
}
