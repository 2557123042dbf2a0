// Stand-in for DCM's plug-in API: a node that is not set up or connected.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginInitializationException extends Exception {

	public PluginInitializationException(String message) {
		super(message);
	}
}
