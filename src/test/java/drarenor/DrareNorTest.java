/*
 * Runs the plug-in bundle from target/classes inside a Felix framework started once for the whole
 * class, and checks it against fake machines. Before each test, property files for a BMC at
 * address bmc and an OS at address os are written into a fresh temporary folder, and the machines
 * system property points at that folder. Node calls go through DcmHost.call as text lines that
 * name a method and its arguments as words. The answer the plug-in hands to the event handler is
 * captured for the assertions, and variants of the BMC reply are made by string replacement and
 * written under new addresses.
 */
package drarenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import host.DcmHost;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

public class DrareNorTest {
	/**
	 * Keys of the default BMC machine. Tests derive bad replies from it with String.replace, which
	 * leaves the text unchanged if the searched substring is missing, so keep the replaced
	 * substrings exactly as they are here.
	 */
	private static final String BMC = "guid=003030314D5300259050A1B20C3D4E5F\nmanufacturerId=0x1234\nnmSdr=true\n"
			+ "nmVersion=5701000502000106\npsuPower=00E601\ncapabilities=THERMAL\nsdr=CPU1 45 C\n"
			+ "NodeThermalMeasurement=24\nStaticCUPSData=core 80\n";
	/**
	 * Node properties that point at the bmc machine file written in pointAtMachines.
	 */
	private static final String NODE = "BMC_ADDRESS=bmc\n";
	/**
	 * Adds an in-band connection to the os machine; only nodes built with these properties report
	 * the OS capability and answer getUtilizationData.
	 */
	private static final String INBAND = "INBAND_ADDRESS=os\nINBAND_USERNAME=root\nINBAND_PASSWORD=pw\nINBAND_OS_TYPE=Linux\n";

	private static Framework felix;
	/**
	 * Shared by every test and stopped only after the last one, so a test that stops the bundle
	 * must start it again.
	 */
	private static Bundle bundle;

	/**
	 * Gives each test an empty folder, so files written by earlier tests never show up; Machine.at
	 * caches by absolute path, and a new folder means new paths.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startBundle() throws Exception {
		felix = DcmHost.startFramework();
		bundle = DcmHost.startBundle(felix, "target/classes");
	}

	@AfterClass
	public static void stopFramework() throws Exception {
		felix.stop();
		felix.waitForStop(0);
	}

	@Before
	public void pointAtMachines() throws Exception {
		// Machine.at reads this property on every lookup, so setting it before any node call
		// points all machines at this test's folder.
		System.setProperty("machines", folder.getRoot().getPath());
		machine("bmc", BMC);
		machine("os", "os=Linux\ncapabilities=MONITORING_NODE_CPU_UTIL\nUtilizationData=cpu 37%\n");
	}

	private void machine(String address, String file) throws Exception {
		Files.writeString(new File(folder.getRoot(), address + ".properties").toPath(), file);
	}

	/**
	 * Writes a machine under a new address and returns node properties for it. The address counts
	 * the files already in the folder: after pointAtMachines wrote bmc and os, the first call
	 * gives bmc2 and the next gives bmc3. A fresh name is needed because Machine.at keeps the
	 * first Machine it loaded for a path, so a rewritten bmc.properties could be ignored.
	 */
	private String bmc(String file) throws Exception {
		String address = "bmc" + folder.getRoot().list().length;
		machine(address, file);
		return "BMC_ADDRESS=" + address + "\n";
	}

	private static PluginMgmt plugin() {
		return DcmHost.pluginMgmt(felix.getBundleContext());
	}

	private static Properties properties(String text) throws Exception {
		Properties properties = new Properties();
		properties.load(new StringReader(text));
		return properties;
	}

	private static NodeMgmt node(String properties) throws Exception {
		return plugin().getNodeMgmtInstance(properties(properties));
	}

	/**
	 * Runs one text line against the node and returns {result, error} as handed to the event
	 * handler; both stay null if the handler is not called before DcmHost.call returns. An
	 * exception thrown by the method itself is rethrown by DcmHost.call, not captured here, so
	 * tests use assertThrows for direct throws and error() for answered failures.
	 */
	private static Object[] call(Object node, String line) throws Throwable {
		Object[] answer = new Object[2];
		DcmHost.call(node, line, (result, error) -> {
			answer[0] = result;
			answer[1] = error;
			return 0;
		});
		return answer;
	}

	/**
	 * Builds a node and requires connect to answer true with no error before returning it.
	 */
	private static NodeMgmt connected(String properties) throws Throwable {
		NodeMgmt node = node(properties);
		assertAnswer(true, call(node, "connect"));
		return node;
	}

