// Stand-in for DCM's plug-in API: a helper that the plug-in only hands on.
package com.intel.dcm.intf.plugin.helpers;

public class ControlPolicy {
}
