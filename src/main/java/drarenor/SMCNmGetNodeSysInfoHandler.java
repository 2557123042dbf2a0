/*
 * Relays a NodeSysInfo result after setting its nodeDesc to a fixed model string, which overwrites
 * any earlier value; an error is forwarded unchanged together with its result.
 */
package drarenor;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;

public class SMCNmGetNodeSysInfoHandler implements NodeCommEventHandler {

	NodeCommEventHandler handler;
	
	public SMCNmGetNodeSysInfoHandler(NodeCommEventHandler eventHandler) {
		handler = eventHandler;
		
	}
	
	@Override
	public int handleEvent(Object result, Throwable e) {
		if(e != null)
		{
			handler.handleEvent(result,e);
			return 0;
		}
		NodeSysInfo sysInfo = (NodeSysInfo)result;
		sysInfo.nodeDesc = "Supermicro Node Manager";
		
		handler.handleEvent(sysInfo,null);
		
		return 0;
	}
}
