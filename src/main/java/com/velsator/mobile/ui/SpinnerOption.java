package com.velsator.mobile.ui;

/**
 * Option of a spinner with a label and a value
 * 
 */
public final class SpinnerOption {
	/**
	 * Spinner label
	 */
	private String label;

	/**
	 * Spinner value
	 */
	private String value;

	/**
	 * Constructor
	 * 
	 * @param label
	 *            Spinner label
	 * @param value
	 *            Spinner value
	 */
	public SpinnerOption(final String label, final String value) {
		// The label is shown to the user and the value is what the code reads back.
		this.label = label;
		this.value = value;
	}

	/**
	 * Getter for value
	 * 
	 * @return Spinner value
	 */
	public final String getValue() {
		return value;
	}

	/**
	 * Text representation of option
	 * 
	 * @return Spinner item
	 */
	@Override
	public final String toString() {
		// ArrayAdapter shows toString(), so the spinner lists the label and not the value.
		return label;
	}
}
