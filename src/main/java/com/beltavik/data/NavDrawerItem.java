package com.beltavik.data;

/**
 * One row of the navigation drawer: a title, an icon and, for the inbox, a counter.
 */
public class NavDrawerItem {

	private String title;
	private int icon;
	private boolean counterVisible = false;
	private String count = "0";

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public NavDrawerItem(String title, int icon, boolean counterVisible, String count) {
		this(title, icon);
		this.counterVisible = counterVisible;
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public boolean isCounterVisible() {
		return counterVisible;
	}

	public String getCount() {
		return count;
	}
}
