/*
 * Gathers the transition ids in one class, so screens refer to these fields instead of reading the
 * generated R class themselves; each field copies one R entry.
 */
package com.velsator.mobile;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class Anims
{
	/**
	 * The pop entries copy R.style ids, while the slide entries below copy R.anim ids, so only the
	 * slide entries are animation resources proper.
	 */
	public static final int popDownCenter = R.style.popDownCenter;
	public static final int popDownLeft = R.style.popDownLeft;
	public static final int popDownReflect = R.style.popDownReflect;
	public static final int popDownRight = R.style.popDownRight;
	public static final int popUpCenter = R.style.popUpCenter;
	public static final int popUpLeft = R.style.popUpLeft;
	public static final int popUpReflect = R.style.popUpReflect;
	public static final int popUpRight = R.style.popUpRight;
	public static final int slide_back_in_h = R.anim.slide_back_in_h;
	public static final int slide_back_in_v = R.anim.slide_back_in_v;
	public static final int slide_back_out_h = R.anim.slide_back_out_h;
	public static final int slide_back_out_v = R.anim.slide_back_out_v;
	public static final int slide_in_h = R.anim.slide_in_h;
	public static final int slide_in_v = R.anim.slide_in_v;
	public static final int slide_out_h = R.anim.slide_out_h;
	public static final int slide_out_v = R.anim.slide_out_v;
}
