/*
 * Merges a node's capabilities from up to three sources and passes the result to the wrapped
 * handler in one call. The first event must carry NodeCapabilities. The handler then sends a PSU
 * power request with itself as callback, adds PSU_POWER on a good reply, and adds the in-band
 * capabilities when all four in-band settings are non-empty. phase and retCaps persist across both
 * events, so each instance serves one request.
 */
package drarenor;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.nmlib.Nm15Commands;

public class SMCNmGetNodeCapabilitiesHandler implements NodeCommEventHandler {
	
	NodeCommEventHandler handler;
	
	NodeCapabilities retCaps = new NodeCapabilities();
	
	int phase = 0;
	
	Nm15Commands nm15Commands;
	
	DrareNorImpl node;
	
	public SMCNmGetNodeCapabilitiesHandler(DrareNorImpl node,NodeCommEventHandler eventHandler, Nm15Commands commands) {
		handler = eventHandler;
		nm15Commands = commands;
		this.node = node;
	}
	
	@Override
	public int handleEvent(Object result, Throwable e) {
		
		// A failure in phase 0 is passed on unchanged; a failed PSU request still reports the
		// collected set, without PSU_POWER.
		if(e != null || result == null){
			if(phase == 0) {
				handler.handleEvent(result, e);
			}else{
				if(node.inbandAddress.length() > 0 && node.inbandUser.length() > 0 && node.inbandPassword.length() > 0
						&& node.inbandOsType.length() > 0 ) {
					retCaps.addCapabilities(node.inbandCommand.getNodeCapabilities());
				}
				handler.handleEvent(retCaps, null);
			}	
			return 0;
		}
		
		switch(phase) {
			case 0:
				NodeCapabilities nodeCaps = (NodeCapabilities)result;
				retCaps.addCapabilities(nodeCaps);
				
				phase = 1;
				nm15Commands.getIpmiInstance().getPSUPower(this);
				break;
				
			case 1:
				byte[] data = (byte[])result;
				if(node.inbandAddress.length() > 0 && node.inbandUser.length() > 0 && node.inbandPassword.length() > 0
						&& node.inbandOsType.length() > 0 ) {
					retCaps.addCapabilities(node.inbandCommand.getNodeCapabilities());
				}
				
				// PSU_POWER is added only for a reply of at least 3 bytes whose first byte is 0.
				if(data.length >= 3)
				{
					if(data[0] == 0){
						retCaps.addCapability(NodeCapabilityType.PSU_POWER);
						handler.handleEvent(retCaps, null);
						break;
					}	
				}
				
				handler.handleEvent(retCaps, null);
				break; 
		}
		
		return 0;
	}
}
