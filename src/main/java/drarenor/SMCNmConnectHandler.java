/*
 * Connects to a node over IPMI, reads its Node Manager version, checks the system GUID and
 * manufacturer ID, disconnects, and then builds the matching version-specific node on the
 * DrareNorImpl instance. start() sets the first state and opens the connection. Each later step
 * arrives through handleEvent, which uses the index field to tell which request a result answers,
 * then sends the next request. Failures after connecting are stored in failedException and carried
 * through the disconnect step, so the link is closed before the outer handler receives false.
 */
package drarenor;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import ni.ipmilib.utils.IpmiPayloadResponse;
import ni.nmlib.Nm15Commands;

import nm15plugin.Nm15HandlerBase;
import nm15plugin.PluginNm15Impl;

import nm20plugin.PluginNm20Impl;

import nm30plugin.PluginNm30Impl;

public class SMCNmConnectHandler extends Nm15HandlerBase {
	
	/**
	 * Each constant names the request whose answer the next handleEvent call carries; index is set
	 * to it just before that request is sent.
	 */
	enum state { 
		IPMI_CONNECT,
		GET_NM_VERSION,
		// make sure it's an SMC platform 
		GET_SYSTEM_GUID,
		IPMI_DISCONNECT,
		// this call will create right NM node, basing on discovered version 
		CREATE_NODE_INSTANCE
	};
	
	/**
	 * Keeps the first error that ended the sequence, so the IPMI_DISCONNECT step can report it
	 * after closing the link; null there means every check passed.
	 */
	private Throwable failedException = null;
	private state index; 
	
	/**
	 * Receives nmNode and nmCommands once the version is known, and supplies nodeProperties to the
	 * new node.
	 */
	DrareNorImpl smcNode;
	
	private static String smcMarkString = "3030314D53";
	
	
	public SMCNmConnectHandler(NodeCommEventHandler eventHandler,
			Nm15Commands commands, DrareNorImpl instance) {
		super(eventHandler, commands);
		smcNode = instance;

	}
	
	@Override
	public int start() {
		// index must be set before connect, because the connect result comes back through
		// handleEvent and is dispatched on it.
		index = state.IPMI_CONNECT;
		ipmiInterface.connect(this);

		return 0;
	}
	
