/*
 * Base for the app's dialogs. It stores the context and an inflater for subclasses, which must
 * assign contentView before the dialog is created. onCreate then installs that view, lets a touch
 * outside cancel the dialog, and sets the window width to 78% of the screen. On a 1080-pixel
 * screen, for example, the width is 842. dismissListener can be attached to any button that should
 * just close the dialog.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;

public class BaseDialog extends Dialog {
    protected LayoutInflater inflater;
    protected Context context;
    protected View contentView;
    /**
     * Stored for subclasses that offer share actions; nothing here calls it.
     */
    protected OnShareClickListener shareListener;

    protected android.view.View.OnClickListener dismissListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public BaseDialog(Context context) {
        super(context, R.style.dialog_common);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast with a message when a subclass never inflated its content view.
        if (contentView == null) {
            throw new RuntimeException(context.getString(R.string.text_dialog_view_null));
        }

        setContentView(contentView);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (DeviceUtil.getScreenWidth() * 0.78F); // 宽度设置
        getWindow().setAttributes(p); // 设置生效
    }

    public View getContentView() {
        return contentView;
    }

    public void setShareListener(OnShareClickListener shareClick) {
        this.shareListener = shareClick;
    }

    public interface OnShareClickListener {
        void onclicked(String key);
    }
}
