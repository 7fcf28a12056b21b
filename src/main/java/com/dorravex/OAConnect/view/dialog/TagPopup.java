/*
 * Builds a PopupWindow of tag choices and reports the chosen one to an OnShareClickListener as a
 * fixed label string, then closes the popup. createPopup inflates the layout, optionally hides the
 * all-tags entry and routes all four entries to one shared click listener. It then returns the
 * window for the caller to show. setListener must be called before any entry is tapped, because
 * the listener is invoked without a null check.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

public class TagPopup {
	
	private BaseDialog.OnShareClickListener listener;
	
	private View contentView;
	
	private PopupWindow popupWindow;
	
	public PopupWindow createPopup(Context mContext,boolean isHasTagAll){
		contentView = LayoutInflater.from(mContext).inflate(R.layout.contacts_tag_pop, null);
		TextView tv_tag_all=(TextView) contentView.findViewById(R.id.tv_tag_all);
		if(isHasTagAll){
			tv_tag_all.setVisibility(View.VISIBLE);
		}else{
			tv_tag_all.setVisibility(View.GONE);
		}
		TextView tv_colleague = (TextView) contentView
				.findViewById(R.id.tv_colleague);
		TextView tv_friend = (TextView) contentView
				.findViewById(R.id.tv_friend);
		TextView tv_client = (TextView) contentView
				.findViewById(R.id.tv_client);
		
		tv_tag_all.setOnClickListener(tagClickListener);
		tv_colleague.setOnClickListener(tagClickListener);
		tv_friend.setOnClickListener(tagClickListener);
		tv_client.setOnClickListener(tagClickListener);
		
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a background drawable set, lets touches
		// outside the window close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.tag_background));
		
		return popupWindow;
	}
	
	View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each entry maps to one label, and the popup is dismissed only after the listener
			// returns. Other ids fall to default and do nothing.
			switch (v.getId()) {
			case R.id.tv_colleague:
				listener.onclicked("同事");
				dismissPopup();
				break;
			case R.id.tv_friend:
				listener.onclicked("好友");
				dismissPopup();
				break;
			case R.id.tv_client:
				listener.onclicked("客户");
				dismissPopup();
				break;
			case R.id.tv_tag_all:
				listener.onclicked("全部");
				dismissPopup();
				break;
			default:
				break;
			}

		}
	};
	
	public View getContentView() {
		return contentView;
	}
	
	private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
	
	public void setListener(BaseDialog.OnShareClickListener listener) {
		this.listener = listener;
	}
	
}
