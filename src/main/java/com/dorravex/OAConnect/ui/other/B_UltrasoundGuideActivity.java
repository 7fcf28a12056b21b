/*
 * Guide screen for the ultrasound probe, with three controls handled in one onClick switch. The
 * buy button opens ApiConfig.goodsDetailUrl as a web page when the user is logged in, and
 * otherwise goes to the login screen. Start launches SmartVUSView and closes the guide, and back
 * only closes it.
 */
package com.dorravex.OAConnect.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.sonopteklibrary.SmartVUSView;

public class B_UltrasoundGuideActivity extends BaseActivity implements View.OnClickListener {
    Button buyButton;
    Button startButton;
    ImageView backImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_ultrasound_guide_activity);

        buyButton = (Button) findViewById(R.id.b_ultrasound_guide_buy);
        startButton = (Button) findViewById(R.id.b_ultrasound_guide_start);
        backImage = (ImageView) findViewById(R.id.imageView_back);

        buyButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.b_ultrasound_guide_buy:
                //购买服务套餐
                if(LoginManager.create(mContext).isLoggedIn()){
                    WebNavigator.openWebPage(ApiConfig.goodsDetailUrl, mContext);
                }else{
                    toLoginActivity();
                }
                break;
            case R.id.b_ultrasound_guide_start:
                //开始使用探头
                Intent intent = new Intent(mContext, SmartVUSView.class);
                startActivity(intent);
                // Finishing right after starting SmartVUSView means going back from it skips this
                // guide.
                finish();
                break;
            case R.id.imageView_back:
                finish();
                break;
            default:
                break;
        }
    }
}
