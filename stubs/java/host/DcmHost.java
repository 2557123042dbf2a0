// Stand-in for DCM, the program that loads the plug-in: starts Felix and the bundle, then runs node calls read from standard input.
package host;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

public class DcmHost {
	private static final String STAND_IN_PACKAGES = "com.intel.dcm.core, com.intel.dcm.intf.plugin, "
			+ "com.intel.dcm.intf.plugin.helpers, com.intel.dcm.intf.plugin.helpers.pluginexceptions, "
			+ "ni.inband, ni.ipmilib, ni.ipmilib.utils, ni.nmlib, nm15plugin, nm20plugin, nm30plugin";

	public static void main(String[] args) throws Exception {
		Framework felix = startFramework();
		Bundle bundle = startBundle(felix, args[0]);
		PluginMgmt plugin = pluginMgmt(felix.getBundleContext());
		System.out.println("capabilities: " + show(plugin.getPluginCapabilities()));
		for (PropertyEx property : plugin.getPluginProperties()) {
			System.out.println("property: " + show(property));
		}
		NodeMgmt node = plugin.getNodeMgmtInstance(load(args[1]));
		NodeCommEventHandler printer = (result, error) -> {
			System.out.println("answer: " + show(result) + (error == null ? "" : ", error: " + error));
			return 0;
		};
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.isBlank()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				System.out.println("returns: " + show(call(node, line, printer)));
			} catch (Throwable e) {
				System.out.println("throws: " + e);
			}
		}
		bundle.stop();
		System.out.println("PluginMgmt service after stop: " + (pluginMgmt(felix.getBundleContext()) == null ? "gone" : "still there"));
		felix.stop();
		felix.waitForStop(0);
	}

	public static Framework startFramework() throws Exception {
		Framework felix = new FrameworkFactory().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("dcm-host").toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
				Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, STAND_IN_PACKAGES));
		felix.start();
		return felix;
	}

	public static Bundle startBundle(Framework felix, String path) throws Exception {
		File file = new File(path).getAbsoluteFile();
		String location = file.isDirectory() ? "reference:" + file.toURI() : file.toURI().toString();
		Bundle bundle = felix.getBundleContext().installBundle(location);
		bundle.start();
		return bundle;
	}

	public static PluginMgmt pluginMgmt(BundleContext context) {
		ServiceReference<PluginMgmt> reference = context.getServiceReference(PluginMgmt.class);
		return reference == null ? null : context.getService(reference);
	}

	public static Object call(Object node, String line, NodeCommEventHandler handler) throws Throwable {
		Iterator<String> words = Arrays.asList(line.trim().split("\\s+")).iterator();
		String name = words.next();
		Method method = Arrays.stream(node.getClass().getMethods()).filter(m -> m.getName().equals(name)).findFirst()
				.orElseThrow(() -> new NoSuchMethodException(name));
		Class<?>[] types = method.getParameterTypes();
		Object[] arguments = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			arguments[i] = types[i] == NodeCommEventHandler.class ? handler : argument(types[i], words);
		}
		try {
			return method.invoke(node, arguments);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object argument(Class type, Iterator<String> words) throws Exception {
		if (type == int.class) {
			return Integer.parseInt(words.next());
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(words.next());
		} else if (type == String.class) {
			return words.next();
		} else if (type.isEnum()) {
			return Enum.valueOf(type, words.next());
		} else if (type.isArray() && type.getComponentType().isEnum()) {
			String[] names = words.next().split(",");
			Object array = Array.newInstance(type.getComponentType(), names.length);
			for (int i = 0; i < names.length; i++) {
				Array.set(array, i, Enum.valueOf(type.getComponentType(), names[i]));
			}
			return array;
		} else if (type == InetAddress.class) {
			return InetAddress.getByName(words.next());
		} else if (type == byte[].class) {
			return HexFormat.of().parseHex(words.next());
		} else if (type == Properties.class) {
			return load(words.next());
		}
		return type.getConstructor().newInstance();
	}

	private static Properties load(String path) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(path)) {
			properties.load(reader);
		}
		return properties;
	}

	public static String show(Object value) {
		if (value == null) {
			return "null";
		} else if (value.getClass().isArray()) {
			StringJoiner elements = new StringJoiner(", ", "[", "]");
			for (int i = 0; i < Array.getLength(value); i++) {
				elements.add(show(Array.get(value, i)));
			}
			return elements.toString();
		}
		try {
			if (value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
				return value.toString();
			}
			StringJoiner fields = new StringJoiner(", ", value.getClass().getSimpleName() + "{", "}");
			for (Field field : value.getClass().getFields()) {
				fields.add(field.getName() + "=" + show(field.get(value)));
			}
			return fields.toString();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
