// Stand-in for DCM's in-band library: a server's OS, here the stand-in machine at the in-band address.
package ni.inband;

import com.intel.dcm.intf.plugin.helpers.InbandOSType;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import device.Machine;

public class InbandCommand {
	private final InbandOSType osType;
	private final String address;
	private String port = "22";
	private Machine machine;

	InbandCommand(InbandOSType osType, String address) {
		this.osType = osType;
		this.address = address;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void connect(NodeCommEventHandler handler, boolean report) {
		Machine found = Machine.at(address);
		boolean answers = found != null && osType.value().equalsIgnoreCase(found.setting("os", ""))
				&& port.equals(found.setting("sshPort", "22"));
		machine = answers ? found : null;
		if (report) {
			Machine.answer(handler, () -> machine() != null);
		}
	}

	public void disconnect(NodeCommEventHandler handler, boolean report) {
		machine = null;
		if (report) {
			handler.handleEvent(true, null);
		}
	}

	private Machine machine() throws PluginCommunicationException {
		if (machine == null) {
			throw new PluginCommunicationException("No in-band connection to " + address);
		}
		return machine;
	}

	private void read(String name, NodeCommEventHandler handler) {
		Machine.answer(handler, () -> machine().read(name));
	}

	public NodeCapabilities getNodeCapabilities() {
		return machine != null ? machine.capabilities() : new NodeCapabilities();
	}

	public void getEstimationData(NodeCommEventHandler handler) {
		read("EstimationData", handler);
	}

	public void getUtilizationData(NodeCommEventHandler handler) {
		read("UtilizationData", handler);
	}

	public void getDiskIOData(NodeCommEventHandler handler) {
		read("DiskIOData", handler);
	}

	public void getPerformanceData(NodeCommEventHandler handler) {
		read("PerformanceData", handler);
	}

	public void getSmartData(NodeCommEventHandler handler) {
		read("SmartData", handler);
	}
}
