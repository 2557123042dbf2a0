// Stand-in for DCM's plug-in API: the kinds of a property's options.
package com.intel.dcm.intf.plugin.helpers;

public enum OptionType {
	MANDATORY, HIDDEN, UNIQUE, ACCESS_MODE, DEFAULT, SELECTION
}