	private static void assertAnswer(Object expected, Object[] answer) {
		assertNull(answer[1]);
		assertEquals(expected, answer[0]);
	}

	/**
	 * Requires an error to have been answered and returns it; the result slot is not checked.
	 */
	private static Throwable error(Object[] answer) {
		assertNotNull(answer[1]);
		return (Throwable) answer[1];
	}

	@Test
	public void bundleRegistersAndUnregistersPluginMgmt() throws Exception {
		assertNotNull(plugin());
		// The service goes away with the bundle. Restarting it keeps the service available for the
		// other tests, which share this bundle and run in an order this class does not fix.
		bundle.stop();
		assertNull(plugin());
		bundle.start();
		assertNotNull(plugin());
	}

	@Test
	public void pluginDescribesItself() throws Exception {
		assertTrue(plugin().getPluginCapabilities().toString().contains("CONTROL_POWER_LIMIT"));
		// The first property must be BMC_ADDRESS with MANDATORY as its first option, while
		// INBAND_OS_TYPE may be anywhere in the list.
		PropertyEx bmcAddress = plugin().getPluginProperties()[0];
		assertEquals("BMC_ADDRESS", bmcAddress.name);
		assertEquals(OptionType.MANDATORY, bmcAddress.options[0].type);
		boolean inband = false;
		for (PropertyEx property : plugin().getPluginProperties()) {
			inband |= property.name.equals("INBAND_OS_TYPE");
		}
		assertTrue(inband);
		assertNull(plugin().getServerMgmtInstance(new Properties()));
	}

	@Test
	public void nodePropertiesAnswerWhetherAnythingChanged() throws Throwable {
		// Null properties give a null node, while properties without BMC_ADDRESS are rejected by a
		// throw.
		assertNull(plugin().getNodeMgmtInstance(null));
		assertThrows(PluginIllegalArgumentException.class, () -> node("BMC_USER=admin"));
		NodeMgmt node = node(NODE);
		// Setting the same properties again answers false. Each later set adds or drops at least
		// one key compared with the one before it, so each of those answers true.
		assertFalse(node.setNodeProperties(properties(NODE)));
		assertTrue(node.setNodeProperties(properties(NODE + "REQUESTED_TIMEOUT=10")));
		assertTrue(node.setNodeProperties(properties(NODE + "REQUESTED_TIMEOUT=10\nINBAND_SSH_PORT=2222")));
		assertTrue(node.setNodeProperties(properties(NODE + "IPMI_CIPHER_SUITE=3")));
		assertTrue(node.setNodeProperties(properties(NODE + "IPMI_CIPHER_SUITE=3\nHARD_CAPPING=True")));
		// A connected node also answers true for changed properties.
		assertTrue(connected(NODE).setNodeProperties(properties(NODE + "INBAND_SSH_PORT=2222")));
	}

	@Test
	public void connectChecksCipherSuiteAndAnswer() throws Throwable {
		// Cipher suite 17 connects. Suite 4 is rejected by a direct throw rather than through the
		// handler, and an address with no machine file fails through the handler with a
		// communication error.
		connected(NODE + "IPMI_CIPHER_SUITE=17");
		assertThrows(PluginIllegalArgumentException.class, () -> call(node(NODE + "IPMI_CIPHER_SUITE=4"), "connect"));
		assertTrue(error(call(node("BMC_ADDRESS=nothing"), "connect")) instanceof PluginCommunicationException);
	}

	@Test
	public void versionCodePicksTheNodeAndPtuNeedsNm30() throws Throwable {
		// Only the two digits after 570100 in nmVersion change, from 05 to 02. With 05 launchPTU
		// answers true; with 02 it throws unsupported directly.
		assertAnswer(true, call(connected(NODE), "launchPTU"));
		NodeMgmt nm15 = connected(bmc(BMC.replace("nmVersion=57010005", "nmVersion=57010002")));
		assertThrows(PluginUnsupportedOperationException.class, () -> call(nm15, "launchPTU"));
	}

	@Test
	public void withoutNmSdrTheMeConfigIsAsked() throws Throwable {
		// With nmSdr=false the plug-in reads meConfig from the machine. The message ending comes
		// from Machine.read, which throws address + " has no " + name for a missing key, and
		// adding the key lets connect succeed.
		String noSdr = BMC.replace("nmSdr=true", "nmSdr=false");
		assertTrue(error(call(node(bmc(noSdr)), "connect")).getMessage().endsWith("has no meConfig"));
		connected(bmc(noSdr + "meConfig=5701000302000106\n"));
	}

