// Stand-in for DCM's plug-in API: a device that does not answer.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginCommunicationException extends Exception {

	public PluginCommunicationException(String message) {
		super(message);
	}
}
