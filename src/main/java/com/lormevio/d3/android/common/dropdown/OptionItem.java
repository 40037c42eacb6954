package com.lormevio.d3.android.common.dropdown;

/**
 * One row of a drop down menu. A null name leaves the row without text.
 */
public class OptionItem {

	private String optionName;

	public OptionItem(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}
}
