/*
 * Builds ad unit ids, targeting bundles, ad requests and a ready medium-rectangle ad view for the
 * DFP ad SDK. The first getInstance call parses two XML resources keyed by language_country and
 * stores a locale-specific ad unit prefix and default content URL in static fields, which the
 * static getters then return. An ad unit id is the prefix plus a slot name or the resort's own DFP
 * id. Each request combines a tracking bundle (language, locale, app version, tracker segments and
 * caller targeting) with a content URL, an optional location and a device id. The typed request
 * builders fall back to the plain banner request on any exception.
 */
package com.beltavik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.tornerix.android.adm.KruxTracker;
import com.beltavik.data.Gear;
import com.beltavik.data.NewsStory;
import com.beltavik.data.SimpleResort;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("InflateParams") 
public class DFPAdUnitFactory {
    private static final String TAG = "DFP_ADUNIT_FACTORY";
    
	private static DFPAdUnitFactory sInstance = null;
	private Context mContext = null;
			
	/**
	 * Static, but filled in only by the constructor; the getDFP methods call getInstance first so
	 * that it is set before it is read.
	 */
	private static String adUnitPrefix;
	/**
	 * Replaced by the constructor when the content URL resource has an entry for the current
	 * locale.
	 */
	private static String defaultContentURL = "http://www.content-site.example";
	private static final String DFP_AD_UNIT_ID_PREFIX = "/NETWORK_CODE/AD_UNIT_PREFIX";
	
	private static final int ADUNITS_XML_RESOURCE_ID = R.xml.dfp_adunits;
	private static final int URLS_XML_RESOURCE_ID = R.xml.dfp_default_content_urls;
	
	public DFPAdUnitFactory(Context context) {
		Log.v(TAG, "Creating new!");
		mContext = context;
	
		adUnitPrefix = DFP_AD_UNIT_ID_PREFIX;
		
		// check if language specific prefix exists
		String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		// Keys take the form language_country, e.g. "fr_FR". An entry mapping that key to "fr"
		// makes the prefix the constant followed by "_fr/".
		Map<String,String> adunits = getHashMapResource(context, ADUNITS_XML_RESOURCE_ID);
		if (adunits.containsKey(locale)) {
			adUnitPrefix += "_" + adunits.get(locale);
		}
		// The trailing slash lets slot names be appended directly.
		adUnitPrefix += "/";
		
		// check if language specific content url exists
		Map<String,String> urls = getHashMapResource(context, URLS_XML_RESOURCE_ID);
		if (urls.containsKey(locale)) {
			defaultContentURL = urls.get(locale);
		}
	}
	
	public static DFPAdUnitFactory getInstance(Context context){
		if (sInstance == null){
			sInstance = new DFPAdUnitFactory(context);
		}
		return sInstance;
	}
	
	
	public static String getAdUnitPrefix() {
		return adUnitPrefix;
	}
	
