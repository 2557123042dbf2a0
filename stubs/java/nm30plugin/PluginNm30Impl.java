// Stand-in for DCM's NM 3.0 node plug-in: the NM 2.0 stand-in that also launches PTU.
package nm30plugin;

import com.intel.dcm.intf.plugin.NM30Mgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import nm20plugin.PluginNm20Impl;

public class PluginNm30Impl extends PluginNm20Impl implements NM30Mgmt {

	public void launchPTU(NodeCommEventHandler nceh) {
		store("PTU", true, nceh);
	}
}
