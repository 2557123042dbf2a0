/*
 * Serves as a plugin for one node by forwarding nearly every control, monitoring and management
 * request to a second plugin object held in nmNode, once the event handler is non-null and nmNode
 * is set. setNodeProperties stores the BMC, timeout and in-band settings, and it has to run before
 * connect, because connect reads those fields to open the IPMI session through the shared
 * Nm15Commands. When all in-band fields are filled, connect also opens an in-band command channel.
 * Results and failures go back through the NodeCommEventHandler passed to each call. Wrapper
 * handlers sit between the node and the caller for connect, system info, capabilities and PSU
 * power. Requests for the INBAND domain, in-band data or unsupported features are answered without
 * the node.
 */
package drarenor;

import com.intel.dcm.intf.plugin.NM30Mgmt;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.OSMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.InbandOSType;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import ni.inband.InbandCommand;
import ni.inband.InbandCommandInstance;
import ni.nmlib.Nm15Commands;

/**
 * Implements five plugin interfaces, so one object is the control, management, monitoring, OS and
 * NM30 plugin for a single node; most methods delegate to nmNode and a few answer on their own.
 */
public class DrareNorImpl implements NodeControl, NodeMgmt, NodeMonitoring, OSMgmt, NM30Mgmt {

	// NM commands
	public Nm15Commands nmCommands;
	// BMC port
	public static String RMCP_PORT = "623";

	// BMC IP
	public String bmcIp;

	// BMC user name
	public String userName;

	// BMC user password
	public String password;

	// BMC key
	public String bmcKey;

	// IPMI cipher suite: "AUTO" or one of "0", "1", "2", "3", "17"
	public String ipmiCipherSuite;

	// timeout for communication with the NM device, default is 3
	public int timeout = 3;

	public AtomicBoolean setPolicyInProcessing = new AtomicBoolean(false);

	/**
	 * Store the node properties
	 */
	public Properties nodeProperties;
	
	/**
	 * Target of the delegated calls; genericErrorHandle treats null as "not connected". The casts
	 * in the delegating methods also need this object to implement NodeControl or NodeMonitoring,
	 * otherwise the cast throws ClassCastException.
	 */
	public NodeMgmt nmNode = null;
	
	/**
	 * Created by connect only when in-band address, user, password and OS type are all non-empty;
	 * null means no in-band capability, which the in-band data methods report as a failed
	 * operation.
	 */
	InbandCommand inbandCommand = null;
	
	
	/**
	 * In-band settings start as empty strings rather than null so that connect can test length();
	 * setNodeProperties sets a missing property back to the empty string.
	 */
	protected String inbandAddress = "";
	
	protected String inbandUser = "";
	
	protected String inbandPassword = "";
	
	protected String inbandOsType = "";
	
	/**
	 * Kept as text and passed to setPort before the in-band connect; setNodeProperties restores
	 * "22" when the property is absent.
	 */
	protected String inbandSshPort = "22";

	/**
	 * Only the NM command set is built here; the IPMI session is opened later by connect from the
	 * values stored by setNodeProperties.
	 */
	public DrareNorImpl() {
		nmCommands = new Nm15Commands();
	}

	/**
	 * Checks the event handler and that the node is connected.
	 * 
	 * @param nceh	 
	 */
	private void genericErrorHandle(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
		// The null check comes first because the delegating methods catch only
		// PluginInitializationException and then call nceh.handleEvent. A null handler therefore
		// escapes to the caller as PluginIllegalArgumentException and is never dereferenced in a
		// catch block.
		if(nceh == null) {
			throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
		}else if(nmNode == null) {
			throw new PluginInitializationException("The Node is not connected");
		}
	}
	
