// Stand-in for DCM's plug-in API.
package com.intel.dcm.intf.plugin;

public interface ServerMgmt {
}
