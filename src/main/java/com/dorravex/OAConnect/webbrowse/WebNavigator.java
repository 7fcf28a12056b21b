/*
 * Static helpers that open screens from web content: a public account's chat or detail screen
 * chosen by its stored state, the app's own web view, the system browser, and a full-size image
 * gallery. Each of these builds an Intent on the passed Context and starts it. syncCookies instead
 * copies the cookies held by CookieStore into the process-wide WebView CookieManager for one URL.
 * Nothing is kept between calls.
 */
package com.dorravex.OAConnect.webbrowse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dorravex.OAConnect.manager.bll.CookieStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.ArrayList;
import java.util.List;

public class WebNavigator {
	public static void openPublicAccount(String publicid ,Context mContext){
		// An empty or null id opens nothing.
		if(!TextUtils.isEmpty(publicid)){			
			// An account missing from the local store goes straight to the detail screen; a stored
			// account opens chat for state 1, detail for state 2, and nothing for any other state
			// or a null lookup.
			if(PublicAccountDao.getInstance().existsByAccountId(publicid)){
				PublicAccountModel model =  PublicAccountDao.getInstance().findByAccountId(publicid);
				 if (model != null && model.getaccount_state() == 1) {
					 Intent in = new Intent(mContext, PublicChatActivity.class);
		        	 in.putExtra("accountId", publicid);
		    		 mContext.startActivity(in);
				 }else if(model != null && model.getaccount_state() == 2) {
					 Intent in = new Intent(mContext, PublicAccountDetailActivity.class);
		        	 in.putExtra("accountId", publicid);
		    		 mContext.startActivity(in);
				 }
			}else{
				Intent in = new Intent(mContext, PublicAccountDetailActivity.class);
	        	 in.putExtra("accountId", publicid);
	    		 mContext.startActivity(in);
			}
		}
	}
	
	public static void openWebPage(String strURL,Context mContext) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", strURL);
        // The "from" value of 1 is read by WebViewActivity.
        intent.putExtra("from", 1);
        mContext.startActivity(intent);
    }
	
	public static void openUrlInBrowser(String strURL,Context mContext) {
		Uri uri = Uri.parse(strURL);
        // Hands the parsed URI to whichever installed app handles ACTION_VIEW.
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(downloadIntent);
    }
	
	/**
	 * Each comma-separated entry of the stored string is read as name=value=domain, e.g.
	 * "sid=abc=.x.example" becomes "sid=abc;domain=.x.example;path=/", and is set against the
	 * given URL.
	 */
	public static void syncCookies(String url) {
    	String cookie = CookieStore.getInstance().loadCookieString();
    	// A null or empty cookie string writes nothing.
    	if (cookie != null && !cookie.equals("")) {
	    	String[] cookies = cookie.split(",");
	    	for (String s : cookies){
	    		String[] values = s.split("=");
	    		String url_cookies = values[0] + "=" + values[1] + ";domain=" + values[2] + ";path=/";
	    		// createInstance must come before CookieSyncManager.getInstance(), which throws
	    		// IllegalStateException if no instance exists.
	    		CookieSyncManager.createInstance(GlobalApplication.globalContext);
				CookieManager cookieManager = CookieManager.getInstance(); 
				cookieManager.setAcceptCookie(true); 
				cookieManager.setCookie(url, url_cookies); 
				MyLogUtil.i(values[0]);
				CookieSyncManager.getInstance().sync();
	    	}
	    	
	    	//处理一下domain的问题。 
	    	if (url.indexOf(".portal.example") > 0) {
	    		for (String s : cookies){
		    		String[] values = s.split("=");
		    		String url_cookies = values[0] + "=" + values[1] + ";domain=.portal.example;path=/";
		    		MyLogUtil.i(values[0]);
		    		CookieSyncManager.createInstance(GlobalApplication.globalContext);
					CookieManager cookieManager = CookieManager.getInstance(); 
					cookieManager.setAcceptCookie(true); 
					cookieManager.setCookie(url, url_cookies); 
					CookieSyncManager.getInstance().sync();
		    	}
	    	}
	    	
	    	if (url.indexOf(".portal-alt.example") > 0) {
	    		for (String s : cookies){
		    		String[] values = s.split("=");
		    		String url_cookies = values[0] + "=" + values[1] + ";domain=.portal-alt.example;path=/";
		    		MyLogUtil.i(values[0]);
		    		CookieSyncManager.createInstance(GlobalApplication.globalContext);
					CookieManager cookieManager = CookieManager.getInstance(); 
					cookieManager.setAcceptCookie(true); 
					cookieManager.setCookie(url, url_cookies); 
					CookieSyncManager.getInstance().sync();
		    	}
	    	}

			if (url.indexOf(".platform.example") > 0) {
				for (String s : cookies){
					String[] values = s.split("=");
					// Unlike the two blocks above, this domain has no leading dot.
					String url_cookies = values[0] + "=" + values[1] + ";domain=platform.example;path=/";
					MyLogUtil.i(values[0]);
					CookieSyncManager.createInstance(GlobalApplication.globalContext);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(url, url_cookies);
					CookieSyncManager.getInstance().sync();
				}

			}
    	}
	
	}

	/**
	 * position is a decimal string index, e.g. "2" shows the third URL first while the whole list
	 * is still passed along; imageUrls must be an ArrayList for the cast below.
	 */
	public static void showImageGallery(Context mContext, String position,List<String> imageUrls) {

		Intent intent = new Intent(mContext, ImageShowBigActivity.class);
		intent.putExtra("type", "h5");
		String imageUri = imageUrls.get(Integer.parseInt(position));
		intent.putExtra("imageUri",imageUri);
		intent.putStringArrayListExtra("imageUrls",(ArrayList<String>) imageUrls);
		mContext.startActivity(intent);

	}
}
