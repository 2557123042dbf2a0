// DCM's IPMI library's byte helper, written here: the one member the plug-in calls.
package ni.ipmilib.utils;

public class ByteArrayUtil {

	public static int int2FromByteArrayLsbFirst(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
	}
}
