// Stand-in for DCM's plug-in API: a power reading in watts.
package com.intel.dcm.intf.plugin.helpers;

public class InstantaneousPowerData {
	public int data;
}
