/*
 * Loads an ad's creative HTML into an offscreen WebView, runs an injected script after each page
 * load that reads the ad markup and two meta values, and hands them to a SmartTagResponseHandler.
 * Page script reaches a SmartTagJavaScript bridge in one of two ways: as a Java interface, or, on
 * older platform versions, through prompt() calls decoded in onJsPrompt. Both paths end in
 * processJavaScript, which posts to the handler's thread, strips CDATA markers into
 * smartTagContent and calls processSmartTag.
 */
package com.syrodex.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrodex.util.RFMLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartTagHandler implements SmartTagJSCallback{

	/**
	 * Holds the value given to the response handler: "" after setup, the cleaned markup, or null
	 * when the page supplied no markup.
	 */
	String smartTagContent = "";
	private AdResponse adResponse = new AdResponse();
	private String baseUrl = "";
	SmartTagResponseHandler responseHandler = null;
	/**
	 * Created at construction, so it is bound to the constructing thread's Looper, and
	 * processJavaScript posts there; constructing on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();
	/** The offscreen WebView of the last call; destroyed when the next call makes a new one. */
	private WebView smartTagView = null;

	/**
	 * These markers must match the strings the prompt shim in onPageFinished passes to prompt()
	 * and the strings onJsPrompt compares against.
	 */
	private static final String PROMPT_LOG_MESSAGE = "SMT_TAG_IFC:logMessage";
	private static final String PROMPT_SMART_TAG_CONTENT = "SMT_TAG_IFC:getSmartTagContent";

	/**
	 * From API 17 the bridge is registered with addJavascriptInterface; below that the page gets a
	 * JavaScript shim that routes its calls through prompt().
	 */
	private static boolean usesJavascriptInterface() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * JSONArray.getString turns a JSON null into the text "null", so the isNull check keeps a
	 * missing value as Java null, e.g. [null,"rfm",null] yields null, "rfm", null.
	 */
	private static String optString(JSONArray values, int index) throws JSONException {
		return values.isNull(index) ? null : values.getString(index);
	}
	
	public SmartTagHandler(SmartTagResponseHandler _smartTagResponseHandler) {
		responseHandler = _smartTagResponseHandler;		
	}
	
	@SuppressLint("SetJavaScriptEnabled")	
	protected void processRevvSmartTag(final AdResponse adResponseObj, Context context) {

		// The caller's AdResponse must carry creative code, since getCreativeCode().toString() is
		// dereferenced below without a check.
		adResponse = adResponseObj;		
		// A new WebView is made per call (the previous one is destroyed), and smartTagContent is
		// cleared so a stale result is not reused.
		if (smartTagView != null) {
			smartTagView.destroy();
		}
		WebView v = smartTagView = new WebView(context);
		smartTagContent="";
		WebSettings settings = v.getSettings();	
		settings.setJavaScriptEnabled(true);
		if (RFMLog.canLogVerbose()) {
			Log.v("SmartTagHandler", "Loading Smart tag content: " + adResponse.getCreativeCode().toString());				
		}		
		// Mutates the caller's AdResponse object, not a copy.
		adResponse.setCreativeApi("rfm");
		final SmartTagJavaScript smartTagJavaScript = new SmartTagJavaScript(this);
		if (usesJavascriptInterface()) {
			// The name SMT_TAG_IFC is the one the injected script tests for before calling
			// anything.
			v.addJavascriptInterface(smartTagJavaScript, "SMT_TAG_IFC");
		}
		v.setWebViewClient(new WebViewClient(){
			private boolean rtbRedirect = true;
			@Override
	        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				boolean result = true;
				if(RFMLog.canLogDebug()){
					Log.d("SmartTagHandler", "shouldOverrideUrlLoading:" + url);
				}
				// URLs with the rtb scheme are consumed (true) so the WebView does not navigate,
				// and any other URL loads normally; a null URL makes Uri.parse throw, which is
				// caught below so the WebView handles it.
				try{
					if("rtb".equals(Uri.parse(url).getScheme())){
						//intercept and fetch the HTML content
						rtbRedirect=true;
					}else {
						result = false;
					}
				}catch(NullPointerException npe) {
					if(RFMLog.canLogErr()) {
						Log.e("SmartTagHandler", "trying to load null url");
					}
					result = false;
				}

				return result;
			}

			@Override
			public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				if(RFMLog.canLogErr()) {
					Log.e("SmartTagHandler", "Smart Tag load error:" + description);
				}
			}

			@Override
	                public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				if(RFMLog.canLogDebug()){
					Log.d("SmartTagHandler", "started loading:" + url);
				}
			}


			@Override
			public final void onPageFinished(final WebView view, final String url) {		
				if(RFMLog.canLogDebug()){
					Log.d("SmartTagHandler", "onPageFinished:" + url);
				}
				// rtbRedirect starts true, so the script is injected after every finished page
				// load.
				if(rtbRedirect){
					if(RFMLog.canLogDebug()){
						Log.d("SmartTagHandler", "load finished, get ad content via JS iface");
					}
					StringBuffer jsCallback = new StringBuffer();
					jsCallback.append("javascript:");
					// In shim mode, define window.SMT_TAG_IFC in the page: logMessage sends
					// prompt(marker, text) and getSmartTagContent sends prompt(marker, JSON array
					// of its three arguments), which onJsPrompt decodes.
					if (!usesJavascriptInterface()) {
						jsCallback.append("window.SMT_TAG_IFC={");
						jsCallback.append("logMessage:function(m){prompt('" + PROMPT_LOG_MESSAGE + "',String(m));},");
						jsCallback.append("getSmartTagContent:function(a,b,c){prompt('" + PROMPT_SMART_TAG_CONTENT + "',JSON.stringify([a,b,c]));}};");
					}
					// The markup is read only when a meta named rtbcapi exists: then cTyp is read,
					// plus the outerHTML of element rtbad or else the innerHTML of jsonContent.
					// Otherwise all three stay null, and getSmartTagContent is still called, so
					// the response handler receives nulls.
					jsCallback.append("if(window['SMT_TAG_IFC'] != undefined ){  ");
					jsCallback.append("var rtbcapi = null;\t");
					jsCallback.append("var rtbAd = null;");
					jsCallback.append("var cType = null;");
					jsCallback.append("if( document.getElementsByName('rtbcapi')[0]){");
					jsCallback.append("rtbcapi=document.getElementsByName('rtbcapi')[0].getAttribute('content');");
					jsCallback.append("window.SMT_TAG_IFC.logMessage('printing rtbcapi '+rtbcapi);");
					jsCallback.append("if(document.getElementsByName('cTyp')[0]){");
					jsCallback.append("cType =document.getElementsByName('cTyp')[0].getAttribute('content');}");
					jsCallback.append("if(document.getElementById('rtbad')){");
					jsCallback.append("rtbAd = document.getElementById('rtbad').outerHTML;window.SMT_TAG_IFC.logMessage('case 1=');}else if (document.getElementById('jsonContent')){");
					jsCallback.append("rtbAd = document.getElementById('jsonContent').innerHTML;window.SMT_TAG_IFC.logMessage('case 2='+rtbAd);}}");
					jsCallback.append("window.SMT_TAG_IFC.logMessage(rtbAd);");
					jsCallback.append("window.SMT_TAG_IFC.logMessage('end of content');");
					jsCallback.append("window.SMT_TAG_IFC.getSmartTagContent(rtbAd,rtbcapi,cType);}");
					String callBackStr = jsCallback.toString();   
					view.loadUrl(callBackStr);		
					view.removeAllViews();
				}
			}			

		});
		v.setWebChromeClient(new WebChromeClient(){

			@Override
			public final boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
				if(RFMLog.canLogVerbose()){
					Log.v("SmartTagHandler", "JS Alert:" + message);
				}
				// Alerts from the creative are only logged, then dismissed so the page's script goes on.
				result.confirm();
				return true;
			}

			@Override
			public final boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
				// Prompts are intercepted only in shim mode; confirming the result hands control
				// back to the page script without showing a dialog, and any other prompt gets the
				// default handling.
				if (!usesJavascriptInterface()) {
					if (PROMPT_LOG_MESSAGE.equals(message)) {
						smartTagJavaScript.logMessage(defaultValue);
						result.confirm();
						return true;
					}
					if (PROMPT_SMART_TAG_CONTENT.equals(message)) {
						try {
							JSONArray values = new JSONArray(defaultValue);
							// A malformed JSON value is logged and dropped, so no content reaches
							// the response handler for that call.
							smartTagJavaScript.getSmartTagContent(optString(values, 0), optString(values, 1), optString(values, 2));
						} catch (Exception e) {
							if(RFMLog.canLogErr()) {
								Log.e("SmartTagHandler", "Errors while reading smart tag content " + e.toString());
							}
						}
						result.confirm();
						return true;
					}
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.FROYO)
			public final boolean onConsoleMessage(final ConsoleMessage msg) {
				if(RFMLog.canLogVerbose()){
					Log.v("SmartTagHandler", "JS Console msg" + msg.message());
				}
				// Returning true marks the message as handled, so it is only logged here.
				return true;
			}
		});

		if(RFMLog.canLogDebug()){
			Log.d("SmartTagHandler", "baseURL: " + baseUrl);
		}
		// The creative is loaded as inline HTML with no base URL; baseUrl above is only logged.
		v.loadDataWithBaseURL(null, adResponse.getCreativeCode().toString(), "text/html", "utf-8", null);

	}

	@Override
	public void processJavaScript(final String htmlBody, final String api, final String cType) {
		// Hand the Smart tag content over to the handler's thread
		final String apiType = api;		
		final String contentType = cType;
		final String adContent = htmlBody;		
		if (RFMLog.canLogVerbose()) {
			Log.v("SmartTagHandler", "in getSmartTagContent: api:" + apiType + " cType: " + contentType + " \n htmlBody:" + adContent);
		}

		// Interface-mode calls arrive on the WebView's JavaScript bridge thread and prompt-mode
		// calls on the UI thread; posting runs the cleanup and the handler callback on the
		// handler's Looper thread either way.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(RFMLog.canLogVerbose()){
					Log.v("SmartTagHandler", "in processSmartTagContent run: api:" + apiType + " cType: " + contentType + " \n htmlBody:" + adContent);
				}
				if(adContent != null){
					try{
						// strip CDATA markers from the content
						Pattern pattern = Pattern.compile("(/\\*<!\\[(CDATA)\\[)|(/\\*<!--\\[(CDATA)\\[)|(<!\\[(CDATA)\\[)|(<!--\\[(CDATA)\\[)|(\\]\\]>\\*/)|(\\]\\]-->\\*/)|(\\]\\]>)|(\\]\\]-->)");
						Matcher matcher = pattern.matcher(adContent);
						smartTagContent = matcher.replaceAll("");
					} catch (Exception e){
						if(RFMLog.canLogErr())
							Log.e("SmartTagHandler", "Errors while parsing smart tag script " + e.toString());
					}
					if (RFMLog.canLogVerbose()) {
						Log.v("SmartTagHandler", adContent);
						Log.v("SmartTagHandler", "API type: " + apiType);
						Log.v("SmartTagHandler", "Content type: " + contentType);
						Log.v("SmartTagHandler", smartTagContent);
					}									
				} else {
					smartTagContent = null;
					if (RFMLog.canLogDebug()) {
						Log.d("SmartTagHandler", "HTML Content:null");
					}
				}
				if(responseHandler != null)
					responseHandler.processSmartTag(smartTagContent, apiType, contentType);
			}
		});
	}
	
	

}
