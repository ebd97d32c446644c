/*
 * Exposes a Java object to page JavaScript in a WebView under the name jjbridge. Through it a
 * loaded page can read the stored mobile number, get a generated name, and report logs, results,
 * errors and SMS requests. Apart from the getters and toast, each callback turns its arguments
 * into a message posted through McdApp.get().sendMessage with a numeric code. Handling those
 * messages is left to the code that receives them.
 */
package com.sylavia.xwifi.mcdonalds.web;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.sylavia.xwifi.mcdonalds.Contract;
import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.R;
import com.sylavia.xwifi.mcdonalds.exception.XWifiException;
import com.sylavia.xwifi.mcdonalds.exception.XWifiException.Err;
import com.sylavia.xwifi.mcdonalds.util.Settings;

public class JavaBridge {

	private WebView mWebView;

	public JavaBridge(WebView webView) {
		this.mWebView = webView;
		this.mWebView.addJavascriptInterface(this, "jjbridge");
	}

	@JavascriptInterface
	public String getNumber() {
		Context ctx = McdApp.get().getApplicationContext();
		// Reads MOBILE_NUMBER from the mcd.cfg settings on each call, returning null when it was
		// never stored.
		Settings settings = new Settings(ctx, "mcd.cfg");
		return settings.getString("MOBILE_NUMBER", null);
	}

	@JavascriptInterface
	public String getName() {
		final long millis = System.currentTimeMillis();
		// One millisecond value indexes both arrays; for example, millis 1003 with lengths 10 and
		// 7 picks indexes 3 and 2.
		return Contract.DEF_LAST_NAMES[(int) (millis % Contract.DEF_LAST_NAMES.length)] + Contract.DEF_FIRST_NAME[(int) (millis % Contract.DEF_FIRST_NAME.length)];
	}

	@JavascriptInterface
	public void log(String text) {
		McdApp.get().sendMessage(10000, text);
	}

	@JavascriptInterface
	public void toast(String text) {
		Toast.makeText(mWebView.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void done(String num) {
		McdApp.get().sendMessage(130, num);
	}
	
	@JavascriptInterface
	public void onErr(String errorEnumName,String url){
		McdApp.get().sendMessage(10000, "onErr:"+errorEnumName+url);
		
		// A name that is not an Err constant makes valueOf throw IllegalArgumentException back to
		// the JavaScript caller, before message 400 is sent.
		Err errEnum = TextUtils.isEmpty(errorEnumName) ? Err.UNKNOWN : Err.valueOf(errorEnumName);
		XWifiException ex;
		// An HTTP response-code error, or the url "-404", is reported as MAYBE_PROBLEM_MCD_HOTSPOT
		// with the DNS error text instead of the page's own error.
		if(errEnum == Err.HTTP_RESPONSE_CODE || "-404".equals(url)){
			
			ex = new XWifiException(Err.MAYBE_PROBLEM_MCD_HOTSPOT,McdApp.get().getString(R.string.err_dns_exception));
			
		}else {		
			ex = new XWifiException(errEnum,url);
		}
		
		McdApp.get().sendMessage(400, ex);
		
	}


	@JavascriptInterface
	public void sendSMS(String destForCMCC, String destForOther,String content){
		Toast.makeText(mWebView.getContext(), "sendSMS("+destForCMCC+","+destForOther+","+content, Toast.LENGTH_SHORT).show();
		
		// The destinations and body go under fixed keys in a Bundle for the handler of message 110
		// to read.
		Bundle bundle = new Bundle();
		bundle.putString("MSG_KEY_SMS_DEST_FOR_CMCC", destForCMCC);
		bundle.putString("MSG_KEY_SMS_DEST_FOR_OTHER", destForOther);
		bundle.putString("MSG_KEY_SMS_CONTENT", content);
		McdApp.get().sendMessage(110, null, bundle);
	}
}