	@Override
	public int handleEvent(Object result, Throwable e) {
		switch (index) {
		case IPMI_CONNECT:
			if (e != null) { 
				// The connect failed, so this path reports straight to the outer handler without a
				// disconnect step.
				externalEventHandler.handleEvent(false, e);
			} else { 
				// Both queries answer into GET_NM_VERSION and are parsed the same way.
				index = state.GET_NM_VERSION;
				// without an NM SDR, query the ME config instead
				if(nm15Commands.scanNmSdr()) {
					nm15Commands.getNodeManagerVersion(this);
				}else {
					nm15Commands.getNmMEConfig(this);
				}
				
			}
			break;
		case GET_NM_VERSION:
			if (e != null) {
				failedException = e; 
				index = state.IPMI_DISCONNECT;
				ipmiInterface.disconnect(this);
				break;
			}
			
			IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse) result;
			byte[] data = ipmiPayloadRes.getAddData();
			// The additional data must be exactly the IANA ID bytes plus 5 more; the version code
			// is the first byte after the IANA ID, so with a 3-byte ID the length must be 8 and
			// the code is data[3].
			if (ipmiPayloadRes.getAddDataLength() != ianaIdBytesLen + 5) {
				debugPrint(ipmiPayloadRes.toString());
				debugPrint("Additional data result unexpected!");
				failedException = new PluginOperationFailedException("Additional data result unexpected!");
				index = state.IPMI_DISCONNECT;
				ipmiInterface.disconnect(this);
				break;
			}
			
			int offset = ianaIdBytesLen;
			
			// A Java byte is signed, so raw values above 127 become negative and fail the check
			// below along with 0.
			int nmVersionCode = data[offset];
			if (nmVersionCode < 1) {
				failedException = new PluginOperationFailedException("This is not an Node Manager Platform.", PluginOperationFailureReason.WRONG_VERSION);
				index = state.IPMI_DISCONNECT;
				ipmiInterface.disconnect(this);
				break;
			} else {
				 // Codes 1 to 7 map in order to "1.0" through "5.0", and any code above 7 also
				 // becomes "5.0"; for example, code 3 gives "2.0", which later selects
				 // PluginNm20Impl.
				 switch (nmVersionCode) {
                     case 1:
                    	 nm15Commands.setNmVersion("1.0");
                    	 break;
                     case 2:
                    	 nm15Commands.setNmVersion("1.5");
                    	 break;
                     case 3:
                    	 nm15Commands.setNmVersion("2.0");
                    	 break;
                     case 4:
                    	 nm15Commands.setNmVersion("2.5");
                    	 break;
                     case 5:
                    	 nm15Commands.setNmVersion("3.0");
                    	 break;
                     case 6:
                    	 nm15Commands.setNmVersion("4.0");
                    	 break;
                     case 7:
                    	 nm15Commands.setNmVersion("5.0");
                    	 break;
                     default:
                    	 nm15Commands.setNmVersion("5.0");
                    	 break;
				 }
			}
			
			index = state.GET_SYSTEM_GUID;
			 ipmiInterface.getSystemGuid(this);
			break;
			
		case GET_SYSTEM_GUID:
			if(e != null) {
				failedException = e;
				index = state.IPMI_DISCONNECT;
				ipmiInterface.disconnect(this);
				break;
			}
			
			if(result!=null) {
				String systemGuid = (String)result;
				// An empty GUID fails. Otherwise the platform passes if the mark string starts at
				// index 2 of the upper-cased GUID, or if the manufacturer ID is 0x2A7C or 0xB980;
				// it is rejected only when all three tests miss.
				if(systemGuid.isEmpty()) {
					failedException = new PluginOperationFailedException("Manufacturer name is empty");
				}else if( (systemGuid.toUpperCase().indexOf(smcMarkString) != 2) &&//correct SMC platform.
						  (ipmiInterface.getManufacturerId() !=  Integer.parseInt("2A7C", 16)) &&
						  (ipmiInterface.getManufacturerId() !=  Integer.parseInt("B980", 16)) ) {
					failedException = new PluginOperationFailedException("It's not a Supermicro platform. The systemGuid is " 
							+ systemGuid + ", its manufacturer ID is "+ipmiInterface.getManufacturerId());
				}
			}else {
				failedException = new PluginOperationFailedException("Fail to found manufacturer name");
			}
			
		    // The link is closed whether or not the check passed; IPMI_DISCONNECT decides the
		    // outcome from failedException.
		    index = state.IPMI_DISCONNECT;
			ipmiInterface.disconnect(this);
			break;
			
		case IPMI_DISCONNECT:
			// An error from the disconnect itself is used only when no earlier failure was stored,
			// so the earlier cause is the one reported.
			if (e != null || failedException != null) {
				if (failedException == null)
					failedException = e;
				
				externalEventHandler.handleEvent(false,failedException);
				
				break;
			}
			
			// "1.0" and "1.5" select the NM 1.5 node, "2.0" and "2.5" the NM 2.0 node, and all
			// other versions the NM 3.0 node.
			String version = nm15Commands.getNmVersion();
			
			if(version.equals("1.0")||version.equals("1.5")) {
				PluginNm15Impl nodeImpl = new PluginNm15Impl();
				smcNode.nmNode = nodeImpl;
				 smcNode.nmCommands = nodeImpl.nmCommands;
			}else if(version.equals("2.0")||version.equals("2.5")) {
				PluginNm20Impl nodeImpl = new PluginNm20Impl();
				smcNode.nmNode = nodeImpl;
				 smcNode.nmCommands = nodeImpl.nmCommands;
			}else{
				PluginNm30Impl nodeImpl = new PluginNm30Impl();
				smcNode.nmNode = nodeImpl;
				 smcNode.nmCommands = nodeImpl.nmCommands;			
			}
			
			try {
				// index is set before connect, so the new node's connect result lands in
				// CREATE_NODE_INSTANCE.
				index = state.CREATE_NODE_INSTANCE;
				smcNode.nmNode.setNodeProperties(smcNode.nodeProperties);
				smcNode.nmNode.connect(this);
			} catch (Exception e1) {
				// An exception thrown by setNodeProperties or connect is reported here directly
				// rather than through a callback.
				failedException = e1;
				externalEventHandler.handleEvent(false,failedException);
			}
			break;
		case CREATE_NODE_INSTANCE:
			
			if (e != null) {
				failedException = e;
				externalEventHandler.handleEvent(false,failedException);
				break;
			}
			// Success is reported only after the version-specific node has finished its own
			// connect.
			externalEventHandler.handleEvent(true, null);
		    break;
		}
		// Always returns 0; the outcome reaches the caller only through externalEventHandler.
		return 0;
	}
}
