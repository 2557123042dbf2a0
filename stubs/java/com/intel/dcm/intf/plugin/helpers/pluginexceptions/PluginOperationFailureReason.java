// Stand-in for DCM's plug-in API: why an operation failed.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public enum PluginOperationFailureReason {
	WRONG_VERSION
}
