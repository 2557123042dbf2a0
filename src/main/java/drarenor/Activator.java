/*
 * Registers a plugin management service with the OSGi framework when the bundle starts, and
 * withdraws it when the bundle stops. The service object is the nested drareNorMgmt. Its
 * capability set and property descriptor array are built once, at class initialization, and the
 * same shared objects are handed back on every call. Node management instances are created per
 * call from the caller's Properties, while server management requests get null. start must run
 * before stop, because stop unregisters the handle that start stores.
 */
package drarenor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
	
	/**
	 * Handle returned by registerService; stop calls unregister on it, so a successful start must
	 * already have set it.
	 */
	private ServiceRegistration drareNorReg;
	
	/**
	 * Called when this bundle is started.
	 */
	public void start(BundleContext context) throws Exception {
		PluginLogger.info("SuperMicro FatTwin plug-in launched...");
		
		// Registering under the PluginMgmt interface name lets the framework look the service up
		// by that interface; the null third argument attaches no service properties.
		drareNorReg = context.registerService(PluginMgmt.class.getName(), 
				new drareNorMgmt(), null);
	}
	
	/**
	 * Called when this bundle is stopped.
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// Removes the service from the registry, so lookups made after the bundle stops no longer
		// find it.
		drareNorReg.unregister();
	}
	
	/**
	 * Private and static, so nothing outside Activator can build one; in this code start creates
	 * the one registered instance.
	 */
	private static class drareNorMgmt implements PluginMgmt{

		/**
		 * The static block below fills this set; getPluginCapabilities returns this exact object,
		 * so every caller shares it.
		 */
		private static NodeCapabilities capabilities = new NodeCapabilities();
		/**
		 * Schema of the node settings the plugin accepts, each entry a property name with its
		 * options. Only BMC_ADDRESS is MANDATORY. HIDDEN appears only on the two password entries,
		 * each also WRITE_ONLY. PLATFORM_ID combines WRITE_ONCE with UNIQUE, and an empty option
		 * array adds no constraint. SELECTION lists choices split by '|', and each DEFAULT given
		 * beside one is among them: the cipher suite defaults to AUTO out of AUTO, 0, 1, 2 and 3,
		 * and hard capping defaults to False out of True and False. The INBAND_ names are plain
		 * strings, not EntityProperty constants.
		 */
		private static PropertyEx[] drareNorProperties = new PropertyEx[] {
			
			new PropertyEx(EntityProperty.BMC_ADDRESS.toString(), new Option[]{
					new Option(OptionType.MANDATORY, "True")
				}), 
				
			new PropertyEx(EntityProperty.BMC_USER.toString(), 
				new Option[] {
				
				}),
				
			new PropertyEx(EntityProperty.BMC_PASSWORD.toString(), new Option[] {
					new Option(OptionType.HIDDEN, "True"),
					new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")
			}),
				
			new PropertyEx(EntityProperty.BMC_KEY.toString(), new Option[] {
					new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")
			}),
				
			new PropertyEx(EntityProperty.BMC_MAC_ADDRESS.toString(), new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			}),
							
			new PropertyEx(EntityProperty.PLATFORM_ID.toString(),
					new Option[] {
							new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"),
							new Option(OptionType.UNIQUE, "True")
					}),
			
			new PropertyEx(EntityProperty.DEVICE_TYPE.toString(), new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
					new Option(OptionType.DEFAULT, "Server")
			}),
			
			new PropertyEx(EntityProperty.DEVICE_MODEL.toString(), new Option[] {
					new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
					new Option(OptionType.DEFAULT, "Supermicro Node Manager")
			}),
			
			new PropertyEx(EntityProperty.REQUESTED_TIMEOUT.toString(), new Option[] {
					new Option(OptionType.DEFAULT, "3")
			}),
			
			new PropertyEx(EntityProperty.IPMI_CIPHER_SUITE.toString(), new Option[] {
					new Option(OptionType.DEFAULT, "AUTO"), 
		            new Option(OptionType.SELECTION, "AUTO|0|1|2|3")
			}),
			
			new PropertyEx(EntityProperty.ASSET_TAG.toString(),new Option[] {
			            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			   }),
			
			   new PropertyEx(EntityProperty.USER_DEFINED_TAG.toString(),new Option[] {
			            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			   }),
			
			   new PropertyEx(EntityProperty.MAX_POWER_DRAW.toString(),new Option[] {
			            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			   }),
			
			   new PropertyEx(EntityProperty.BMC_GUID.toString(),new Option[] {
			            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			   }),
			
			   new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(),new Option[] {
			            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			   }),
			
			   new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(),new Option[] {
			            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			   }),	
			
			   new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(),new Option[] {
			            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			   }),
			
			   new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(),new Option[] {
			            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			   }),
			
			   new PropertyEx(EntityProperty.IDRAC_TAG.toString(),new Option[] {
			            new Option(OptionType.ACCESS_MODE, "READ_ONLY")
			   }),
					
					new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option[] {
		                     new Option(OptionType.ACCESS_MODE, "READ_ONLY")
		             }),
					new PropertyEx("INBAND_ADDRESS", new Option[]{
						new Option(OptionType.UNIQUE, "True")}),
					new PropertyEx("INBAND_USERNAME", new Option[0]),
					new PropertyEx("INBAND_PASSWORD", new Option[]{
						new Option(OptionType.HIDDEN, "True"), 
						new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")
					}),
					new PropertyEx("INBAND_SSH_PORT", new Option[] {
						new Option(OptionType.ACCESS_MODE, "READ_WRITE"), 
					}),
			        new PropertyEx("INBAND_OS_TYPE", new Option[0]),
			        
			        					   
					new PropertyEx(EntityProperty.HARD_CAPPING.toString(), new Option[] {
			           new Option(OptionType.SELECTION, "True|False"),
			           new Option(OptionType.DEFAULT, "False")
					   }),
					   
					new PropertyEx(EntityProperty.EFFICIENT_LOWER_LIMIT.toString(), new Option[] {
	                         new Option(OptionType.ACCESS_MODE, "READ_ONLY")
					}),
		
		};
		
		static {
			// Runs once when drareNorMgmt is initialized, so the set is complete before any call
			// to getPluginCapabilities. The groups are power readings, thermal and airflow, power
			// limits, status monitoring, events, power control, and CPU utilization with CUPS
			// data.
			capabilities.addCapability(NodeCapabilityType.POWER);
			capabilities.addCapability(NodeCapabilityType.CPU_POWER);
			capabilities.addCapability(NodeCapabilityType.MEM_POWER);
			capabilities.addCapability(NodeCapabilityType.MIC_POWER);
			
			capabilities.addCapability(NodeCapabilityType.THERMAL);
			capabilities.addCapability(NodeCapabilityType.OUTLET_THERMAL);
			
			capabilities.addCapability(NodeCapabilityType.AIRFLOW);
			
			// The limit entries mirror the reading entries above: overall, CPU, memory and MIC.
			capabilities.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
			capabilities.addCapability(NodeCapabilityType.CPU_PWR_LIMIT);
			capabilities.addCapability(NodeCapabilityType.MEM_PWR_LIMIT);
			capabilities.addCapability(NodeCapabilityType.MIC_PWR_LIMIT);
	
			capabilities.addCapability(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS);
			capabilities.addCapability(NodeCapabilityType.MONITORING_SEL_STATUS);
			
			capabilities.addCapability(NodeCapabilityType.FAN_EVENT);
			capabilities.addCapability(NodeCapabilityType.POWER_SUPPLY_EVENT);
			capabilities.addCapability(NodeCapabilityType.POWER_UNIT_EVENT);
			capabilities.addCapability(NodeCapabilityType.PROCESSOR_THERMAL_TRIP);
			capabilities.addCapability(NodeCapabilityType.TEST_EVENT);
			capabilities.addCapability(NodeCapabilityType.POWER_POLICY_LIMITS_EVENT);
	
			// Power state control covers power on plus both soft and hard power off.
			capabilities.addCapability(NodeCapabilityType.POWER_ON);
			capabilities.addCapability(NodeCapabilityType.SOFT_POWER_OFF);
			capabilities.addCapability(NodeCapabilityType.HARD_POWER_OFF);
			
			capabilities.addCapability(NodeCapabilityType.POWER_IN_CORRECTION_TIME);
			
			capabilities.addCapability(NodeCapabilityType.MONITORING_NODE_CPU_UTIL);	
			
			capabilities.addCapability(NodeCapabilityType.DYNAMIC_CUPS_DATA);
		}
		
		@Override
		public NodeMgmt getNodeMgmtInstance(Properties properties)
				throws PluginIllegalArgumentException,
				PluginInitializationException {
			// A null Properties gets null back rather than an exception; otherwise each call
			// builds a new DrareNorImpl.
			NodeMgmt smcNMMgmt = null;
			if(properties!=null)
				smcNMMgmt = new DrareNorImpl();
			else
				return null;
			
	        // The properties are applied before the instance is returned, so the caller receives a
	        // node manager that already carries its settings.
	        smcNMMgmt.setNodeProperties(properties);
			
			return smcNMMgmt;
		}

		@Override
		public NodeCapabilities getPluginCapabilities() {
			return capabilities;
		}

		@Override
		public PropertyEx[] getPluginProperties() {
			// The shared static array itself is returned, so a change one caller makes to an
			// element is seen by every later caller.
			return drareNorProperties;
		}

		@Override
		public ServerMgmt getServerMgmtInstance(Properties serverProperties)
				throws PluginIllegalArgumentException,
				PluginInitializationException {
			// Always null, whatever the input; only node management is supplied.
			return null;
		}
		
	}
}
