/*
 * Reads the instantaneous power of the node's power supplies over IPMI and reports it to the
 * handler held by Nm15HandlerBase. start sends the request with this object as callback, and
 * handleEvent turns the reply into InstantaneousPowerData or an error.
 */
package drarenor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ipmilib.utils.ByteArrayUtil;
import ni.nmlib.Nm15Commands;

import nm15plugin.Nm15HandlerBase;

public class SMCNmGetPSUPowerHandler extends Nm15HandlerBase {
	private Nm15Commands nmCommands;	
	
	public SMCNmGetPSUPowerHandler(NodeCommEventHandler eventHandler, Nm15Commands commands) {
		super(eventHandler, commands);
		this.nmCommands = commands;
	}
	
	@Override
	public int start() {
		nmCommands.getIpmiInstance().getPSUPower(this);
		return 0;
	}
	
	@Override
	public int handleEvent(Object result, Throwable e) {
		
		if(e != null) {
			PluginLogger.error("Fail to get PSU Power", e);
			externalEventHandler.handleEvent(null,e);
			return 0;
		}
		
		byte[] data = (byte[])result;
		// Only a reply of at least 3 bytes with a zero first byte is decoded, with the reading
		// taken from index 1 onward. Any other reply is reported as a
		// PluginOperationFailedException with a null result.
		if(data.length >= 3)
		{
			if(data[0] == 0) {
				InstantaneousPowerData instantPower = new InstantaneousPowerData();
				instantPower.data = ByteArrayUtil.int2FromByteArrayLsbFirst(data, 1);
				
				externalEventHandler.handleEvent(instantPower,null);
				
				return 0;
			}
		}
		
		PluginLogger.error("Return data error:" + data.toString());
		externalEventHandler.handleEvent(null,  new  PluginOperationFailedException("return data error for PSU power reading"));
		
		return 0;
	}
}
