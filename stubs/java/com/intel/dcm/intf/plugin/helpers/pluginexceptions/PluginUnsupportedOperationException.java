// Stand-in for DCM's plug-in API: what a plug-in does not do.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginUnsupportedOperationException extends RuntimeException {

	public PluginUnsupportedOperationException() {
	}

	public PluginUnsupportedOperationException(String message) {
		super(message);
	}
}
