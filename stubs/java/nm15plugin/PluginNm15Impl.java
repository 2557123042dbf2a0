// Stand-in for DCM's NM 1.5 node plug-in: answers from the stand-in machine at the BMC address.
package nm15plugin;

import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import ni.nmlib.Nm15Commands;

import device.Machine;

import java.net.InetAddress;
import java.util.Properties;

public class PluginNm15Impl implements NodeMgmt, NodeControl, NodeMonitoring {
	public Nm15Commands nmCommands = new Nm15Commands();
	private String bmcIp;

	private Machine machine() throws PluginCommunicationException {
		return nmCommands.getIpmiInstance().machine();
	}

	protected void read(String name, NodeCommEventHandler nceh) {
		Machine.answer(nceh, () -> machine().read(name));
	}

	protected void store(String name, Object value, NodeCommEventHandler nceh) {
		Machine.answer(nceh, () -> machine().store(name, value));
	}

	protected void forget(String name, NodeCommEventHandler nceh) {
		Machine.answer(nceh, () -> machine().forget(name));
	}

	public boolean setNodeProperties(Properties nodeProperties) {
		String address = bmcIp;
		bmcIp = nodeProperties.getProperty(EntityProperty.BMC_ADDRESS.toString());
		nmCommands.setBmcIp(bmcIp);
		return !bmcIp.equals(address);
	}

	public void connect(NodeCommEventHandler nceh) throws PluginInitializationException {
		nmCommands.getIpmiInstance().init(bmcIp, "623");
		nmCommands.getIpmiInstance().connect(nceh);
	}

	public void disconnect(NodeCommEventHandler nceh) {
		nmCommands.getIpmiInstance().disconnect(nceh);
	}

	public void getNodeSysInfo(NodeCommEventHandler nceh) {
		Machine.answer(nceh, () -> {
			machine();
			return new NodeSysInfo();
		});
	}

	public void getNodeCapabilities(NodeCommEventHandler nceh) {
		Machine.answer(nceh, () -> machine().capabilities());
	}

	public PlatformEventData parsePlatformEvent(byte[] rawEvent) {
		return new PlatformEventData();
	}

	public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) {
		store("OnEvents", eventTypes, nceh);
	}

	public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) {
		forget("OnEvents", nceh);
	}

	public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) {
		store("NodeEventsDestinationAddress", address, nceh);
	}

	public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) {
		forget("NodeEventsDestinationAddress", nceh);
	}

	public void sendTestPlatformEvent(NodeCommEventHandler nceh) {
		store("TestPlatformEvent", true, nceh);
	}

	public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) {
		forget("NodeEventResource", nceh);
	}

	public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) {
		Machine.answer(nceh, () -> localAddress.equals(machine().get("NodeEventsDestinationAddress")));
	}

	public void getNodePowerOnOffState(NodeCommEventHandler nceh) {
		read("NodePowerOnOffState", nceh);
	}

	public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) {
		store("NodePowerOnOffState", systemStatus, nceh);
	}

	public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) {
		store("NodePowerControl", option, nceh);
	}

	public void getNodeSelState(NodeCommEventHandler nceh) {
		read("NodeSelState", nceh);
	}

	public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo nodeLoc) {
		store("NodeLocationInfo", nodeLoc, nceh);
	}

	public void getLoadfactors(NodeCommEventHandler nceh) {
		read("Loadfactors", nceh);
	}

	public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) {
		store("Loadfactors", loadfactors, nceh);
	}

	public void getStaticCUPSData(NodeCommEventHandler nceh) {
		read("StaticCUPSData", nceh);
	}

	public void setNodePowerControlPolicy(NodeCommEventHandler nceh, ControlPolicy cp) {
		store("NodePowerControlPolicy", cp, nceh);
	}

	public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId) {
		store("NodePowerControlPolicy", cp, nceh);
	}

	public void getNodePowerControlPolicy(NodeCommEventHandler nceh) {
		read("NodePowerControlPolicy", nceh);
	}

	public void removeNodePowerControlPolicy(NodeCommEventHandler nceh) {
		forget("NodePowerControlPolicy", nceh);
	}

	public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) {
		forget("NodePowerControlPolicy", nceh);
	}

	public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh) {
		forget("NodePowerControlPolicy", nceh);
	}

	public void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId) {
		read("NodePowerDrawRange", nceh);
	}

	public void setNodePowerDrawRange(NodeCommEventHandler nceh, PowerDrawRange pdr) {
		store("NodePowerDrawRange", pdr, nceh);
	}

	public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) {
		store("NodePowerEfficientPolicy", true, nceh);
	}

	public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) {
		forget("NodePowerEfficientPolicy", nceh);
	}

	public void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) {
		store("Core", disableCoreNumber, nceh);
	}

	public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) {
		read("NodeInstantaneousPowerData", nceh);
	}

	public void getNodePowerMeasurement(NodeCommEventHandler nceh) {
		read("NodePowerMeasurement", nceh);
	}

	public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) {
		read("NodePowerMeasurement", nceh);
	}

	public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) {
		read("NodePowerMeasurementInCorrectionTime", nceh);
	}

	public void getNodeThermalMeasurement(NodeCommEventHandler nceh) {
		read("NodeThermalMeasurement", nceh);
	}

	public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) {
		read("NodeOutletThermalMeasurement", nceh);
	}

	public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) {
		read("NodeAirflowMeasurement", nceh);
	}

	public void getNodeSensorMeasurement(NodeCommEventHandler nceh) {
		read("NodeSensorMeasurement", nceh);
	}

	public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) {
		read("NodeTempHealthSensorMeasurement", nceh);
	}

	public void getFanFailureMeasurement(NodeCommEventHandler nceh) {
		read("FanFailureMeasurement", nceh);
	}

	public void getHealthData(NodeCommEventHandler nceh) {
		read("HealthData", nceh);
	}

	public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) {
		read("AvailablePowerSamplingPeriods", nceh);
	}

	public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) {
		read("AvailablePowerSamplingPeriods", nceh);
	}

	public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) {
		store("PowerSamplingPeriod", samplingPeriod, nceh);
	}

	public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId) {
		store("PowerSamplingPeriod", samplingPeriod, nceh);
	}

	public void removePowerSamplingPeriod(NodeCommEventHandler nceh) {
		forget("PowerSamplingPeriod", nceh);
	}

	public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) {
		forget("PowerSamplingPeriod", nceh);
	}

	public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) {
		read("AvailableThermalSamplingPeriods", nceh);
	}

	public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) {
		store("ThermalSamplingPeriod", samplingPeriod, nceh);
	}

	public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) {
		forget("ThermalSamplingPeriod", nceh);
	}
}
