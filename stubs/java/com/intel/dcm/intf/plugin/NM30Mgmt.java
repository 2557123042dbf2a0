// Stand-in for DCM's plug-in API: what only a Node Manager 3.0 node does.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

public interface NM30Mgmt {

	void launchPTU(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