	public static String getDefaultContentUrl() {
		return defaultContentURL;
	}

	
	/**
	 * Reads XML made of a map element, with an optional linked attribute, containing entry
	 * elements that each have a key attribute and a text value. linked="true" yields an
	 * insertion-ordered LinkedHashMap; otherwise a HashMap is used. Returns null when an entry
	 * lacks a key or when parsing throws.
	 */
	private static Map<String,String> getHashMapResource(Context c, int hashMapResId) {
	    Map<String,String> map = null;
	    XmlResourceParser parser = c.getResources().getXml(hashMapResId);
	    String key = null, value = null;

	    try {
	        int eventType = parser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT){
	            if(eventType == XmlPullParser.START_DOCUMENT) {
	            	Log.d("utils","Start document");
	            } else if(eventType == XmlPullParser.START_TAG) {
	                if (parser.getName().equals("map") ) {
	                	boolean linked = parser.getAttributeBooleanValue(null, "linked", false);
	                	if (linked) {
	                		map = new LinkedHashMap<String,String>();
	                	}
	                	else {
	                		map = new HashMap<String,String>();
	                	}
	                } else if(parser.getName().equals("entry")) {
	                    key = parser.getAttributeValue(null, "key");
	                    if (null == key) {
	                        parser.close();
	                        return null;
	                    }
	                }
	            }  else if(eventType == XmlPullParser.END_TAG) {
	                if(parser.getName().equals("entry")  ){
	                    // Key and value reset after each entry, so an entry with no text is stored
	                    // with a null value.
	                    map.put(key, value);
	                    key = null;
	                    value = null;
	                }
	            } else if(eventType == XmlPullParser.TEXT) {
	                // Text is captured only while an entry's key is set, so whitespace between
	                // elements is ignored.
	                if(null != key)
	                    value = parser.getText();
	            }
	            eventType = parser.next();
	        }
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	return null;
	    }
	    return map;
	}
	
	/**
	 * Produces the prefix plus "home". This id is also the fallback for resorts that have no DFP
	 * id of their own.
	 */
	public static String getDFPAdUnitId(Context context){
		DFPAdUnitFactory factory = DFPAdUnitFactory.getInstance(context);
		String adUnitID = factory.getAdUnitPrefix();
			
		adUnitID += "home";
		
		Log.i(TAG, "Ad unit ID: " + adUnitID);
		return adUnitID;
	}
	
	public static String getDFPMediumRectangleAdUnitId(Context context) {
		DFPAdUnitFactory factory = DFPAdUnitFactory.getInstance(context);
		String adUnitID = factory.getAdUnitPrefix();
			
		adUnitID += "MediumRectangle";
		
		Log.i(TAG, "Ad unit ID: " + adUnitID);
		return adUnitID;		
	}
	
	public static String getDFPAdUnitId(Context context, SimpleResort resort) {
		DFPAdUnitFactory factory = DFPAdUnitFactory.getInstance(context);
		String adUnitID = factory.getAdUnitPrefix();
		
		
		// A resort with no DFP id gets the generic home unit instead of the prefix followed by
		// "null".
		if (resort.getDfpAdId() == null) {
			Log.v(TAG, "Resort has no adUnitId?");
			adUnitID = factory.getDFPAdUnitId(context);
		}
		else {
			
			adUnitID += resort.getDfpAdId();
			Log.i(TAG, "Ad unit ID: " + adUnitID);
			
		}
		return adUnitID;
	}
	
	/**
	 * Builds the targeting map. It always holds "lang" and "locale", holds "kw"="banner" only for
	 * banners, holds "version" when the package info lookup succeeds, and holds "segments" as a
	 * JSON string when the tracker exists and returns segments. Failures in the optional parts are
	 * printed and skipped, so a bundle is still returned.
	 */
	private static Bundle buildDFPTrackingBundle(Context context, boolean showBanner) {
			Bundle dfpaplist = new Bundle();
			
			if (showBanner) {
				dfpaplist.putString("kw", "banner");
			}
			dfpaplist.putString("lang", Locale.getDefault().getLanguage());
			dfpaplist.putString("locale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
			try {
			dfpaplist.putString("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			//krux stuff
			KruxTracker kruxTracker = OmniTracker.getInstance(context).getKruxTracker();
			if (kruxTracker != null) {
				try {
					JSONArray segmentJSONArray = OmniTracker.getInstance(context).getKruxTracker().getSegments();
					if (segmentJSONArray != null) {
						Log.v(TAG,"segmentJSONArray: " + segmentJSONArray.toString());
						dfpaplist.putString("segments",segmentJSONArray.toString());
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			return dfpaplist;
	}
	
	/**
	 * A null content URL means the locale default. The request includes the device location only
	 * when OmniTracker has one, and it always carries the bundle as network extras and
	 * Util.getUniqueId as the publisher-provided id.
	 */
	private static PublisherAdRequest createDFPRequestObject(Context context, Bundle dfpaplist, String contentUrl) {
		
		if (contentUrl == null) {
			DFPAdUnitFactory factory = DFPAdUnitFactory.getInstance(context);
			contentUrl = factory.getDefaultContentUrl();
		}
		
		AdMobExtras dfpExtras = new AdMobExtras(dfpaplist);

		// add the geo location as well:
		Location loc = OmniTracker.getInstance(context).getLocation();
		PublisherAdRequest request = null;

		if (loc != null) {
			Log.v(TAG, "Adding location to ad request");
			request = new PublisherAdRequest.Builder()
			.addNetworkExtras(dfpExtras)
			.setLocation(loc)
			.setContentUrl(contentUrl)
			.setPublisherProvidedId(Util.getUniqueId(context))
			.build();
		} else {
			// no location available
			Log.v(TAG, "No location added to ad request");
			
			request = new PublisherAdRequest.Builder()
			.addNetworkExtras(dfpExtras)
			.setContentUrl(contentUrl)
			.setPublisherProvidedId(Util.getUniqueId(context))
			.build();			
		}
		
		return request;
	}
	
	
	/**  Default request, tagged as a banner, using the default content url. **/
	public static PublisherAdRequest buildDFPRequest(Context context) {
		
		Bundle dfpaplist = DFPAdUnitFactory.buildDFPTrackingBundle(context, true);

		return DFPAdUnitFactory.createDFPRequestObject(context, dfpaplist, null);

		
	}
	
	/**
	 * Adds area, region and their ids to the tracking bundle; a null refUrl uses the default
	 * content URL. If anything throws, the plain banner request is returned instead, which loses
	 * these keys and the isBanner choice.
	 */
	public static PublisherAdRequest buildDFPResortRequest(Context context,
			String area, String region, String areaid, String regionid, String refUrl, boolean isBanner) {

		PublisherAdRequest request = null;

		try{

			Bundle dfpaplist = DFPAdUnitFactory.buildDFPTrackingBundle(context, isBanner);
			dfpaplist.putString("area", area);
			dfpaplist.putString("region", region);
			dfpaplist.putString("resortid", areaid);
			dfpaplist.putString("regionid", regionid);

			request = DFPAdUnitFactory.createDFPRequestObject(context, dfpaplist, refUrl);	

		}
		catch (Exception e) {
			request = DFPAdUnitFactory.buildDFPRequest(context);
		}
		
		return request;
	}

	/**
	 * Tags the request with the story id and the integer category, and passes the locale default
	 * content URL. It falls back to the plain banner request on failure, as resort requests do.
	 */
	public static PublisherAdRequest buildDFPArticleRequest(Context context, NewsStory story, boolean isBanner) {

		PublisherAdRequest request = null;

		try{
			Bundle dfpaplist = DFPAdUnitFactory.buildDFPTrackingBundle(context, isBanner);
			
			dfpaplist.putString("articleId", story.getId());
			dfpaplist.putInt("category", story.getCategory());
			request = DFPAdUnitFactory.createDFPRequestObject(context, dfpaplist, DFPAdUnitFactory.getDefaultContentUrl());	
		}
		catch (Exception e) {
			request = DFPAdUnitFactory.buildDFPRequest(context);
		}

		return request;
	}
	
	public static PublisherAdRequest buildDFPGearRequest(Context context, Gear gear, boolean isBanner) {

		PublisherAdRequest request = null;

		try{
			Bundle dfpaplist = DFPAdUnitFactory.buildDFPTrackingBundle(context, isBanner);
			
			// Adds the gear id, guide id and gear type. A failure in any of these getters falls
			// back to the plain banner request.
			dfpaplist.putLong("gearId", gear.getId());
			dfpaplist.putString("guideId", gear.getBelongsToGearGuide());
			dfpaplist.putString("gearType", gear.getGearType());
			request = DFPAdUnitFactory.createDFPRequestObject(context, dfpaplist, DFPAdUnitFactory.getDefaultContentUrl());	
		}
		catch (Exception e) {
			request = DFPAdUnitFactory.buildDFPRequest(context);
		}

		return request;
	}


	/**
	 * Returns the inflated container at once, with the ad view added and already loading. The
	 * container is hidden if the ad fails to load, so no empty slot remains.
	 */
	public static RelativeLayout createDFPMediumRectangleAdvert(Context context) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final RelativeLayout advert = (RelativeLayout) inflater.inflate(R.layout.fhr_advert_list_item, null);

		final PublisherAdView adView = new PublisherAdView(context);
		adView.setAdUnitId(DFPAdUnitFactory.getDFPMediumRectangleAdUnitId(context));
		adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int error) {
				advert.setVisibility(View.GONE);
			}
		});

		advert.addView(adView);

		// Uses the default banner-tagged request, so no page-specific targeting reaches this slot.
		PublisherAdRequest adRequest = DFPAdUnitFactory.buildDFPRequest(context);
		adView.loadAd(adRequest);
		
		return advert;
	}


}
