/*
 * Collects a praise remark and an anonymous flag, and sends both to the caller's Handler instead
 * of calling back directly. Each toggle of the check box sends its new state at once. Send posts
 * the trimmed remark without closing the dialog, while cancel uses the inherited dismissListener.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dorravex.OAConnect.R;

/**
 * 点赞对话框：填写赞语、选择是否匿名。赞语经 Handler 以 what 3006 送回（trim 后的文本），
 * 匿名开关的变化以 what 3007 送回（Boolean）。
 */
public class PraiseDialog extends BaseDialog {
	private EditText remarkEdit;
	private CheckBox anonymousCheck;

	public PraiseDialog(Context context, final Handler handler) {
		super(context);
		contentView = inflater.inflate(R.layout.praise_dialog, null);
		remarkEdit = (EditText) contentView.findViewById(R.id.praise_remark);
		anonymousCheck = (CheckBox) contentView.findViewById(R.id.praise_anonymous);
		// Every change of the box is sent, so the handler always holds the latest state. The
		// boolean is boxed to a Boolean as the message's obj.
		anonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				handler.obtainMessage(3007, isChecked).sendToTarget();
			}
		});
		Button cancelButton = (Button) contentView.findViewById(R.id.praise_cancel);
		cancelButton.setOnClickListener(dismissListener);
		Button sendButton = (Button) contentView.findViewById(R.id.praise_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller dismisses the dialog when it handles 3006.
				handler.obtainMessage(3006, remarkEdit.getText().toString().trim()).sendToTarget();
			}
		});
	}
}
