/*
 * Builds a dialog that shows a contact's avatar, name and message, and has an input field whose
 * text goes back to the caller through a Handler when the confirm button is pressed. The
 * constructor inflates the layout and wires every listener, so the dialog is ready once
 * constructed.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

public class RemarkDialog extends BaseDialog {
	// 取消
	private Button cancelButton;
	// 发送
	private Button sureButton;
	private EditText inputEdit;
	private TextView nameText, messageText;
	private Context context;
	private ImageView icon, clearIcon;
	
	public RemarkDialog(Context context, String imgUrl, String name, String content, final Handler handler) {
		super(context);
		this.context = context;
		contentView = inflater.inflate(R.layout.remark_dialog, null);
		cancelButton = (Button) contentView.findViewById(R.id.clear_btn_cancel); 
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
		
		icon = (ImageView)contentView.findViewById(R.id.remark_icon);
		// An empty imgUrl is replaced with the literal "url", so a non-empty string is always
		// passed on. A null imgUrl would throw here, because equals is called on it. The avatar is
		// requested at 45dp square.
		GlideUtils.loadImage( imgUrl.equals("") ? "url"
				: imgUrl, R.drawable.contacts_user_default, DeviceUtil.dp2px(45), DeviceUtil.dp2px(45), icon);
		nameText = (TextView)contentView.findViewById(R.id.add_name);
		nameText.setText(name);
		messageText = (TextView)contentView.findViewById(R.id.add_yanzhen);
		messageText.setText(content);
		inputEdit = (EditText)contentView.findViewById(R.id.me_userinfoeditText1);
		clearIcon = (ImageView)contentView.findViewById(R.id.imvNNDelIcon);	
		inputEdit.addTextChangedListener(new TextWatcher() {
            /**
             * 编辑框的内容发生改变之前的回调方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            /**
             * 编辑框的内容发生改变之后的回调方法 
             * s变化后的所有内容
             */
            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, including the clear done by clearIcon below, so the
                // icon is visible only while the field holds text.
                if(s.length()>0){
                    clearIcon.setVisibility(View.VISIBLE);
                }else{
                    clearIcon.setVisibility(View.GONE);
                }
            }

            /**
             * 编辑框的内容正在发生改变时的回调方法
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {                 
            }
        });
		sureButton = (Button)contentView.findViewById(R.id.clear_btn_sure);
		sureButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The handler receives what = 3002 with the trimmed input as obj, so an all-space
				// entry arrives as an empty string. The message is sent before the dialog is
				// dismissed.
				handler.obtainMessage(3002, inputEdit.getText().toString().trim()).sendToTarget();
				dismiss();				
			}			
		});
		clearIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				inputEdit.setText("");
			}
		});
	}
}
