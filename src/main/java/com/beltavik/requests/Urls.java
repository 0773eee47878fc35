/*
 * Holds the server addresses the request layer fetches JSON from or posts to, each built by
 * appending a path under app/beltavik to BASE_URL. These are compile-time constant strings, so a
 * class that reads them copies the joined value in when that class is compiled. Changing BASE_URL
 * therefore needs those classes rebuilt too.
 */
package com.beltavik.requests;

public final class Urls {

	/**
	 * Every endpoint constant in this class is this value followed by its own path.
	 */
	public static final String BASE_URL = "http://www.resortfeed.example/";

	public static final String DATABASE_JSON_URL 	= BASE_URL + "/app/beltavik/updatejson.html";
	public static final String AREA_JSON_URL 		= BASE_URL + "/app/beltavik/areajson.html";
    public static final String NEARBY_AREAS_JSON_URL = BASE_URL + "/app/beltavik/nearbyareasjson.html";
	public static final String POWDER_JSON_URL		= BASE_URL + "/app/beltavik/powderpointsjson.html";
	public static final String WEATHER_JSON_URL		= BASE_URL + "/app/beltavik/weatherjson.html";
	public static final String CAMS_JSON_URL		= BASE_URL + "/app/beltavik/camsjson.html";
	public static final String CAMS_HISTORY_JSON_URL= BASE_URL + "/app/beltavik/camshistoryjson.html";
    public static final String TRAIL_MAPS_JSON_URL  = BASE_URL + "/app/beltavik/trailmapjson.html";
	public static final String POST_REPLIES_JSON_URL= BASE_URL + "/app/beltavik/replies.html";
	public static final String RESORT_GALLERY_URL   = BASE_URL + "/app/beltavik/galleryjson.html";
	public static final String STATS_JSON_URL       = BASE_URL + "/app/beltavik/statsjson.html";
	public static final String DEALS_JSON_URL       = BASE_URL + "/app/beltavik/dealsjson.html";
	public static final String RESORT_REVIEW_URL    = BASE_URL + "/app/beltavik/postreviewjson.html";
	public static final String POSTS_JSON_URL		= BASE_URL + "/app/beltavik/postsjson.html";
	public static final String FLAG_POST_JSON_URL   = BASE_URL + "/app/beltavik/flagpost.html";

	public static final String MY_AREAS_JSON_URL 	= BASE_URL + "/app/beltavik/areasjson.html";
	public static final String ALERT_REG_JSON_URL 	= BASE_URL + "/app/beltavik/pushjson.html";

	public static final String NEWS_OVERVIEW_URL	= BASE_URL + "/app/beltavik/newsjson.html";
	public static final String NEWS_DETAIL_URL		= BASE_URL + "/app/beltavik/storyjson.html";
	public static final String FAQ_OVERVIEW_URL		= BASE_URL + "/app/beltavik/faqjson.html";

	public static final String POST_JSON_URL		= BASE_URL + "/app/beltavik/postreportjson.html";	

	public static final String GEAR_FRONTPAGE_URL = BASE_URL + "/app/beltavik/gearjson.html";

	/**
	 * Deprecation makes the compiler warn wherever this constant is still read.
	 */
	@Deprecated
	public static final String FAQ_URL			    = BASE_URL + "/app/beltavik/faq.html";

}
