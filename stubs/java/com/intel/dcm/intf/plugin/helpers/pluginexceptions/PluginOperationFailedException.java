// Stand-in for DCM's plug-in API: an operation that the device refused.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginOperationFailedException extends Exception {
	public final PluginOperationFailureReason reason;

	public PluginOperationFailedException(String message) {
		this(message, null);
	}

	public PluginOperationFailedException(String message, PluginOperationFailureReason reason) {
		super(message);
		this.reason = reason;
	}
}
