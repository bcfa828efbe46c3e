/*
 * Names the id of the app's one menu resource, main_menu.
 */
package com.velsator.mobile;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class Menus
{
	public static final int main_menu = R.menu.main_menu;
}