	@Test
	public void badVersionRepliesFailTheConnect() throws Throwable {
		// Digits 00 in place of 05 give a WRONG_VERSION failure. Dropping the last byte of the
		// reply, from 16 hex digits to 14, gives the unexpected-data message instead.
		Throwable notNm = error(call(node(bmc(BMC.replace("nmVersion=57010005", "nmVersion=57010000"))), "connect"));
		assertEquals(PluginOperationFailureReason.WRONG_VERSION, ((PluginOperationFailedException) notNm).reason);
		String shortReply = BMC.replace("nmVersion=5701000502000106", "nmVersion=57010005020001");
		assertEquals("Additional data result unexpected!", error(call(node(bmc(shortReply)), "connect")).getMessage());
	}

	@Test
	public void onlySupermicroPlatformsConnect() throws Throwable {
		// Replacing that part of the guid makes connect fail, unless manufacturerId is one of the
		// two values tried next.
		String other = BMC.replace("3030314D53", "1111111111");
		assertTrue(error(call(node(bmc(other)), "connect")).getMessage().startsWith("It's not a Supermicro platform"));
		connected(bmc(other.replace("0x1234", "0xB980")));
		connected(bmc(other.replace("0x1234", "0x2A7C")));
	}

	@Test
	public void disconnectAnswersEvenWhenNeverConnected() throws Throwable {
		// disconnect answers true even on a node that never connected. After a disconnect, reads
		// fail through the handler with a communication error.
		assertAnswer(true, call(node(NODE), "disconnect"));
		NodeMgmt node = connected(NODE);
		assertAnswer(true, call(node, "disconnect"));
		assertTrue(error(call(node, "getPSUPowerData")) instanceof PluginCommunicationException);
	}

	@Test
	public void callsCheckHandlerAndConnection() throws Throwable {
		NodeMgmt node = node(NODE);
		// Before connect, each read answers through the handler with the same message, while a
		// null handler is rejected by a direct throw.
		assertEquals("The Node is not connected", error(call(node, "getNodeThermalMeasurement")).getMessage());
		assertEquals("The Node is not connected", error(call(node, "getPSUPowerData")).getMessage());
		assertThrows(PluginIllegalArgumentException.class, () -> node.connect(null));
		assertThrows(PluginIllegalArgumentException.class, () -> node.getNodeSysInfo(null));
	}

	@Test
	public void sysInfoIsDescribedAsSupermicro() throws Throwable {
		assertEquals("Supermicro Node Manager", ((NodeSysInfo) call(connected(NODE), "getNodeSysInfo")[0]).nodeDesc);
	}

	@Test
	public void capabilitiesAddPsuPowerAndTheOs() throws Throwable {
		// NodeCapabilities keeps an EnumSet, so toString lists types in the enum's declaration
		// order, not in the order the plug-in added them; the expected strings depend on that
		// order.
		assertEquals("[PSU_POWER, THERMAL]", call(connected(NODE), "getNodeCapabilities")[0].toString());
		assertEquals("[PSU_POWER, THERMAL, MONITORING_NODE_CPU_UTIL]", call(connected(NODE + INBAND), "getNodeCapabilities")[0].toString());
	}

	@Test
	public void psuPowerIsReadLeastSignificantByteFirst() throws Throwable {
		// psuPower=00E601: the last two bytes, E6 then 01, read least significant first give
		// 0x01E6 = 230 + 256 = 486.
		assertEquals(486, ((InstantaneousPowerData) call(connected(NODE), "getPSUPowerData")[0]).data);
	}

	@Test
	public void badPsuReplyIsNoCapabilityAndAnError() throws Throwable {
		// Only the first byte of the reply differs from the default. The test expects PSU_POWER to
		// be dropped from the capabilities and PSU reads to answer with an error.
		NodeMgmt node = connected(bmc(BMC.replace("psuPower=00E601", "psuPower=C1E601")));
		assertEquals("[THERMAL]", call(node, "getNodeCapabilities")[0].toString());
		assertEquals("return data error for PSU power reading", error(call(node, "getPSUPowerData")).getMessage());
	}

	@Test
	public void monitoringAnswersFromTheNode() throws Throwable {
		NodeMgmt node = connected(NODE);
		// 24 is the NodeThermalMeasurement value from the BMC file, answered as a string.
		assertAnswer("24", call(node, "getNodeThermalMeasurement"));
		assertAnswer(true, call(node, "setThermalSamplingPeriod 5"));
		assertAnswer(true, call(node, "removePowerSamplingPeriodEx PLATFORM"));
	}

