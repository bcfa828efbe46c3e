/*
 * Gathers the ids of the string-array resources as fields of one class; each field copies one
 * R.array entry.
 */
package com.velsator.mobile;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class StringArrays
{
	public static final int info_km = R.array.info_km;
	public static final int info_locales = R.array.info_locales;
	public static final int info_miles = R.array.info_miles;
	public static final int languageLabels = R.array.languageLabels;
	public static final int languageValues = R.array.languageValues;
	/**
	 * The Labels and Values arrays are separate ids, and nothing here ties their lengths together,
	 * so editing one array needs the matching edit to the other.
	 */
	public static final int positionRangeLongLabels = R.array.positionRangeLongLabels;
	public static final int positionRangeShortLabels = R.array.positionRangeShortLabels;
	public static final int positionRangeValues = R.array.positionRangeValues;
	public static final int range_km_labels = R.array.range_km_labels;
	public static final int range_mi_labels = R.array.range_mi_labels;
	public static final int range_values = R.array.range_values;
	public static final int reminderMinutesLabels = R.array.reminderMinutesLabels;
	public static final int reminderMinutesValues = R.array.reminderMinutesValues;
}
