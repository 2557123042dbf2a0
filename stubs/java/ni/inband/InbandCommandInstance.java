// Stand-in for DCM's in-band library: opens the in-band commands for a server's OS.
package ni.inband;

import com.intel.dcm.intf.plugin.helpers.InbandOSType;

public class InbandCommandInstance {

	public static InbandCommand createInstance(InbandOSType osType, String address, String user, String password) {
		return new InbandCommand(osType, address);
	}
}
