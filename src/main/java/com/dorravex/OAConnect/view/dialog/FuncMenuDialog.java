/*
 * Shows a bottom sheet of up to three menu entries, reports which one was tapped to the supplied
 * listener as index 0, 1 or 2, then dismisses. The constructor inflates the layout and decides
 * which entries are visible from the three flags. onCreate, which runs later, pins the window to
 * the bottom edge at full screen width and 114 dp tall.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;

/**
 * Description：功能菜单
 */
public class FuncMenuDialog extends Dialog {
    private MenuItemClickListener callback;
    private LayoutInflater inflater;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.anim_dialog_bottom);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DeviceUtil.getScreenWidth();
        params.height = DeviceUtil.dp2px(114f);
        // The content view was inflated in the constructor, so it already exists when the dialog
        // creates itself here.
        setContentView(contentView, params);
        setCanceledOnTouchOutside(true);
    }

    public FuncMenuDialog(Context context,  boolean force, boolean isService, boolean isDesp, MenuItemClickListener mOnButtonClickListener) {
        super(context, R.style.dialog_bottom);
        callback = mOnButtonClickListener;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_func_menu, null);
        LinearLayout layout1 = (LinearLayout) contentView.findViewById(R.id.layout1);
        LinearLayout layout2 = (LinearLayout) contentView.findViewById(R.id.layout2);
        LinearLayout layout3 = (LinearLayout) contentView.findViewById(R.id.layout3);
        layout1.setOnClickListener(menuItemClickListener);
        layout2.setOnClickListener(menuItemClickListener);
        layout3.setOnClickListener(menuItemClickListener);
    	// The second entry is never hidden. A service hides the first and third entries. Otherwise
    	// the third shows only when force is false and the first only when isDesp is false; for
    	// example, force true with isDesp false leaves the first and second.
    	if(isService){
    		layout1.setVisibility(View.GONE);

    		layout3.setVisibility(View.GONE);
    	}else {
    		if(force){
    			if(isDesp){
    				layout1.setVisibility(View.GONE);
				}else{
					layout1.setVisibility(View.VISIBLE);
				}
	    		layout3.setVisibility(View.GONE);
	    	}else{
	    		layout3.setVisibility(View.VISIBLE);
				if(isDesp){
					layout1.setVisibility(View.GONE);
				}else {
					layout1.setVisibility(View.VISIBLE);
				}
	    	}
    	}
    }

    private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout1:
                	callback.onItemSelected(0);
                    break;
                case R.id.layout2:
                	callback.onItemSelected(1);
                    break;
                case R.id.layout3:
                	callback.onItemSelected(2);
                    break;
                default:
                    break;
            }
            // Every tap, including one on an unknown id, closes the menu after the callback.
            dismiss();
        }
    };


    public interface MenuItemClickListener {
        void onItemSelected(int menuId);
    }
}
