// Stand-in for DCM's NM 1.5 node plug-in: the base of its multi-step command handlers.
package nm15plugin;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.ipmilib.IpmiSession;
import ni.nmlib.Nm15Commands;

public abstract class Nm15HandlerBase implements NodeCommEventHandler {
	protected final int ianaIdBytesLen = 3;
	protected NodeCommEventHandler externalEventHandler;
	protected Nm15Commands nm15Commands;
	protected IpmiSession ipmiInterface;

	public Nm15HandlerBase(NodeCommEventHandler eventHandler, Nm15Commands commands) {
		externalEventHandler = eventHandler;
		nm15Commands = commands;
		ipmiInterface = commands.getIpmiInstance();
	}

	public abstract int start();

	protected void debugPrint(String message) {
		PluginLogger.info(message);
	}
}
