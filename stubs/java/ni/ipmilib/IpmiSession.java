// Stand-in for DCM's IPMI library: an IPMI session with a BMC, here the stand-in machine at its address.
package ni.ipmilib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import device.Machine;

import java.util.HexFormat;

public class IpmiSession {
	private String address;
	private Machine machine;

	public void init(String ip, String port) throws PluginInitializationException {
		address = ip;
	}

	public void setTimeout(int seconds) {
	}

	public void setAuthenticationParams(String ip, String user, String password, String key) {
	}

	public void setAuthenticationParams(String ip, String user, String password, String key, int cipherSuite) {
	}

	public void connect(NodeCommEventHandler handler) {
		Machine.answer(handler, () -> {
			machine = Machine.at(address);
			if (machine == null) {
				throw new PluginCommunicationException("The BMC at " + address + " does not answer");
			}
			return true;
		});
	}

	public void disconnect(NodeCommEventHandler handler) {
		machine = null;
		handler.handleEvent(true, null);
	}

	public boolean isConnected() {
		return machine != null;
	}

	public Machine machine() throws PluginCommunicationException {
		if (machine == null) {
			throw new PluginCommunicationException("The IPMI session is not connected");
		}
		return machine;
	}

	public void getSystemGuid(NodeCommEventHandler handler) {
		Machine.answer(handler, () -> machine().read("guid"));
	}

	public int getManufacturerId() {
		return Integer.decode(machine.setting("manufacturerId", "0"));
	}

	public void getPSUPower(NodeCommEventHandler handler) {
		Machine.answer(handler, () -> HexFormat.of().parseHex((String) machine().read("psuPower")));
	}

	public void getSDRData(NodeCommEventHandler handler) {
		Machine.answer(handler, () -> machine().read("sdr"));
	}
}
