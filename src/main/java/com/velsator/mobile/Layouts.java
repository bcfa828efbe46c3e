/*
 * Gathers the layout ids the app inflates as fields of one class, so callers name these fields
 * instead of the generated R class; each field copies one R.layout entry.
 */
package com.velsator.mobile;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class Layouts
{
	public static final int about = R.layout.about;
	public static final int activation = R.layout.activation;
	public static final int alert_html = R.layout.alert_html;
	public static final int barcode = R.layout.barcode;
	public static final int bottom_bar_item = R.layout.bottom_bar_item;
	/**
	 * The field name differs from the file name: eventEdit is event_edit.
	 */
	public static final int eventEdit = R.layout.event_edit;
	public static final int geocoding = R.layout.geocoding;
	public static final int htmlBrowser = R.layout.html_browser;
	public static final int html_browser_multi_webview = R.layout.html_browser_multi_webview;
	public static final int login = R.layout.login;
	public static final int login_input = R.layout.login_input;
	public static final int main = R.layout.main;
	public static final int map = R.layout.map;
	public static final int mapLayersDialog = R.layout.map_layers_dialog;
	public static final int popup = R.layout.popup;
	public static final int popupItem = R.layout.popup_item;
	public static final int preferences = R.layout.preferences;
	public static final int pushNotification = R.layout.push_notification;
	public static final int reminderRow = R.layout.reminder_row;
	public static final int tabItem = R.layout.tab_item;
	/**
	 * toolbarItem is the multi_toolbar_item layout, while toolbar_item below is a separate layout,
	 * so the two fields are not interchangeable.
	 */
	public static final int toolbarItem = R.layout.multi_toolbar_item;
	public static final int toolbar_item = R.layout.toolbar_item;
}
