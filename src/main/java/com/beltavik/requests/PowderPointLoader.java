/*
 * Builds the powder-point request URL from a fixed base with version 2.2, the device's unique id
 * and the default locale, then passes it with the network loader to AreasLoader; for an English US
 * default locale, the tail reads language=en&locale=en_US.
 */
package com.beltavik.requests;

import android.content.Context;
import android.util.Log;

import com.beltavik.INetworkLoader;
import com.beltavik.Util;

import java.util.Locale;

public class PowderPointLoader extends AreasLoader {
	public PowderPointLoader(INetworkLoader networkLoader, Context context) {
		super(networkLoader, "http://www.resortdata.example/app/beltavik/powderpoints.html?ver=2.2" + 
				"&" + HTTPXMLLoader.ANDROID_ID_FIELD + "=" + Util.getUniqueId(context) + 
								"&language=" + Locale.getDefault().getLanguage() + 
								"&locale=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
		Log.i("ks", "In-Code: Urls.POWDER_URL");
    Log.i("ks","Actual URL:  http://www.resortdata.example/app/beltavik/powderpoints.html?ver=2.2&androidid=");
	}
}
