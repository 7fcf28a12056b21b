/*
 * Shows the screen for a phone binding that could not be completed, with the shared title bar and
 * a button that opens the phone dialer on a fixed customer-service number.
 */
package com.dorravex.OAConnect.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.DeviceUtil;

/**
 * 绑定手机号异常界面
 */
public class LoginBindCellphoneAbnormalActivity extends BaseActivity {
    private Button customerServiceButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login_bind_cellphone_abnormal);
        // 初始化标题栏
        initTitleBar(getString(R.string.login_bind_cellphone_title), null);
        // 初始化联系客服按钮
        initCustomerServiceButton();
    }

    /**
     * <p>
     * 初始化联系客服按钮</br>
     * </p>
     */
    private void initCustomerServiceButton() {
        customerServiceButton = (Button) findViewById(R.id.bt_login_bind_cellphone_contact_customer_service);
        customerServiceButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // DeviceUtil.openDial gets this activity as context and the number as a literal
                // string, so changing the number means editing this call.
                DeviceUtil.openDial(LoginBindCellphoneAbnormalActivity.this, "4000000000");
            }
        });
    }
}
