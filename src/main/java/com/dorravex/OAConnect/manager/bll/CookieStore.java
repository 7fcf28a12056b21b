/*
 * Persists the current cookie list as one string in user preferences and rebuilds OkHttp Cookie
 * objects from it. saveCookies flattens each cookie to name=value=domain, joins them with commas
 * and stores the result through Encrypt; loadCookieString reverses the encryption, and getCookies
 * splits that string back into cookies. Reads and writes through these three methods hold the
 * shared lock object, while clearCookies removes the stored entry without it.
 */
package com.dorravex.OAConnect.manager.bll;

import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.System.Encrypt.Encrypt;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CookieStore {
	/**
	 * Created lazily by the first getInstance call; the class keeps no per-instance state, so
	 * every instance works on the same stored entry.
	 */
	static CookieStore instance = null;
	final static byte[] lock = new byte[0];
	
	public static CookieStore getInstance() {
		if (instance == null) {
			instance = new CookieStore();
		}
		return instance;
	}
	
	/**
	 * The empty string is stored as-is, so loadCookieString can recognise it without decrypting.
	 */
	private void saveCookieString(String cookiestr) {
		ShareUtilUser.setString("User_Cookie", cookiestr.equals("") ? cookiestr : Encrypt.encrypt(cookiestr));
	}

	public void saveCookies(List<Cookie> cookies_List) {
		synchronized (lock) {
			// A null or empty list leaves the previously saved string in place rather than
			// clearing it.
			if (cookies_List != null && cookies_List.size() > 0) {
				String cookies = "";
				for (int index = 0; index < cookies_List.size(); index++) {
					String value = cookies_List.get(index).value();

					if(cookies.length() > 0)
						cookies += ",";
					// For cookies a=1 on .x.com and b=2 on y.com the loop yields
					// "a=1=.x.com,b=2=y.com"; reading it back relies on no name, value or domain
					// containing '=' or ','.
					cookies += cookies_List.get(index).name() + "=" + value + "=" + cookies_List.get(index).domain();
				}
				
				saveCookieString(cookies);
			}
		}
	}
	
	public List<Cookie> getCookies() {
		synchronized (lock) {
			String cookie_String = loadCookieString();

			List<Cookie> cookies = new ArrayList<Cookie>();
			if (cookie_String != null && !cookie_String.equals("")) {
				String[] _cookies = cookie_String.split(",");
				for (String cookie : _cookies) {
					String[] cookieObjItem = cookie.split("=");

					Cookie.Builder ob = new Cookie.Builder();
					String strDomain = "";
					try{
						strDomain = cookieObjItem[2];
						// A leading dot is dropped: for ".x.com" indexOf returns 0, so
						// substring(1, 6) gives "x.com".
						if(strDomain.indexOf(".") == 0)
							strDomain = strDomain.substring(strDomain.indexOf(".") + 1, strDomain.length() - strDomain.indexOf("."));
					}catch(Exception e){
						e.printStackTrace();

						String tempDomain = "";
						String[] strDomainList = strDomain.split(".");
						for(String _strDomain : strDomainList){
							if(StringUtil.notEmpty(_strDomain)){
								if(StringUtil.notEmpty(tempDomain))
									tempDomain += ".";
								tempDomain += _strDomain;
							}
						}
					}

					Cookie cookieItem = ob.name(cookieObjItem[0]).value(cookieObjItem[1]).domain(strDomain).build();
					cookies.add(cookieItem);
				}

				// Each stored entry is added again under two fixed domains, so the result holds
				// three cookies per stored entry.
				for (String cookie : _cookies) {
					String[] cookieObjItem = cookie.split("=");

					Cookie.Builder ob = new Cookie.Builder();
					String strDomain = "primary.example";
					Cookie cookieItem = ob.name(cookieObjItem[0]).value(cookieObjItem[1]).domain(strDomain).build();
					cookies.add(cookieItem);
				}

				for (String cookie : _cookies) {
					String[] cookieObjItem = cookie.split("=");

					Cookie.Builder ob = new Cookie.Builder();
					String strDomain = "secondary.example";
					Cookie cookieItem = ob.name(cookieObjItem[0]).value(cookieObjItem[1]).domain(strDomain).build();
					cookies.add(cookieItem);
				}
			}
		
			return cookies;
		}
	}
	
	public String loadCookieString() {
		synchronized (lock) {
			String cookies = ShareUtilUser.getString("User_Cookie", "");
			cookies = cookies.equals("") ? cookies : Encrypt.decrypt(cookies);
			
			if(StringUtil.empty(cookies))
				cookies = "";
			
			return cookies;
		}
	}
	
	public void clearCookies() {
		ShareUtilUser.remove("User_Cookie");
	}
}
