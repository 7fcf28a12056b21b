/*
 * Dialog that inflates dialog_zntchain, loads an image from a URL into its image view and fills
 * three text lines from the constructor arguments. Callers then set up the left and right buttons
 * through setters that return the dialog, so the calls can be chained. A button given a listener
 * runs that listener and then dismisses the dialog. A button given null just uses the inherited
 * dismissListener.
 */
package com.dorravex.OAConnect.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.dialog.BaseDialog;

/**智能链自定义Dialog*/
public class ChainInfoDialog extends BaseDialog{

	public ChainInfoDialog(Context context,int style,String imgUrl,String content1,String content2,String content3){
		super(context,style);
		
		// The content view is built in the constructor, so the button setters can find their
		// buttons any time after construction.
		contentView = inflater.inflate(
				R.layout.dialog_zntchain, null);
		ImageView znl_chain_iv=(ImageView)contentView.findViewById(R.id.znl_chain_iv);
		GlideUtils.loadImage(imgUrl, znl_chain_iv);
		TextView znl_chain_tv1=(TextView)contentView.findViewById(R.id.znl_chain_tv1);
		znl_chain_tv1.setText(content1);
		TextView znl_chain_tv2=(TextView)contentView.findViewById(R.id.znl_chain_tv2);
		znl_chain_tv2.setText(content2);
		TextView znl_chain_tv3=(TextView)contentView.findViewById(R.id.znl_chain_tv3);
		znl_chain_tv3.setText(content3);
	}
	/*
	 * 设置左按钮
	 */
	public ChainInfoDialog setLeftButton(int btnName,View.OnClickListener onClickListener) {
		// Resolves a string resource id through context and passes it to the text variant.
		return setLeftButtonText(context.getString(btnName), onClickListener);
	}
	/*
	 * 设置右按钮
	 */
	public ChainInfoDialog setRightButton(int btnName,View.OnClickListener onClickListener) {
		return setRightButtonText(context.getString(btnName), onClickListener);
	}
	/*
	 * 设置左按钮
	 */
	public ChainInfoDialog setLeftButtonText(String btnName,final View.OnClickListener onClickListener) {
		Button btn_left = (Button) contentView.findViewById(R.id.btn_left);
		btn_left.setText(btnName);
		if (onClickListener != null) {
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller's listener runs before dismiss, so it still sees the dialog open.
					onClickListener.onClick(v);
					dismiss();
				}
			});
		} else {
			// A null listener leaves a button that only closes the dialog.
			btn_left.setOnClickListener(dismissListener);
			MyLogUtil.i("ZntChainDialog---setLeftButton:");
		}
		return this;
	}
	/*
	 * 设置右按钮
	 */
	public ChainInfoDialog setRightButtonText(String btnName,final View.OnClickListener onClickListener) {
		Button btn_right = (Button) contentView.findViewById(R.id.btn_right);
		btn_right.setText(btnName);
		if (onClickListener != null) {
			btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickListener.onClick(v);
					dismiss();
				}
			});
		} else {
			// Same as the left button: without a listener the button only dismisses.
			btn_right.setOnClickListener(dismissListener);
		}
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
