// Stand-in for DCM's IPMI library: the additional data of an IPMI reply.
package ni.ipmilib.utils;

import java.util.HexFormat;

public class IpmiPayloadResponse {
	private final byte[] addData;

	public IpmiPayloadResponse(byte[] addData) {
		this.addData = addData;
	}

	public byte[] getAddData() {
		return addData;
	}

	public int getAddDataLength() {
		return addData.length;
	}

	@Override
	public String toString() {
		return HexFormat.of().formatHex(addData);
	}
}
