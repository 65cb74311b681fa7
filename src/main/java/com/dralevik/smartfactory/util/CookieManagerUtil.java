/*
 * Reads, sets and clears cookies in the WebView cookie store, using App's context. Each method
 * creates the CookieSyncManager instance before it touches CookieManager; getCookie and setCookie
 * also sync it, so the stored state is current when they read.
 */
package com.dralevik.smartfactory.util;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dralevik.smartfactory.App;

public class CookieManagerUtil {

	public static String getCookie(String url) {
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(App.getContext());
		cookieSyncManager.sync();
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);
		return cookie;
	}
	
	/**
	 * remove cookie
	 */

	public  static void removeAllCookie(){
		CookieSyncManager.createInstance(App.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	/**
	 * set cookie
	 * @param url
	 * @param value
	 * @return
	 */
	public static boolean setCookie(String url,String value) {
		boolean flag=false;
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(App.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url,
				value);
		cookieSyncManager.sync();
		// Success means reading back the cookies for url gives a non-empty string, which can also
		// come from cookies already stored for that url.
		String newCookie = cookieManager.getCookie(url);
		if (!TextUtils.isEmpty(newCookie)) {
			flag=true;
		}
		return flag;
	}

}
