// Stand-in for the ultrasound probe vendor SDK screen com.sonopteklibrary.SmartVUSView (started as
// an activity). There is no probe: it shows a plain dark view saying none is connected.
package com.sonopteklibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class SmartVUSView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setText("未检测到B超探头，请连接探头后重试");
        setContentView(view);
    }
}
