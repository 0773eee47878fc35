/* Stand-in for the Urban Airship SDK (not served by any registry): a WebView that shows a message's HTML body. */
package com.urbanairship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.urbanairship.richpush.RichPushMessage;

public class RichPushMessageWebView extends WebView {
    public RichPushMessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadRichPushMessage(RichPushMessage message) {
        loadDataWithBaseURL("http://push.example/", message.getBody(), "text/html", "UTF-8", null);
    }
}
