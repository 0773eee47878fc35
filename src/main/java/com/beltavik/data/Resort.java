/*
 * Holds one resort's snow report and related data, filled by fromJSON from a single JSON object
 * and read back through getters. The constructor creates the empty post, recent-snowfall and page
 * collections that fromJSON's helpers append to, so fromJSON must run on an instance built by that
 * constructor. Nested sections such as pistes, trails, lifts, lift tickets and the trail map are
 * built by their own classes from sub-objects, and stay null when their key is absent. Static
 * comparators sort resort lists by name, new snow, base depth, distance or projected opening date.
 */
package com.beltavik.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Resort {
	
	private static final String TAG = "RESORT_MODEL";

	/**
	 * These three stay null unless fromJSON finds the matching key; hasPistes, hasTrails and
	 * hasLifts only test for that null.
	 */
	private Trail pistes;
	private Trail trails;
	private Trail lifts;
	private LiftTickets liftTickets;
	private TrailMap trailMap;
		
	
	private int id;
	public String name;
	private String regionTag;
	private String resortTag;
	private String symbols;
	/**
	 * True only when the feed's closed value is exactly "Y"; the snow and base comparators then
	 * ignore the resort's readings, and the opening-date comparator requires it.
	 */
	private boolean closed;
	
	public String getRegionTag() {
		return regionTag;
	}

	public String getResortTag() {
		return resortTag;
	}


	private String surfaceAbbr;
	private String status;
	/**
	 * Snow and base depths are kept as the strings from a Measurement's metric and us parts; the
	 * comparators parse the CM values with Integer.valueOf, so a non-numeric metric value throws
	 * NumberFormatException during a sort.
	 */
	private String newSnowInches;
	private String newSnowCM;
	private String baseInches;
	private String baseCM;
	/**
	 * Filled from the reporttimestring key, while reportTimeString is only ever set through its
	 * setter.
	 */
	private String reportTime;
	private String reportTimeString;
	private boolean reportTimeOutdated;
	private String oasURL;
	private String latitude;
	private String longitude;
	private String otsResortId;
	private String otsRegionId;
	/**
	 * Created empty in the constructor and keyed by the names in the feed's pages object.
	 */
	private Hashtable<String,Page> pages;
	private String website;
	private String social_facebook;
	private String social_twitter;
	private String social_youtube;
	private String social_pinterest;
	private String social_instagram;
	private boolean weekendsOnly;
	private String statusLine;
	private String subStatusLine;
	/**
	 * Both stay 0 when the distance key is absent, so under the distance comparator such resorts
	 * sort after any resort with a positive distance.
	 */
	private int distanceKm;
	private int distanceMi;
	/**
	 * Null unless fromJSON reads a non-empty epoch for the matching key.
	 */
	private Date openingDate;
	private Date closingDate;
	private boolean hasCams = false;
	private boolean hasDeals = false;
	private boolean hasSocial = false;
	/**
	 * Defaults that fromJSON keeps when the feed omits resort_country or pisteMetric.
	 */
	private String resortCountry = "USA";
	
	private String pisteMetric = "percent_terrain";
	
	
	private ArrayList<Post> posts;
	private ArrayList<RecentSnowfall> recents;
	
	private String surface;
	public TrailMap getTrailMap() {
		return trailMap;
	}

	public void setTrailMap(TrailMap trailMap) {
		this.trailMap = trailMap;
	}

	private String refUrl;
	
	/**
	 * Ascending, case-insensitive order by name; a null name on either side throws
	 * NullPointerException.
	 */
	public static Comparator<Resort> ResortNameComparator 
    = new Comparator<Resort>() {
		public int compare(Resort d1, Resort d2) {
			String ResortName1 = d1.getName();
			String ResortName2 = d2.getName();
			
			//ascending order
			return ResortName1.compareToIgnoreCase(ResortName2);
		}
	};
	
	/**
	 * Larger metric new snow first: a closed resort or a null value counts as -99, so it sorts
	 * after any real reading of -98 or more. For 10 and 25 cm the result is 25 - 10 = 15,
	 * positive, so the 25 cm resort comes first.
	 */
	public static Comparator<Resort> ResortSnowComparator 
    = new Comparator<Resort>() {
		public int compare(Resort d1, Resort d2) {
			int Snow1 = -99;		// sentinel
			int Snow2 = -99;		
			
			if (!d1.isClosed()) {
				if (d1.newSnowCM != null) {
					Snow1 = Integer.valueOf(d1.getNewSnowCM());
				}
			}
			if (!d2.isClosed()) {
				if (d2.newSnowCM != null) {
					Snow2 = Integer.valueOf(d2.getNewSnowCM());
				}
			}
			
			//descending order
			return Snow2 - Snow1;
		}
	};	
	
	/**
	 * Same scheme as the snow comparator, applied to the metric base depth: a closed resort or a
	 * null base counts as -99 and sorts after real depths, and 80 against 150 returns 70, putting
	 * the 150 cm resort first.
	 */
	public static Comparator<Resort> ResortBaseComparator
    = new Comparator<Resort>() {
		public int compare(Resort d1, Resort d2) {
			int Base1 = -99;		// sentinel
			int Base2 = -99;		
			
			if (!d1.isClosed()) {
				if (d1.baseCM != null) {
					Base1 = Integer.valueOf(d1.getBaseCM());
				}
			}
			if (!d2.isClosed()) {
				if (d2.baseCM != null) {
					Base2 = Integer.valueOf(d2.getBaseCM());
				}
			}
			
			//descending order
			return Base2 - Base1;
		}
	};	
	
	/**
	 * Returns Distance2 - Distance1, so the farthest resort by kilometres comes first; 40 and 120
	 * give 80, placing the 120 km resort ahead.
	 */
	public static Comparator<Resort> ResortDistanceComparator
    = new Comparator<Resort>() {
		public int compare(Resort d1, Resort d2) {
			int Distance1 = d1.getDistanceKm();
			int Distance2 = d2.getDistanceKm();
			
			//descending order
			return Distance2 - Distance1;
		}
	};	
	
	/**
	 * Only resorts that are closed and have an opening date take part. Two such resorts are
	 * ordered latest opening date first; a qualifying resort precedes a non-qualifying one (-1
	 * when d1 qualifies, 1 when only d2 does); two non-qualifying resorts compare as 0, so a
	 * stable sort keeps their existing order.
	 */
	public static Comparator<Resort> ResortOpeningDateComparator
    = new Comparator<Resort>() {
		public int compare(Resort d1, Resort d2) {
  		  if ((d1.getOpeningDate() != null && d1.closed) 
  				  || (d2.getOpeningDate() != null && d2.closed)) {
  			
  			  if (d1.getOpeningDate() != null && d1.closed) {
        		    if (d2.getOpeningDate() != null && d2.closed) {
        		    	return d2.getOpeningDate().compareTo(d1.getOpeningDate());
        		    }
        		    else {
        		      return -1;
        		    }
        	  }
        	  else {
        		return 1;
        	  }
  		  }
  		  else {
  			return 0;
  		  }
		}
	};	
	
	/**
	 * Appends one Post per array element to the list made in the constructor; if any element
	 * throws, the posts before it have already been added.
	 */
	private void postsFromJSON(JSONArray posts) throws Exception {
		
		// add all the posts
		for (int i = 0; i < posts.length(); i++) {
			JSONObject jsonObj = posts.getJSONObject(i);
			Post post = new Post(jsonObj);
			this.posts.add(post);
		}
	}
	
	/**
	 * Same pattern as postsFromJSON: one RecentSnowfall per element is filled by its own fromJSON
	 * and appended, in array order.
	 */
	private void recentSnowfallFromJSON(JSONArray snowjson) throws Exception {
		// add all recents to our array list of recents
		for (int i = 0; i < snowjson.length(); i++) {
			JSONObject jsonObj = snowjson.getJSONObject(i);
			RecentSnowfall recentSnow = new RecentSnowfall();
			recentSnow.fromJSON(jsonObj);
			this.recents.add(recentSnow);
		}
	}
	
	// each key of the json object names a page, its value holds the page content
	private void getPagesFromJSON(JSONObject pagejson) throws Exception {
		
		// keys() is taken as Iterator<String>, which needs the unchecked suppression; a page name
		// already in the table from an earlier call is replaced by put.
		@SuppressWarnings("unchecked")
		Iterator<String> litr = pagejson.keys();
		while(litr.hasNext()) {
			String key = litr.next();
			
			// build a json object from the page content
			JSONObject jasonPageObj = pagejson.getJSONObject(key);
			Page page = new Page(jasonPageObj);

			// show we put the page in the hashtable of pages
			this.pages.put(key, page);
		}			
	}
	
	/**
	 * JSON key names read by fromJSON; the id, trailmap and social network keys are written inline
	 * instead.
	 */
	final private String AREA_NAME = "areaname";
	final private String STATE = "state";
	final private String CLOSED = "closed";
	final private String SURFACE_ABBREVIATION = "surface_abbreviation";
	final private String SURFACE = "surface";
	final private String STATUS = "status";
	final private String REPORT_OUTDATED = "reportoutdated";
	final private String REPORT_TIME_STRING = "reporttimestring";
	final private String NEW_SNOW = "newsnow";
	final private String BASE = "base";
	final private String POSTS = "posts";
	final private String RECENT_SNOWFALL = "recentsnowfall";
	final private String LONGITUDE = "longitude";
	final private String LATITUDE = "latitude";
	final private String OTS_RESORT_ID = "ots_resort_id";
	final private String OTS_REGION_ID = "ots_region_id";
	final private String PAGES = "pages";
	final private String WEBSITE = "website";
	final private String LIFTS = "lifts";
	final private String TRAILS = "trails";
	final private String PISTES = "pistes";
    final private String RESORT_TAG = "resort_tag";
    final private String REGION_TAG = "region_tag";
	final private String REF_URL = "ref_url";
	final private String WEEKENDS_ONLY = "weekends_only";
	final private String STATUS_LINE = "line1";
	final private String SUB_STATUS_LINE = "line2";
	final private String DISTANCE = "distance";
	final private String SOCIAL = "social";
	final private String LIFT_TICKETS = "liftTicketPrices";
	final private String HAS_CAMS = "has_cams";
	final private String HAS_SOCIAL = "has_social";
	final private String HAS_DEALS = "has_deals";
	final private String CLOSING_DATE = "projectedClosingEpoch";
	final private String OPENING_DATE = "projectedOpeningEpoch";
	final private String RESORT_COUNTRY = "resort_country";
	final private String PISTE_METRIC = "pisteMetric";
	
	
	
	/**
	 * Keys read with getString, getInt, getJSONObject or getJSONArray without a has check are
	 * required: a missing one throws and stops parsing partway, leaving the fields set before it.
	 * Sections guarded by has keep their previous or default values when absent. Posts, snowfall
	 * and pages are appended to, so a second call on the same instance adds to what the first call
	 * stored.
	 */
	public  void fromJSON(JSONObject json) throws Exception {
		
	       // build the object
		   this.id = json.getInt("id");
		   this.name = json.getString(AREA_NAME);
		   this.regionTag = json.getString(REGION_TAG);
		   this.resortTag = json.getString(RESORT_TAG);
		   this.symbols = json.getString(STATE);
		   // Exact, case-sensitive match, while weekends_only below also accepts lower-case "y".
		   this.closed = json.getString(CLOSED).equals("Y");
		   if ( json.has(WEEKENDS_ONLY) && json.getString(WEEKENDS_ONLY).equalsIgnoreCase("Y")) {
			   this.setWeekendsOnly(true);
		   }
		   else {
			   this.setWeekendsOnly(false);
		   }
		   this.setStatusLine(json.getString(STATUS_LINE));
		   this.setSubStatusLine(json.getString(SUB_STATUS_LINE));
		   this.surfaceAbbr = json.getString(SURFACE_ABBREVIATION);
		   this.surface =  json.getString(SURFACE);
		   this.status = json.getString(STATUS);
		   this.reportTime = json.getString(REPORT_TIME_STRING);
		   if (json.has(LATITUDE) && !json.isNull(LATITUDE)) {
			   // Commas become dots, so a decimal comma such as "46,52" is stored as "46.52"; a
			   // missing or JSON-null key leaves the field unchanged.
			   this.latitude = json.getString(LATITUDE).replace(",", ".");
		   }
		   if (json.has(LONGITUDE) && !json.isNull(LONGITUDE)) {
			   this.longitude = json.getString(LONGITUDE).replace(",", ".");
		   }
		   
		   this.reportTimeOutdated = json.getString(REPORT_OUTDATED).equals("Y");
		   // The metric part feeds the CM field that the comparators parse, the us part the inches
		   // field.
		   Measurement newSnow = new Measurement(json.getJSONObject(NEW_SNOW));
		   this.newSnowCM = newSnow.metric;
		   this.newSnowInches = newSnow.us;
		   Measurement base = new Measurement(json.getJSONObject(BASE));
		   this.baseCM = base.metric;
		   this.baseInches = base.us;
		   // Posts, snowfall and pages are all required here: a missing array or object throws
		   // even though the lists were created empty.
		   this.postsFromJSON(json.getJSONArray(POSTS));			// add the posts from our array of posts
		   this.recentSnowfallFromJSON(json.getJSONArray(RECENT_SNOWFALL));
		   this.getPagesFromJSON(json.getJSONObject(PAGES));
		   this.otsResortId = json.getString(OTS_RESORT_ID);
		   this.otsRegionId = json.getString(OTS_REGION_ID);
		   if (json.has(WEBSITE)) {
			   this.setWebsite(json.getString(WEBSITE));
		   }

		   
		   if (json.has(PISTES)) {
			   this.setPistes(new Trail(json.getJSONObject(PISTES)));
		   }
		   if (json.has(TRAILS)) {
			   this.setTrails(new Trail(json.getJSONObject(TRAILS)));
		   }
		   if (json.has(LIFTS)) {
			   this.setLifts(new Trail(json.getJSONObject(LIFTS)));
		   }
		   if (json.has("trailmap")) {
			   TrailMap tMap = new TrailMap();
			   // TrailMap is handed the whole resort object, not just the trailmap value.
			   tMap.fromJSON(json);
			   setTrailMap(tMap);
		   }
		   
		   if (json.has(REF_URL)) {
			   setRefUrl(json.getString(REF_URL));
		   }
		   
		   if (json.has(DISTANCE)) {
			   Measurement distance = new Measurement(json.getJSONObject(DISTANCE));
			   // parseInt throws on a non-integer string such as "12.5", which aborts the rest of
			   // fromJSON.
			   this.setDistanceKm(Integer.parseInt(distance.metric));
			   this.setDistanceMi(Integer.parseInt(distance.us));
		   }

		   if (json.has(SOCIAL)) {
			   JSONObject socialObj = json.getJSONObject(SOCIAL);
			   // Each network missing from the social object is stored as null, replacing any
			   // earlier value.
			   this.social_facebook = (socialObj.has("facebook")) ? socialObj.getString("facebook"): null;
			   this.social_twitter = (socialObj.has("twitter")) ? socialObj.getString("twitter"): null;
			   this.social_youtube = (socialObj.has("youtube")) ? socialObj.getString("youtube"): null;
			   this.social_pinterest = (socialObj.has("pinterest")) ? socialObj.getString("pinterest"): null;
			   this.social_instagram = (socialObj.has("instagram")) ? socialObj.getString("instagram"): null;
		   }
		   
		   if (json.has(LIFT_TICKETS)) {
			   JSONObject liftTicketsJSON = json.getJSONObject(LIFT_TICKETS);
			   this.setLiftTickets(new LiftTickets(liftTicketsJSON));
		   }
		   
		// Skipped when the key is absent, JSON null or an empty string; Long.valueOf still throws
		// on other non-numeric text.
		if (json.has(OPENING_DATE) && !json.isNull(OPENING_DATE) && !json.getString(OPENING_DATE).equals("")) {
			long epoch = Long.valueOf(json.getString(OPENING_DATE));
			// The feed gives seconds and Date takes milliseconds, so 1500 becomes 1500000.
			epoch = epoch * 1000;
			setOpeningDate(new Date(epoch));
		}	
		if (json.has(CLOSING_DATE) && !json.isNull(CLOSING_DATE) && !json.getString(CLOSING_DATE).equals("")) {
			long epoch = Long.valueOf(json.getString(CLOSING_DATE));
			epoch = epoch * 1000;
			setClosingDate(new Date(epoch));
		}	
		
		if (json.has(HAS_CAMS)) {
			// Each flag is true only for an exact "Y" and keeps its default false when the key is
			// missing.
			this.setHasCams(json.getString(HAS_CAMS).equals("Y"));
		}
		
		if (json.has(HAS_DEALS)) {
			this.setHasDeals(json.getString(HAS_DEALS).equals("Y"));
		}

		if (json.has(HAS_SOCIAL)) {
			this.setHasSocial(json.getString(HAS_SOCIAL).equals("Y"));
		}
		
		if (json.has(RESORT_COUNTRY)) {
			this.setResortCountry(json.getString(RESORT_COUNTRY));
		}
		
		if (json.has(PISTE_METRIC)) {
			this.setPisteMetric(json.getString(PISTE_METRIC));
		}
		

	}
	
	public ArrayList<Post> getPosts() {
		return posts;
	}
	
	public ArrayList<RecentSnowfall> getRecentSnowfall() {
		return recents;
	}
	
	public Resort() {
		this.posts = new ArrayList<Post>();
		this.recents = new ArrayList<RecentSnowfall>();
		this.pages = new Hashtable<String, Page>();
	}

	

	@Override
	public String toString() {
		  // Returns the value read from the state key rather than the name, so anything that
		  // renders a Resort through toString shows that value.
		  return symbols;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name; 
		
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSymbols() {
		return symbols;
	}

	public void setSymbols(String symbols) {
		this.symbols = symbols;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public String getSurfaceAbbr() {
		return surfaceAbbr;
	}

	public void setSurfaceAbbr(String surfaceAbbr) {
		this.surfaceAbbr = surfaceAbbr;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNewSnowInches() {
		return newSnowInches;
	}

	public void setNewSnowInches(String newSnowInches) {
		this.newSnowInches = newSnowInches;
	}

	public String getNewSnowCM() {
		return newSnowCM;
	}

	public void setNewSnowCM(String newSnowCM) {
		this.newSnowCM = newSnowCM;
	}

	public String getBaseInches() {
		return baseInches;
	}

	public void setBaseInches(String baseInches) {
		this.baseInches = baseInches;
	}

	public String getBaseCM() {
		return baseCM;
	}

	public void setBaseCM(String baseCM) {
		this.baseCM = baseCM;
	}

	public String getReportTime() {
		return reportTime;
	}

	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}

	public boolean isReportTimeOutdated() {
		return reportTimeOutdated;
	}

	public String getReportTimeString() {
		return reportTimeString;
	}

	
	public String getOASUrl() {
		return oasURL;
	}
	
	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	

	public void setReportTimeString(String reportTimeString) {
		this.reportTimeString = reportTimeString;
	}

	public void setReportTimeOutdated(boolean reportTimeOutdated) {
		this.reportTimeOutdated = reportTimeOutdated;
	}

	public String getOtsResortId() {
		return otsResortId;
	}

	public String getOtsRegionId() {
		return otsRegionId;
	}
	
	public boolean hasPage(String pageName) {
		return pages.containsKey(pageName);
	}

	/**
	 * Returns null for an unknown name; hasPage tells an absent page apart.
	 */
	public  Page getPage(String pageName) {
		return pages.get(pageName);
	}

	
	public String getSurface() {
		return surface;
	}

	public void setSurface(String surface) {
		this.surface = surface;
	}

	public Trail getTrails() {
		return trails;
	}

	public void setTrails(Trail trails) {
		this.trails = trails;
	}
	
	/**
	 * True once fromJSON saw a trails object or setTrails stored a non-null value.
	 */
	public boolean hasTrails() {
		return getTrails() != null;
	}
	
	public Trail getPistes() {
		return pistes;
	}

	public void setPistes(Trail pistes) {
		this.pistes = pistes;
	}
	
	public boolean hasPistes() {
		return getPistes() != null;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public Trail getLifts() {
		return lifts;
	}

	public void setLifts(Trail lifts) {
		this.lifts = lifts;
	}
	
	public boolean hasLifts() {
		return getLifts() != null;
	}

	public String getRefUrl() {
		return refUrl;
	}
	
	public String getSocial_facebook() {
		return social_facebook;
	}

	public String getSocial_twitter() {
		return social_twitter;
	}

	public String getSocial_youtube() {
		return social_youtube;
	}

	public String getSocial_pinterest() {
		return social_pinterest;
	}

	public String getSocial_instagram() {
		return social_instagram;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	public boolean isWeekendsOnly() {
		return weekendsOnly;
	}

	public void setWeekendsOnly(boolean weekendsOnly) {
		this.weekendsOnly = weekendsOnly;
	}

	public String getStatusLine() {
		return statusLine;
	}

	public void setStatusLine(String statusLine) {
		this.statusLine = statusLine;
	}

	public String getSubStatusLine() {
		return subStatusLine;
	}

	public void setSubStatusLine(String subStatusLine) {
		this.subStatusLine = subStatusLine;
	}

	public int getDistanceKm() {
		return distanceKm;
	}

	public void setDistanceKm(int distanceKm) {
		this.distanceKm = distanceKm;
	}

	public int getDistanceMi() {
		return distanceMi;
	}

	public void setDistanceMi(int distanceMi) {
		this.distanceMi = distanceMi;
	}

	public LiftTickets getLiftTickets() {
		return liftTickets;
	}

	public void setLiftTickets(LiftTickets lifttickets) {
		this.liftTickets = lifttickets;
	}
	
	public boolean getHasCams() {
		return hasCams;
	}

	public void setHasCams(boolean hasCams) {
		this.hasCams = hasCams;
	}
	
	public boolean getHasDeals() {
		return hasDeals;
	}

	public void setHasDeals(boolean hasDeals) {
		this.hasDeals = hasDeals;
	}
	
	public  boolean getHasSocial() {
		return hasSocial;
		
	}

	public void setHasSocial(boolean hasSocial) {
		this.hasSocial = hasSocial;
	}

	
	public Date getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}

	public Date getOpeningDate() {
		return openingDate;
	}

	public void setOpeningDate(Date openingDate) {
		this.openingDate = openingDate;
	}
	
	public String getResortCountry() {
		return resortCountry;
	}
	
	public void setResortCountry(String rc) {
		resortCountry = rc;
	}

	public String getPisteMetric() {
		return pisteMetric;
	}

	public void setPisteMetric(String pisteMetric) {
		this.pisteMetric = pisteMetric;
	}


	
}