	@Test
	public void inbandSamplingPeriodsAreThePluginsOwn() throws Throwable {
		NodeMgmt node = node(NODE);
		// The node is never connected. INBAND sampling periods are answered and set without a BMC,
		// while the same set for PLATFORM needs a connection.
		SamplingPeriod period = ((SamplingPeriod[]) call(node, "getAvailablePowerSamplingPeriodsEx INBAND")[0])[0];
		assertEquals(1, period.minVal);
		assertEquals(3600, period.maxVal);
		assertAnswer(true, call(node, "setPowerSamplingPeriodEx 5 INBAND"));
		assertEquals("The Node is not connected", error(call(node, "setPowerSamplingPeriodEx 5 PLATFORM")).getMessage());
	}

	@Test
	public void powerControlPolicyIsSetReadAndRemoved() throws Throwable {
		NodeMgmt node = connected(NODE);
		// The ControlPolicy argument comes from DcmHost's no-argument-constructor fallback, so the
		// line gives only the domain. After all policies are cleared, reading one answers an
		// error.
		assertAnswer(true, call(node, "setNodePowerControlPolicyEx PLATFORM"));
		assertTrue(call(node, "getNodePowerControlPolicy")[0] instanceof ControlPolicy);
		assertAnswer(true, call(node, "clearAllNodePowerControlPolicies"));
		assertNotNull(error(call(node, "getNodePowerControlPolicy")));
		assertAnswer(true, call(node, "disableCore 2"));
	}

	@Test
	public void platformEventsRouteToTheDestination() throws Throwable {
		NodeMgmt node = connected(NODE);
		// The event types are one comma-separated word, which DcmHost turns into an enum array.
		// The route check answers true only while the destination address is set.
		assertAnswer(true, call(node, "registerOnEvents FAN_EVENT,TEST_EVENT"));
		assertAnswer(true, call(node, "setNodeEventsDestinationAddress 192.0.2.7"));
		assertAnswer(true, call(node, "verifyEventRoute 192.0.2.7"));
		assertAnswer(true, call(node, "clearNodeEventsDestinationAddress"));
		assertAnswer(false, call(node, "verifyEventRoute 192.0.2.7"));
		// parsePlatformEvent is called directly because it returns its result instead of answering
		// through the handler. The one-byte event {1} gives an object, and null throws.
		assertNotNull(node.parsePlatformEvent(new byte[] { 1 }));
		assertThrows(PluginIllegalArgumentException.class, () -> node.parsePlatformEvent(null));
	}

	@Test
	public void powerStateIsSetAndRead() throws Throwable {
		NodeMgmt node = connected(NODE);
		// The line fills the boolean parameter; the SystemOnStatusData argument comes from its
		// no-argument constructor.
		assertAnswer(true, call(node, "setNodePowerOnOffState true"));
		assertTrue(call(node, "getNodePowerOnOffState")[0] instanceof SystemOnStatusData);
	}

	@Test
	public void nodeSettingsAreSetAndRead() throws Throwable {
		NodeMgmt node = connected(NODE);
		assertAnswer(true, call(node, "setLoadfactors"));
		assertTrue(call(node, "getLoadfactors")[0] instanceof Loadfactors);
		// Answered from the StaticCUPSData key of the BMC file.
		assertAnswer("core 80", call(node, "getStaticCUPSData"));
	}

	@Test
	public void osDataNeedsInband() throws Throwable {
		// The utilization comes from the os machine file, which is reached only when INBAND
		// properties are given; without them the answer is an error.
		assertAnswer("cpu 37%", call(connected(NODE + INBAND), "getUtilizationData"));
		assertEquals("This platform has no inband capability", error(call(connected(NODE), "getUtilizationData")).getMessage());
	}

	@Test
	public void sensorDataComesThroughIpmi() throws Throwable {
		// Answered from the sdr key of the BMC file.
		assertAnswer("CPU1 45 C", call(connected(NODE), "getAllSensorData"));
	}

	@Test
	public void declinedJobsAreUnsupported() throws Throwable {
		NodeMgmt node = connected(NODE);
		// Each line fills its method's parameters in order; provisionFirmware takes the boolean
		// true and the string images.
		for (String line : new String[] { "getTelemetryData", "provisionFirmware true images", "getIni a.ini",
				"deployBiosConfig a.ini", "setBiosOption option value" }) {
			assertTrue(error(call(node, line)) instanceof PluginUnsupportedOperationException);
		}
		// getNodeSNMPEngineID is expected to answer a null result; its error slot is not checked.
		assertNull(call(node, "getNodeSNMPEngineID")[0]);
	}
}
