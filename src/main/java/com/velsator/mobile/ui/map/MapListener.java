/*
 * Implemented by whatever hosts the map. MarkerOverlay calls navigateTo only with a non-null URL,
 * after it has closed the balloon.
 */
package com.velsator.mobile.ui.map;

/**
 * Receives the URL of a marker balloon the user tapped.
 */
public interface MapListener {

	void navigateTo(String url);
}
