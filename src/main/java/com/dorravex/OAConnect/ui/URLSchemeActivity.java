/*
 * Entry point for links that open the app. It logs the Intent's scheme and host when present and
 * reads the link's parts, then always starts SplashActivity and closes itself, so every link
 * launch goes through the normal splash flow.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorravex.OAConnect.util.MyLogUtil;

/**
 * 用于网页调用本地app接口回调
 */
public class URLSchemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String scheme = getIntent().getScheme();
        if (scheme != null) {
            MyLogUtil.e("scheme = " + scheme);
        }

        final Uri uri = getIntent().getData();
        if (uri != null) {
            final String host = uri.getHost();
            if (host != null) {
                MyLogUtil.e("host = " + host);
            }
            final String path = getIntent().getDataString();
            final String id = uri.getQueryParameter("d");
            final String sid = uri.getPath();
            final String pid = uri.getEncodedPath();
            final String cid = uri.getQuery();
        }

        // No link data is passed on to SplashActivity.
        Intent intent = new Intent(mContext, SplashActivity.class);
        startActivity(intent);
        finish();

    }
}