	/**
	 * Pattern shared by the delegating methods: if the node is not connected, nceh gets
	 * handleEvent(false, exception) and the call returns normally, while a null handler is thrown
	 * to the caller.
	 */
	@Override
	public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeControl)nmNode).clearAllNodePowerControlPolicies(nceh);
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
		
	}	
	
	@Override
	public void getNodePowerControlPolicy(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);
			
			((NodeControl)nmNode).getNodePowerControlPolicy(nceh);
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	/**
	 * domainId is forwarded unchanged, with no local check of its value.
	 */
	@Override
	public void getNodePowerDrawRange(NodeCommEventHandler nceh,
			StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);
			
			((NodeControl)nmNode).getNodePowerDrawRange(nceh, domainId);				
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	@Override
	public void removeNodePowerControlPolicy(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeControl)nmNode).removeNodePowerControlPolicy(nceh);				
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	@Override
	public void setNodePowerControlPolicy(NodeCommEventHandler nceh,
			final ControlPolicy cp) throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeControl)nmNode).setNodePowerControlPolicy(nceh, cp);				
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	@Override
	public void setNodePowerDrawRange(NodeCommEventHandler nceh,
			PowerDrawRange pdr) throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeControl)nmNode).setNodePowerDrawRange(nceh, pdr);				
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	@Override
	public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			// No cast is needed here, because the event-destination methods belong to NodeMgmt,
			// which is the declared type of nmNode.
			nmNode.clearNodeEventsDestinationAddress(nceh);							
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}

	/**
	 * Initializes the IPMI session with the BMC, sets up the optional in-band
	 * connection and starts the connect handler.
	 * 
	 * @param nceh
	 */
	@Override
	public void connect(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
		// Unlike the delegating methods, connect does not require nmNode, since it is the call
		// that starts the node connection.
		if (nceh == null) {
			throw new PluginIllegalArgumentException(
					"The NodeCommEventHandler is null");
		} else {
			// Init is skipped when Nm15Commands already reports a connection, so a repeated
			// connect only refreshes authentication and the in-band channel. The timeout is
			// applied only in this branch, so a changed timeout takes effect only when connect
			// runs while no session exists.
			if (!nmCommands.getConnectionState()) {
				try {
					nmCommands.getIpmiInstance().init(bmcIp, RMCP_PORT);
					nmCommands.getIpmiInstance().setTimeout(timeout);
				} catch (PluginInitializationException e1) {
					throw e1;
				}
			}

			try {
				// AUTO uses the four-argument overload with no explicit suite. Each listed value
				// is parsed and passed as the fifth argument, for example "17" becomes 17. The
				// comparison ignores case, so "auto" also selects AUTO. Any other text, such as
				// "4", throws before the in-band channel or the node connection is attempted.
				if (ipmiCipherSuite.equalsIgnoreCase("AUTO")) {
					nmCommands.getIpmiInstance().setAuthenticationParams(bmcIp,
							userName, password, bmcKey);
				} else if (ipmiCipherSuite.equalsIgnoreCase("0")
						|| ipmiCipherSuite.equalsIgnoreCase("1")
						|| ipmiCipherSuite.equalsIgnoreCase("2")
						|| ipmiCipherSuite.equalsIgnoreCase("3")
						|| ipmiCipherSuite.equalsIgnoreCase("17")) {
					nmCommands.getIpmiInstance().setAuthenticationParams(bmcIp,
							userName, password, bmcKey,
							Integer.parseInt(ipmiCipherSuite));
				} else {
					throw new PluginIllegalArgumentException(
							"Invalid ipmi sipher suite :" + ipmiCipherSuite);
				}
			} catch (PluginIllegalArgumentException e1) {
				throw e1;
			}
			
			// UNKNOW stays when the OS type text matches none of the four known values, and the
			// in-band instance is still created with it.
			InbandOSType osType = InbandOSType.UNKNOW;
				
			// Address, user, password and OS type must all be non-empty. The SSH port is not
			// tested because it always holds a value, "22" by default.
			if(inbandAddress.length() > 0 && inbandUser.length() > 0 
					&& inbandPassword.length() > 0 && inbandOsType.length() > 0)
			{ 
				//It has in-band capability, set command type
				if(inbandOsType.equalsIgnoreCase(InbandOSType.WINDOWS.value())) {
					osType = InbandOSType.WINDOWS;
				} else if(inbandOsType.equalsIgnoreCase(InbandOSType.LINUX.value())) {
					osType = InbandOSType.LINUX;
				} else if(inbandOsType.equalsIgnoreCase(InbandOSType.XEN.value())) {
					osType = InbandOSType.XEN;
				} else if(inbandOsType.equalsIgnoreCase(InbandOSType.ESX.value())) {
					osType = InbandOSType.ESX;
				}
				
				inbandCommand = InbandCommandInstance.createInstance(osType, inbandAddress, inbandUser, inbandPassword);
				// The port is set before connect so that the in-band connection uses inbandSshPort
				// rather than whatever the instance would use otherwise.
				inbandCommand.setPort(inbandSshPort);
				inbandCommand.connect(nceh, false);
			}else {
				// Clearing the field makes the in-band data methods report no in-band capability
				// once the in-band settings have been removed.
				inbandCommand = null;
			}
			
			// The handler receives nceh, the shared nmCommands and this object. connect sends
			// nothing to nceh itself, so the outcome of the node connection is left to this
			// handler.
			SMCNmConnectHandler smcNmConnectHandler = new SMCNmConnectHandler(
					nceh, nmCommands, this);
			smcNmConnectHandler.start();

		}
	}
	
	@Override
	public void deregisterOnEvents(NodeCommEventHandler nceh,
			NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {		
		
		try {
			genericErrorHandle(nceh);
			
			nmNode.deregisterOnEvents(nceh, eventTypes);					
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
		
	}

	@Override
	public void disconnect(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException(
					"The NodeCommEventHandler is null");
		} else {
			// The in-band channel is closed first, whether or not a node is connected, and it is
			// given the same nceh as the node disconnect.
			if(inbandCommand != null)
			{
				inbandCommand.disconnect(nceh, false);
			}
			
			// With no node connected there is nothing further to close, so success is reported
			// directly as handleEvent(true, null).
			if(nmNode == null) {
				nceh.handleEvent(true, null);	
			} else { 
				nmNode.disconnect(nceh);
			}
		}
	}

	/**
	 * Requests the system info from the node through a
	 * SMCNmGetNodeSysInfoHandler.
	 * 
	 * @param nceh
	 */
	@Override
	public void getNodeSysInfo(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			// The caller's handler is wrapped, so the node reports to SMCNmGetNodeSysInfoHandler
			// rather than to nceh directly.
			SMCNmGetNodeSysInfoHandler getSysInfoHandler = new SMCNmGetNodeSysInfoHandler(nceh);
			nmNode.getNodeSysInfo(getSysInfoHandler);
						
		} catch (PluginInitializationException pi) {
			// Here a failure is reported with a null result, not with false as in most other
			// methods.
			nceh.handleEvent(null, pi);
		}		
	}

	/**
	 * Reports a null result with no error to nceh; the only check is that the handler exists.
	 */
	public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		nceh.handleEvent(null, null);
	}

	/**
	 * Parses a raw platform event through the connected node.
	 * 
	 * @param rawEvent
	 */
	@Override
	public PlatformEventData parsePlatformEvent(byte[] rawEvent)
			throws PluginIllegalArgumentException {
		
		// This call is synchronous and returns a value, so both failures are thrown rather than
		// passed to a handler; a disconnected node is reported as an illegal argument, not as an
		// initialization error.
		if (rawEvent == null) {
			throw new PluginIllegalArgumentException("rawEvent is null");
		}
		
		if (nmNode == null) {
			throw new PluginIllegalArgumentException("Node is not connected");
		}
		
		return nmNode.parsePlatformEvent(rawEvent);
		
	}

	@Override
	public void registerOnEvents(NodeCommEventHandler nceh,
			NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			nmNode.registerOnEvents(nceh, eventTypes);					
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	

	@Override
	public void sendTestPlatformEvent(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			nmNode.sendTestPlatformEvent(nceh);
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	@Override
	public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh,
			InetAddress address) throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			nmNode.setNodeEventsDestinationAddress(nceh, address);								
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}

	/**
	 * Copies BMC, timeout and in-band settings from nodeProperties into fields. Returns true when
	 * any stored value changed, when a hard capping flag is present, or when nmNode reports a
	 * change. The BMC address is the only required property.
	 */
	@Override
	public boolean setNodeProperties(Properties nodeProperties)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		
		String newBmcIp = null;
		String newUserName = null;
		String newPassword = null;
		String newBmcKey = null;
		String newIpmiCipherSuite = null;

		boolean returnValue = false;
		
		/* BMC address */
		newBmcIp = nodeProperties
				.getProperty(EntityProperty.BMC_ADDRESS.toString());
		// The address is checked first, so a missing address throws before any field changes. When
		// present, it is written to the field and to nmCommands even if unchanged.
		if (newBmcIp != null) {
			if (!newBmcIp.equals(bmcIp)) {
				returnValue = true;
			}
			bmcIp = newBmcIp;
			nmCommands.setBmcIp(bmcIp);
		} else {
			throw new PluginIllegalArgumentException(
					"BMC address should not be empty.");
		}

		/* BMC user name */
		newUserName = nodeProperties.getProperty(EntityProperty.BMC_USER
				.toString());
		// For user, password and key, an absent property sets the field to null and counts as a
		// change only if a value was stored before. For example, with a stored user name and the
		// property removed, userName becomes null and the method returns true.
		if (newUserName != null) {
			if (!newUserName.equals(userName)) {
				userName = newUserName;
				returnValue = true;
			}
		} else {
			if((userName != null)){
				returnValue = true;
			}
			userName = newUserName;
		}

		/* BMC user password */
		newPassword = nodeProperties.getProperty(EntityProperty.BMC_PASSWORD
				.toString());
		if (newPassword != null) {
			if (!newPassword.equals(password)) {
				password = newPassword;
				returnValue = true;
			}
		} else {
			if((password != null)){
				returnValue = true;
			}
			password = newPassword;
		}

		/* BMC IPMI cipher suite type */
		newIpmiCipherSuite = nodeProperties
				.getProperty(EntityProperty.IPMI_CIPHER_SUITE.toString());
		// A missing cipher suite falls back to AUTO rather than null, so connect finds a value
		// after any call here; the first call without a suite reports a change because the field
		// starts null. A stored "auto" with the property absent is not a change, but it is still
		// rewritten as "AUTO".
		if (newIpmiCipherSuite != null) {
			if (!newIpmiCipherSuite.equals(ipmiCipherSuite)) {
				ipmiCipherSuite = newIpmiCipherSuite;
				returnValue = true;
			}
		} else {
			if(ipmiCipherSuite == null || !ipmiCipherSuite.equalsIgnoreCase("AUTO")){
				returnValue = true;
			}
			ipmiCipherSuite = "AUTO";
		}

		/*
		 * BMC key may be null or empty; it is stored as given.
		 */
		newBmcKey = nodeProperties.getProperty(EntityProperty.BMC_KEY
				.toString());
		if (newBmcKey != null) {
			if (!newBmcKey.equals(bmcKey)) {
				returnValue = true;
				bmcKey = newBmcKey;
			}
		} else {
			if(bmcKey != null){
				returnValue = true;
			}
			bmcKey = newBmcKey;
			
		}				
				
		// Timeout example with 3 stored: "5" sets 5 and reports a change, while "0" or "-2" is
		// ignored and keeps 3 with no change. Without the property the timeout goes back to 3 and
		// reports a change only if it held another value. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException after the BMC fields above have already
		// been stored.
		int newTimeout = 3;
		
		if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {
			newTimeout = Integer.parseInt(nodeProperties.getProperty(
					EntityProperty.REQUESTED_TIMEOUT.toString()));
			
			if (timeout != newTimeout && newTimeout > 0) {
				//reset Timeout
				timeout = newTimeout;
				returnValue = true;
			}
		} else {
			// default Timeout , So set it.
			if (timeout != newTimeout) {
				returnValue = true;
			}
			timeout = newTimeout;
			
		}
		
			
		// Missing in-band properties reset to the empty string, which connect treats as not
		// configured. Address, user and password compare case-sensitively, while OS type and port
		// ignore case, so a stored "linux" is kept as is when "LINUX" arrives.
		String strAddress = nodeProperties.getProperty(EntityProperty.INBAND_ADDRESS.toString());
		if (strAddress != null) {
			if (!strAddress.equals(inbandAddress)) {
				inbandAddress = strAddress;
				returnValue = true;
			}
		} else if(inbandAddress.length() > 0){
			inbandAddress = "";
			returnValue = true;
		}
		
		String strName = nodeProperties.getProperty(EntityProperty.INBAND_USERNAME.toString());
		if (strName != null) {
			if (!strName.equals(inbandUser)) {
				inbandUser = strName;
				returnValue = true;
			}
		} else if(inbandUser.length() > 0){
			inbandUser = "";
			returnValue = true;
		}
		
		String strPassword = nodeProperties.getProperty(EntityProperty.INBAND_PASSWORD.toString());
		if (strPassword != null) {
			if (!strPassword.equals(inbandPassword)) {
				inbandPassword = strPassword;
				returnValue = true;
			}
		} else if(inbandPassword.length() > 0){
			inbandPassword = "";
			returnValue = true;
		}
		
		String strOSType = nodeProperties.getProperty(EntityProperty.INBAND_OS_TYPE.toString());
		if (strOSType != null) {
			if (!strOSType.equalsIgnoreCase(inbandOsType)) {
				inbandOsType = strOSType;
				returnValue = true;
			}
		} else if(inbandOsType.length() > 0){
			inbandOsType = "";
			returnValue = true;
		}		
		
		String strSshPort = nodeProperties.getProperty(EntityProperty.INBAND_SSH_PORT.toString());
		if (strSshPort != null) {
			if (!strSshPort.equalsIgnoreCase(inbandSshPort)) {
				inbandSshPort = strSshPort;
				returnValue = true;
			}
		} else if(!inbandSshPort.equalsIgnoreCase("22")){
			inbandSshPort = "22";			
			returnValue = true;
		}
		
		// Hard capping is not stored. A value of true or false, in any case, is reported as a
		// change on every call, and any other value is ignored.
		String strHardCapping = nodeProperties.getProperty(EntityProperty.HARD_CAPPING.toString());
		if(strHardCapping != null) {
			if(strHardCapping.equalsIgnoreCase("false") || strHardCapping.equalsIgnoreCase("true")) {
				returnValue = true;					
			}
		}
		
		// nmNode.setNodeProperties stays on the left of || so that it runs on every call; with the
		// operands swapped, a true returnValue would short-circuit and the node would never
		// receive the properties.
		if (nmNode != null) {
			returnValue = nmNode.setNodeProperties(nodeProperties) || returnValue;			
		}
		
		// The whole Properties object is kept by reference, including keys this method does not
		// read.
		this.nodeProperties = nodeProperties;

		return returnValue;
	}

	/**
	 * The NodeMonitoring casts in this group run only after genericErrorHandle has confirmed that
	 * nmNode is set.
	 */
	@Override
	public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).getAvailablePowerSamplingPeriods(nceh);						
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}
	

	@Override
	public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).getAvailableThermalSamplingPeriods(nceh);					
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
		
	}	
	

	@Override
	public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).getNodeInstantaneousPowerData(nceh);					
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	@Override
	public void getNodePowerMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).getNodePowerMeasurement(nceh);				 
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	@Override
	public void getNodeThermalMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).getNodeThermalMeasurement(nceh);					
						

		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
		
	}	
	
	/**
	 * samplingPeriod is forwarded without a range check; the INBAND range given by
	 * getAvailablePowerSamplingPeriodsEx plays no part here.
	 */
	@Override
	public void setPowerSamplingPeriod(NodeCommEventHandler nceh,
			int samplingPeriod) throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).setPowerSamplingPeriod(nceh, samplingPeriod);					
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	@Override
	public void removePowerSamplingPeriod(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).removePowerSamplingPeriod(nceh);				
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}	
	
	@Override
	public void setThermalSamplingPeriod(NodeCommEventHandler nceh,
			int samplingPeriod) throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).setThermalSamplingPeriod(nceh, samplingPeriod);				
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}

	@Override
	public void removeThermalSamplingPeriod(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).removeThermalSamplingPeriod(nceh);					
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
		
	}

	/**
	 * Sel state
	 */
	@Override
	public void getNodeSelState(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			nmNode.getNodeSelState(nceh);			
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
		
	}

	@Override
	public void getNodePowerOnOffState(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);
			
			nmNode.getNodePowerOnOffState(nceh);					
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
		}
	}

	/**
	 * The SNMP engine ID is not provided; always returns null.
	 * 
	 */
	public byte[] getNodeSNMPEngineID() {
		return null;
	}

	@Override
	public void getNodeCapabilities(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {	
				
		try {
			genericErrorHandle(nceh);
						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}		
		
		// Validation runs before the wrapper is built, and the early return keeps a failed check
		// from reaching nmNode. The wrapper also gets this object and nmCommands, and the node
		// reports capabilities to it rather than to nceh.
		SMCNmGetNodeCapabilitiesHandler smcNmGetNodeCapabilitiesHandler = new SMCNmGetNodeCapabilitiesHandler(this, nceh, nmCommands);
		nmNode.getNodeCapabilities(smcNmGetNodeCapabilitiesHandler);
	}

	@Override
	public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);
			
			((NodeMonitoring)nmNode).getNodePowerMeasurementInCorrectionTime(nceh);	
				
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
	}
	
	//recycleNodeEventResource
	@Override
	public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) throws PluginIllegalArgumentException {
		
		// From here on, methods validate inside the try, return early on failure and call nmNode
		// after the try, so the catch covers only the connection check and not the node call
		// itself.
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		nmNode.recycleNodeEventResource(nceh, pefResource);
	}
	
	//setNodePowerOnOffState
	@Override
	public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		nmNode.setNodePowerOnOffState(nceh, systemStatus, isGraceful);
	}
	
	//verifyEventRoute
	@Override
	public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		nmNode.verifyEventRoute(nceh, localAddress);
	}
	
	//setNodeLocationInfo
	@Override
	public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo nodeLoc) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		nmNode.setNodeLocationInfo(nceh, nodeLoc);
	}
	
	//getNodePowerMeasurementEx
	@Override
	public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		((NodeMonitoring)nmNode).getNodePowerMeasurementEx(nceh, domainId);
	}
	
	//getAvailablePowerSamplingPeriodsEx
	@Override
	public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		
		// INBAND is answered locally, before any connection check, with a single range from minVal
		// 1 to maxVal 3600, so the caller receives an array of length 1 even when no node is
		// connected.
		if (domainId == StatisticsDomainId.INBAND) {			
			
			SamplingPeriod[] samplingPeriods = new SamplingPeriod[1];
			samplingPeriods[0] = new SamplingPeriod();
			samplingPeriods[0].minVal = 1;
			samplingPeriods[0].maxVal = 3600;
			nceh.handleEvent(samplingPeriods, null);
			
			return;
			
		} else {
			try {
				genericErrorHandle(nceh);						
			} catch (PluginInitializationException pi) {
				nceh.handleEvent(false, pi);
				return;
			}
		
			((NodeMonitoring)nmNode).getAvailablePowerSamplingPeriodsEx(nceh, domainId);
		} 
		
	}
	
	//setPowerSamplingPeriodEx
	@Override
	public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		
		// For INBAND the period is accepted and reported as success without being stored or
		// forwarded, so samplingPeriod has no effect for that domain.
		if (domainId == StatisticsDomainId.INBAND) {		
			nceh.handleEvent(true, null);
			return;
		} else {
			try {
				genericErrorHandle(nceh);						
			} catch (PluginInitializationException pi) {
				nceh.handleEvent(false, pi);
				return;
			}
		
			((NodeMonitoring)nmNode).setPowerSamplingPeriodEx(nceh, samplingPeriod, domainId);
		}
	}
	
	//removePowerSamplingPeriodEx
	@Override
	public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		// There is no INBAND shortcut here, so removing a period for any domain, INBAND included,
		// needs a connected node and goes to it.
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		((NodeMonitoring)nmNode).removePowerSamplingPeriodEx(nceh, domainId);
	}
	
	//setNodePowerControlPolicyEx
	@Override
	public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh,
			final ControlPolicy cp, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		((NodeControl)nmNode).setNodePowerControlPolicyEx(nceh, cp, domainId);
	}		
	
	//removeNodePowerControlPolicyEx
	@Override
	public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}		
		
		((NodeControl)nmNode).removeNodePowerControlPolicyEx(nceh, domainId);
	}
	//getStaticCUPSData
	@Override
	public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		nmNode.getStaticCUPSData(nceh);
	}	
	
	@Override
	public void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		((NodeControl)nmNode).disableCore(disableCoreNumber, nceh);
	}
	
	@Override
	public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}	
		
		((NodeMonitoring)nmNode).getNodeOutletThermalMeasurement(nceh);	
	}
	
	@Override
	public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}		
		
		((NodeMonitoring)nmNode).getNodeAirflowMeasurement(nceh);
	}
	
	@Override
	public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		nmNode.getLoadfactors(nceh);
	}

	@Override
	public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		nmNode.setLoadfactors(nceh, loadfactors);
	}

	@Override
	public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		((NodeControl)nmNode).setNodePowerEfficientPolicy(nceh);
	}
	
	@Override
	public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		((NodeControl)nmNode).removeNodePowerEfficientPolicy(nceh);
	}
	
	@Override
	public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}		
		
		((NodeMonitoring)nmNode).getNodeSensorMeasurement(nceh);
	}	
	
	//-------------------------------------------------------------------------------------------------------------
	
	public void getEstimationData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
		// In-band data methods test inbandCommand instead of nmNode, so they work whenever connect
		// created the in-band channel, with or without a connected node; otherwise they report a
		// null result with PluginOperationFailedException.
		if (inbandCommand != null) {
			inbandCommand.getEstimationData(nceh);
		} else {				
			nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
		}		
	}
	
	public void getUtilizationData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (inbandCommand != null) {
			inbandCommand.getUtilizationData(nceh);
		} else {				
			nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
		}		
	}
	
	public void getDiskIOData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {	
		
		if (inbandCommand != null) {
			inbandCommand.getDiskIOData(nceh);
		} else {				
			nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
		}		
		
	}
	
	public void getPerformanceData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		
		if (inbandCommand != null) {
			inbandCommand.getPerformanceData(nceh);
		} else {				
			nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
		}
	}
	
	public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		// Two checks are needed: genericErrorHandle covers the node, while getConnectionState
		// covers the IPMI session in nmCommands that the PSU handler uses. The failures are
		// reported differently, with false for no node and null for no session.
		if (!nmCommands.getConnectionState()) {
			nceh.handleEvent(null, new PluginCommunicationException(
					"Connection is not established!"));
			return;
		}
		// The PSU handler works through nmCommands, not nmNode, and this method sends nothing to
		// nceh once the handler is started.
		SMCNmGetPSUPowerHandler smcNmGetPSUPowerHandler = new SMCNmGetPSUPowerHandler(nceh, nmCommands);
		smcNmGetPSUPowerHandler.start();
	}
	
	@Override
	public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		nmNode.executeNodePowerControl(nceh, option);
	}
	
	@Override
	public void launchPTU(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}
		
		// The type check comes after the connection check, so a missing node is reported through
		// nceh, while a node without NM30Mgmt is thrown to the caller.
		if (!(nmNode instanceof NM30Mgmt)) {
			throw new PluginUnsupportedOperationException("Not a node manager 3.0 device.");
		}
		
		((NM30Mgmt)nmNode).launchPTU(nceh);
	}
	

	public void getAllSensorData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}		
		// Sensor data goes straight to the IPMI instance with no check of nmNode or of the session
		// state; only the handler is required.
		nmCommands.getIpmiInstance().getSDRData(nceh);		
	}
		
	@Override
	public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}	
		
		((NodeMonitoring)nmNode).getNodeTempHealthSensorMeasurement(nceh);
	}	
	
	@Override
	public void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}		
		
		((NodeMonitoring)nmNode).getFanFailureMeasurement(nceh);
	}
	
	@Override
	public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		try {
			genericErrorHandle(nceh);						
		} catch (PluginInitializationException pi) {
			nceh.handleEvent(false, pi);
			return;
		}			
		
		((NodeMonitoring)nmNode).getHealthData(nceh);
	}	
	
	public void getTelemetryData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		// An unsupported feature is reported through the handler as
		// PluginUnsupportedOperationException rather than thrown. provisionFirmware, getIni,
		// deployBiosConfig and setBiosOption below do the same and ignore their other arguments.
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}
	
	public void getSmartData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// Uses the in-band channel in the same way as the in-band data methods above, after
		// checking the handler.
		if (inbandCommand != null) {
			inbandCommand.getSmartData(nceh);
		} else {
			nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
		}
	}
	
	public void provisionFirmware(NodeCommEventHandler nceh, boolean isSup, String imageFolder)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}
	
	public void getIni(NodeCommEventHandler nceh, String iniFilePath) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}
	
	public void deployBiosConfig(NodeCommEventHandler nceh, String iniFilePath) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}
	
	public void setBiosOption(NodeCommEventHandler nceh,String option, String value) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}
}
