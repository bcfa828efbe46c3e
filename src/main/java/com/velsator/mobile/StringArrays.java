package com.velsator.mobile;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class StringArrays
{
	public static final int range_km_labels = R.array.range_km_labels;
	public static final int range_mi_labels = R.array.range_mi_labels;
	public static final int range_values = R.array.range_values;
}
