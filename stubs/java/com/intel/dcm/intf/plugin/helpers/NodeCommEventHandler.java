// Stand-in for DCM's plug-in API: what every node call answers through.
package com.intel.dcm.intf.plugin.helpers;

public interface NodeCommEventHandler {

	int handleEvent(Object result, Throwable e);
}
