// Stand-in for DCM's plug-in API: the operating systems reached in-band.
package com.intel.dcm.intf.plugin.helpers;

public enum InbandOSType {
	UNKNOW("Unknown"), WINDOWS("Windows"), LINUX("Linux"), XEN("Xen"), ESX("ESX");

	private final String value;

	InbandOSType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
