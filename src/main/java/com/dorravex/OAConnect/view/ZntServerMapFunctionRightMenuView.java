/*
 * Rebuilds its children from a right-side menu model on each setMenu call, adding one
 * ZntServerMapFunctionRightMenuItemView per entry of getRight(). A tap on an item passes that
 * entry to an optional MenuItemListener. For the types "-1" and "-2", the passed menu is replaced
 * by the built-in two-entry menu from buildMenu. No layout is inflated; the items are added
 * straight to this container.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item_Menu;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item_Menu_Mode;

import java.util.ArrayList;
import java.util.List;

public class ZntServerMapFunctionRightMenuView extends LinearLayout {

	/**
	 * Replaced by buildMenu's result for the special types, so after such a call it no longer
	 * refers to the caller's object.
	 */
	ZntServerFunction_Item_Menu menu;
	String type;
	private Context context;
	public ZntServerMapFunctionRightMenuView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	public void setMenu(ZntServerFunction_Item_Menu rightMenuModel, String type)
	{
		menu = rightMenuModel;
		this.type=type;
		rebuildItems();
	}

	private void rebuildItems()
	{
		// Clearing first makes repeated setMenu calls replace the items instead of adding more;
		// type must be non-null, since equals is called on it.
		this.removeAllViews();
		// Types "-1" and "-2" use the built-in list/server menu
		if(type.equals("-1") || type.equals("-2"))
		{
			// The rightMenuModel argument is discarded in this case.
			menu=buildMenu(type);
		}
		// A null menu or a null or empty entry list leaves the container empty.
		if(menu!=null && menu.getRight()!=null && menu.getRight().size()>0)
		{
			// Each listener captures its own final entry, so a tap always reports the item that
			// was tapped.
			for (final ZntServerFunction_Item_Menu_Mode menu_model:menu.getRight()) {
				ZntServerMapFunctionRightMenuItemView menuItemView = new ZntServerMapFunctionRightMenuItemView(context);
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				// Margins are raw pixels: 5 on the left and 10 on top.
				layoutParams.setMargins(5, 10, 0, 0);
				menuItemView.setData(menu_model);
				menuItemView.setLayoutParams(layoutParams);
				
				menuItemView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener field is read when tapped, so setting it after setMenu
						// still takes effect.
						if(menuItemListener!=null)
						{
							menuItemListener.onItemClick(menu_model);
						}
					}
				});
				
				this.addView(menuItemView);
			}
		}
	}
	
	MenuItemListener menuItemListener;
	
	public void setMenuItemListener(MenuItemListener menuItemListener)
	{
		this.menuItemListener = menuItemListener;
	}
	
	public interface MenuItemListener
	{
		void onItemClick(ZntServerFunction_Item_Menu_Mode menuModel);
	}
	/**
	 * Returns a new menu on every call with two fixed entries whose icon keys "list" and "server"
	 * match the built-in drawables in the item view. Both entries store the type as their url,
	 * e.g. buildMenu("-2") yields two entries with url "-2" that the listener can check.
	 */
	public ZntServerFunction_Item_Menu buildMenu(String type){
		ZntServerFunction_Item_Menu rightMenuModel=new ZntServerFunction_Item_Menu();
		List<ZntServerFunction_Item_Menu_Mode> rightList=new ArrayList<ZntServerFunction_Item_Menu_Mode>();
		rightList.clear();
		
		ZntServerFunction_Item_Menu_Mode item_list=new ZntServerFunction_Item_Menu_Mode();
		item_list.setTitle("列表");
		item_list.setIcon("list");
		item_list.setUrl(type);
		rightList.add(item_list);
		
		
		ZntServerFunction_Item_Menu_Mode item_server=new ZntServerFunction_Item_Menu_Mode();
		item_server.setTitle("服务");
		item_server.setIcon("server");
		item_server.setUrl(type);
		rightList.add(item_server);
		
		rightMenuModel.setRight(rightList);
		return rightMenuModel;
	}
	
}
