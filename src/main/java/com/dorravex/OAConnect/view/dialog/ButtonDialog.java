/*
 * Builds the share panel's buttons in onCreate from the source type and the collect flag, then
 * lets BaseDialog finish creating it and stretches the window across the bottom of the screen.
 * Each button is inflated from one item layout into either the channel row or the action row. Its
 * click listener first closes the panel unless keepOnClick is set, then reports the row type and
 * the button's index to the listener. The cancel view is wired to the inherited dismissListener.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 底部分享面板。第一行（type 1）是第三方渠道：0 微信好友、1 微信朋友圈、2 QQ 好友、3 QQ 空间、4 短信；
 * 第二行（type 2）是应用内操作：0 分享到圈子、1 发送给好友、2 收藏、3 复制链接。
 * 来源 9（二维码）只有第二行：0 分享、1 转发给好友、2 收藏；来源 10（图片）第二行没有复制链接。
 * isCollect 为真（从收藏夹打开）时不显示收藏。点按钮回调 onButtonClick(type, id)。
 */
public class ButtonDialog extends BaseDialog {
    /**
     * Only these two source values change the layout; any other source gets the full channel row
     * and all four actions.
     */
    private static final int SOURCE_QR_CODE = 9;
    private static final int SOURCE_IMAGE = 10;

    /**
     * The channel title and icon arrays are parallel: index i of each describes the same button,
     * and i is the id sent with type 1, so their order and length must stay in step.
     */
    private static final int[] CHANNEL_TITLES = {R.string.button_dialog_wechat, R.string.button_dialog_moments,
            R.string.button_dialog_qq, R.string.button_dialog_qzone, R.string.button_dialog_sms};
    private static final int[] CHANNEL_ICONS = {R.drawable.button_dialog_wechat, R.drawable.button_dialog_moments,
            R.drawable.button_dialog_qq, R.drawable.button_dialog_qzone, R.drawable.button_dialog_sms};
    /**
     * These arrays are parallel in the same way for the action row. For images the loop stops
     * before index 3, so an action appended after copy link would also be left out for images.
     */
    private static final int[] ACTION_TITLES = {R.string.button_dialog_circle, R.string.button_dialog_friend,
            R.string.button_dialog_collect, R.string.button_dialog_copy_link};
    private static final int[] ACTION_ICONS = {R.drawable.button_dialog_circle, R.drawable.button_dialog_friend,
            R.drawable.button_dialog_collect, R.drawable.button_dialog_copy_link};

    private final int sourceType;
    private final boolean isCollect;
    private final boolean keepOnClick;
    private final ShareDialogListener listener;

    /**
     * @param extraData   the page's extra data (unused by the panel)
     * @param keepOnClick true: a button does not close the panel; the listener closes it
     */
    public ButtonDialog(Context context, int sourceType, String extraData, boolean isCollect,
                        boolean keepOnClick, ShareDialogListener listener) {
        super(context, R.style.ButtonDialogStyle);
        this.sourceType = sourceType;
        this.isCollect = isCollect;
        this.keepOnClick = keepOnClick;
        this.listener = listener;
    }

    public interface ShareDialogListener {
        void onButtonClick(int type, int id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The rows are filled before super.onCreate runs, and the window attributes are changed
        // only after it.
        contentView = inflater.inflate(R.layout.dialog_button_share, null);
        LinearLayout channelRow = (LinearLayout) contentView.findViewById(R.id.ll_button_dialog_channels);
        LinearLayout actionRow = (LinearLayout) contentView.findViewById(R.id.ll_button_dialog_actions);
        // The QR source hides the whole channel scroller and gives the action row its own labels.
        // It reuses the moments and friend icons, and 收藏 keeps id 2.
        if (sourceType == SOURCE_QR_CODE) {
            contentView.findViewById(R.id.hsv_button_dialog_channels).setVisibility(View.GONE);
            addButton(actionRow, 2, 0, R.string.button_dialog_share, R.drawable.button_dialog_moments);
            addButton(actionRow, 2, 1, R.string.button_dialog_forward, R.drawable.button_dialog_friend);
            if (!isCollect) {
                addButton(actionRow, 2, 2, R.string.button_dialog_collect, R.drawable.button_dialog_collect);
            }
        } else {
            for (int i = 0; i < CHANNEL_TITLES.length; i++) {
                addButton(channelRow, 1, i, CHANNEL_TITLES[i], CHANNEL_ICONS[i]);
            }
            // Ids are array indices, not positions in the row. For example, source 10 without
            // isCollect gives ids 0, 1, 2; with isCollect it gives 0 and 1; any other source with
            // isCollect gives 0, 1, 3.
            int actions = sourceType == SOURCE_IMAGE ? 3 : ACTION_TITLES.length;
            for (int i = 0; i < actions; i++) {
                if (i == 2 && isCollect) {
                    continue;
                }
                addButton(actionRow, 2, i, ACTION_TITLES[i], ACTION_ICONS[i]);
            }
        }
        contentView.findViewById(R.id.tv_button_dialog_cancel).setOnClickListener(dismissListener);
        super.onCreate(savedInstanceState);
        // The full width and bottom gravity are set on the window's own attributes after the base
        // creation.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
    }

    /**
     * The type and id are final so the click listener can capture them. The button is added to the
     * row passed in, so the caller picks the line it appears on.
     */
    private void addButton(LinearLayout row, final int type, final int id, int title, int icon) {
        TextView button = (TextView) inflater.inflate(R.layout.item_button_dialog, row, false);
        button.setText(title);
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is dismissed before the listener runs. With keepOnClick it stays open,
                // and closing it is up to the listener.
                if (!keepOnClick) {
                    dismiss();
                }
                // A null listener is allowed; the click then only closes the panel, or does
                // nothing when keepOnClick is set.
                if (listener != null) {
                    listener.onButtonClick(type, id);
                }
            }
        });
        row.addView(button);
    }
}
