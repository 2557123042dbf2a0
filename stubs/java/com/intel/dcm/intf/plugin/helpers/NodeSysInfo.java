// Stand-in for DCM's plug-in API: a node's system info.
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
	public String nodeDesc;
}
