// Stand-in for DCM's plug-in API: the domains that power is measured and capped in.
package com.intel.dcm.intf.plugin.helpers;

public enum StatisticsDomainId {
	PLATFORM, INBAND
}
