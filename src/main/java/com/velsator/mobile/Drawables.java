/*
 * Gathers the drawable ids used across the app as fields of one class, so callers read these names
 * instead of the generated R class; each field copies one R.drawable entry.
 */
package com.velsator.mobile;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class Drawables
{
	/**
	 * Several field names differ from their resource names (aboutIcon is about_icon), so search
	 * the resources by the name on the right, not by the field.
	 */
	public static final int aboutIcon = R.drawable.about_icon;
	public static final int currentLocationMarker = R.drawable.current_location_marker;
	public static final int geocoding_analyzing = R.drawable.geocoding_analyzing;
	public static final int geocoding_default = R.drawable.geocoding_default;
	public static final int geocoding_error = R.drawable.geocoding_error;
	public static final int geocoding_notification = R.drawable.geocoding_notification;
	public static final int ic_tab_camera = R.drawable.ic_tab_camera;
	public static final int ic_tab_history = R.drawable.ic_tab_history;
	public static final int ic_tab_insert = R.drawable.ic_tab_insert;
	public static final int locationDefault = R.drawable.location_default;
	public static final int locationGps = R.drawable.location_gps;
	public static final int locationNetwork = R.drawable.location_network;
	public static final int locationOneShot = R.drawable.location_one_shot;
	public static final int marker = R.drawable.marker;
	public static final int overflowIcon = R.drawable.overflow_icon;
	/**
	 * overflowIcon and overflow_menu are two separate drawables despite their close names.
	 */
	public static final int overflow_menu = R.drawable.overflow_menu;
	public static final int pushIcon = R.drawable.push_icon;
	public static final int search = R.drawable.search;
	public static final int searchIcon = R.drawable.search_icon;
	/**
	 * The four tracker_ entries are separate images named init, idle, running and fix, one id
	 * each.
	 */
	public static final int tracker_fix = R.drawable.tracker_fix;
	public static final int tracker_idle = R.drawable.tracker_idle;
	public static final int tracker_init = R.drawable.tracker_init;
	public static final int tracker_running = R.drawable.tracker_running;
}
