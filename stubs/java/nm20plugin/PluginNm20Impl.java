// Stand-in for DCM's NM 2.0 node plug-in: the NM 1.5 stand-in under its own name.
package nm20plugin;

import nm15plugin.PluginNm15Impl;

public class PluginNm20Impl extends PluginNm15Impl {
}
