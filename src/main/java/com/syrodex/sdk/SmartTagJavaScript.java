/*
 * Bridge object whose two methods page script calls as SMT_TAG_IFC, either directly through
 * addJavascriptInterface or relayed by onJsPrompt. getSmartTagContent forwards the three values to
 * the callback's processJavaScript, and logMessage only logs.
 */
package com.syrodex.sdk;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.syrodex.util.RFMLog;

public class SmartTagJavaScript {
	
	private SmartTagJSCallback callback = null;
	
	public SmartTagJavaScript(SmartTagJSCallback _smartTagJavaScriptHandler) {
		callback = _smartTagJavaScriptHandler;
	}
	
	@JavascriptInterface
	public void logMessage(String logMsgStr) {
		if(RFMLog.canLogVerbose())
				Log.v("SmartTagJavascriptInterface", " MESSAGES= " + logMsgStr);
	}

	@JavascriptInterface
	public void getSmartTagContent(final String htmlBody, final String api, final String cType) {

		if (RFMLog.canLogVerbose()) {
			Log.v("SmartTagJavascriptInterface", "in getSmartTagContent: api:" + api + " cType: " + cType + " \n htmlBody:" + htmlBody);
		}
		// With no callback the content is silently dropped.
		if(callback != null){
			callback.processJavaScript(htmlBody, api, cType);
		}
	}
}
