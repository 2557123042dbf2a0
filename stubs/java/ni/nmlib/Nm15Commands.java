// Stand-in for DCM's Node Manager library: the NM commands sent over an IPMI session.
package ni.nmlib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.ipmilib.IpmiSession;
import ni.ipmilib.utils.IpmiPayloadResponse;

import device.Machine;

import java.util.HexFormat;

public class Nm15Commands {
	private final IpmiSession ipmi = new IpmiSession();
	private String bmcIp;
	private String nmVersion;

	public IpmiSession getIpmiInstance() {
		return ipmi;
	}

	public boolean getConnectionState() {
		return ipmi.isConnected();
	}

	public void setBmcIp(String ip) {
		bmcIp = ip;
	}

	public boolean scanNmSdr() {
		return Boolean.parseBoolean(Machine.at(bmcIp).setting("nmSdr", "false"));
	}

	public void getNodeManagerVersion(NodeCommEventHandler handler) {
		Machine.answer(handler, () -> payload("nmVersion"));
	}

	public void getNmMEConfig(NodeCommEventHandler handler) {
		Machine.answer(handler, () -> payload("meConfig"));
	}

	private IpmiPayloadResponse payload(String key) throws Exception {
		return new IpmiPayloadResponse(HexFormat.of().parseHex((String) ipmi.machine().read(key)));
	}

	public void setNmVersion(String version) {
		nmVersion = version;
	}

	public String getNmVersion() {
		return nmVersion;
	}
}
