// Stand-in for a server (its BMC or its OS): the file <machines>/<address>.properties, with what calls store on it.
package device;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class Machine {
	private static final Map<File, Machine> machines = new ConcurrentHashMap<>();

	private final String address;
	private final Properties file = new Properties();
	private final Map<String, Object> stored = new ConcurrentHashMap<>();

	private Machine(String address, File path) {
		this.address = address;
		try (Reader reader = new FileReader(path)) {
			file.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static Machine at(String address) {
		File path = new File(System.getProperty("machines", "stubs/machines"), address + ".properties").getAbsoluteFile();
		return machines.computeIfAbsent(path, found -> found.isFile() ? new Machine(address, found) : null);
	}

	public static void answer(NodeCommEventHandler handler, Callable<Object> call) {
		Object result;
		try {
			result = call.call();
		} catch (Exception e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(result, null);
	}

	public String setting(String key, String otherwise) {
		return file.getProperty(key, otherwise);
	}

	public Object get(String name) {
		Object value = stored.get(name);
		return value != null ? value : file.getProperty(name);
	}

	public Object read(String name) throws PluginOperationFailedException {
		Object value = get(name);
		if (value == null) {
			throw new PluginOperationFailedException(address + " has no " + name);
		}
		return value;
	}

	public boolean store(String name, Object value) {
		stored.put(name, value);
		return true;
	}

	public boolean forget(String name) {
		stored.remove(name);
		return true;
	}

	public NodeCapabilities capabilities() {
		NodeCapabilities capabilities = new NodeCapabilities();
		for (String type : setting("capabilities", "").split(",")) {
			if (!type.isBlank()) {
				capabilities.addCapability(NodeCapabilityType.valueOf(type.trim()));
			}
		}
		return capabilities;
	}
}
