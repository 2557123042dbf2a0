// Stand-in for DCM's plug-in logger: prints to standard error.
package com.intel.dcm.core;

public class PluginLogger {

	public static void info(String message) {
		System.err.println("INFO " + message);
	}

	public static void error(String message) {
		System.err.println("ERROR " + message);
	}

	public static void error(String message, Throwable e) {
		error(message + ": " + e);
	}
}
