/*
 * Square voice-recording overlay. onCreate, run when the dialog is first shown, sets the layout,
 * finds its views and sizes the window; callers then switch between the recording state
 * (showBottomTips) and the release-to-cancel state (showUpTips), push the remaining time to
 * updateCountDown and the mic level to setVolumeLevel. Every one of those methods uses views found
 * in onCreate, so calling them before show() hits null fields.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;

public class RecordDialog extends Dialog {

    private LinearLayout recordLayout;
    private ImageView volumeView;
    private TextView countDownView;
    private ImageView cancelView;
    private TextView tipsView;
    private Context context;

    public RecordDialog(Context context) {
        super(context, R.style.common_dialog_record);
        this.context = context;
    }

    /**
     * Recording state: volume layout shown, cancel icon hidden, tip on a transparent background.
     */
    public void showBottomTips() {
        recordLayout.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
        tipsView.setText(R.string.text_chat_record_bottom);
        tipsView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
    }

    /**
     * Cancel state: the volume layout is replaced by the cancel icon and the tip gets the cancel
     * background.
     */
    public void showUpTips() {
        recordLayout.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        tipsView.setText(R.string.text_chat_record_up);
        tipsView.setBackgroundResource(R.drawable.bg_record_tips_cancel);
    }

    public void updateCountDown(long millisUntilFinished) {
        // Integer division drops the fraction, so 9500 ms shows "00:09", 45000 ms shows "00:45"
        // and anything from 60000 ms up shows "01:00".
        int second = (int)(millisUntilFinished / 1000);

        if (second >= 10) {
            if (second < 60) {
                countDownView.setText("00:" + second);
            } else {
                countDownView.setText("01:00");
            }

        } else {
            countDownView.setText("00:0" + second);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record);

        // Window side is 60% of the screen width, e.g. 1080 px gives 648; the tip is 20 dp
        // narrower, 588 px at 3 px per dp.
        int size = (int) (DeviceUtil.getScreenWidth() * 0.6);
        recordLayout = findViewById(R.id.layout_record);
        volumeView= findViewById(R.id.volume);
        countDownView = findViewById(R.id.countDownText);
        cancelView = findViewById(R.id.image_cancle);
        tipsView = findViewById(R.id.tips);

        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) tipsView.getLayoutParams();
        ll.width = size - DeviceUtil.dp2px(20);
        tipsView.setLayoutParams(ll);

        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = size;
        p.height = size;
        MyLogUtil.i("p.width= " + p.width);
        MyLogUtil.i("p.height= " + p.height);
        getWindow().setAttributes(p);     //设置生效
        // Touches outside the window do not close it.
        setCanceledOnTouchOutside(false);

    }

    public void setVolumeLevel(int index) {
        // Levels 0 and 1 share the lowest image, and 9 or any value outside 0–9 shows the highest.
        switch (index) {
            case 0:
            case 1:
                volumeView.setImageResource(R.drawable.amp1);
                break;
            case 2:
                volumeView.setImageResource(R.drawable.amp2);
                break;
            case 3:
                volumeView.setImageResource(R.drawable.amp3);
                break;
            case 4:
                volumeView.setImageResource(R.drawable.amp4);
                break;
            case 5:
                volumeView.setImageResource(R.drawable.amp5);
                break;
            case 6:
                volumeView.setImageResource(R.drawable.amp6);
                break;
            case 7:
                volumeView.setImageResource(R.drawable.amp7);
                break;
            case 8:
                volumeView.setImageResource(R.drawable.amp8);
                break;
            case 9:
                volumeView.setImageResource(R.drawable.amp9);
                break;
            default:
                volumeView.setImageResource(R.drawable.amp9);
                break;
        }
    }

}
