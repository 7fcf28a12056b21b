/*
 * Pops up a menu of public-account commands above an anchor view, horizontally centered on it. A
 * tap hands the item's type, command, value and title to a MenuCommandListener, then closes the
 * window. show() builds the views and width before placing the window.
 */
package com.dorravex.OAConnect.ui.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.PublicPopMenuListAdapter;
import com.dorravex.OAConnect.model.publicAccountMenuModel;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;

import java.util.List;

public class PublicPopMenuWindow extends PopupWindow {

	private Context context;
	private LayoutInflater inflater; // 加载xml图形
	private List<publicAccountMenuModel> menuItems;
	/**
	 * Minimum width, computed once at class initialization: the int stored under "a1", less 56dp,
	 * plus 20, divided by 3; later changes to that value have no effect.
	 */
	private static final int ITEM_WIDTH = (ShareUtilMain.getInt("a1",0)-DeviceUtil.dp2px(56)+20) / 3;

	private View contentView;
	private ListView listView;
	private PublicPopMenuListAdapter menuAdapter;
	private MenuCommandListener clickListener;
	private float popupWidth;

	public PublicPopMenuWindow(Context context, List<publicAccountMenuModel> list) {
		super(context);
		this.context = context;
		menuItems = list;
	}
	
	private void initView() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.public_popmenu_list, null);
		listView = contentView.findViewById(R.id.popmenu_listview);
		menuAdapter = new PublicPopMenuListAdapter(context, menuItems);
		listView.setAdapter(menuAdapter);
		setContentView(contentView);

		// Width is the widest menu name measured at size 16 plus 96, never below ITEM_WIDTH; a
		// widest name of 120 gives 216, raised to ITEM_WIDTH if that is larger.
		float max = 0;
		for (int i=0; i<menuItems.size(); i++) {
			float temp = DeviceUtil.getTextWidth(menuItems.get(i).getmenu_name(), 16);
			if (temp>max) {
				max = temp;
			}
		}
		popupWidth = max + 96;
		popupWidth = popupWidth>ITEM_WIDTH ? popupWidth:ITEM_WIDTH;
		setWidth((int)popupWidth);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimationPreview);
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		bindItemClick();
	}

	
	public void show(View v) {
		initView();

		int[] location = new int[2];
		v.getLocationInWindow(location);
		int x = location[0];
		int middle = x + v.getWidth()/2;
		// Centers on the anchor: an anchor at x 400, 200 wide, with a 216-wide popup gives px 392.
		int px = middle - (int)popupWidth/2;
		int[] position = new int[2];
		v.getLocationOnScreen(position);
		MyLogUtil.i("ronnie getLocationOnScreen:" + position[0] + "," + position[1]);
		// Lifts the top above the anchor by 48dp per item plus 6dp; three items put it 150dp above
		// the anchor's top edge.
		int py = position[1] - DeviceUtil.dp2px(menuItems.size()*48 + 6);
		showAtLocation(v, Gravity.TOP|Gravity.LEFT, px, py);
	}

	private void bindItemClick() {
		listView.setOnItemClickListener(new MyItemClickListener());
	}

	private class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			publicAccountMenuModel popmenu_model = menuItems.get(arg2);
			String type = popmenu_model.menu_type;
			String command = popmenu_model.menu_command_name;
			String value = popmenu_model.menu_command_value;
			String title = popmenu_model.menu_name;
			if (clickListener != null) {
				clickListener.OnClick(type, command, value, title);
			}
			// contentView is set in initView, so this holds for any window opened through show().
			if (contentView != null) {
				dismiss();
			}
		}

	}

	/**
	 * 外部监听菜单点击事件
	 * 
	 * @param onPopMenuClickListener
	 */
	public void setOnPopMenuClickListener(
			MenuCommandListener onPopMenuClickListener) {
		this.clickListener = onPopMenuClickListener;
	}
	
}
