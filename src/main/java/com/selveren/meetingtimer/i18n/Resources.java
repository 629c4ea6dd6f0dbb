/*
 * Holds the base English message table for the Resources group. MessageBundle.loadBundle creates
 * it by reflection from its GROUP name and puts language subclasses such as Resources_de in front
 * of it as children, so any key a subclass lacks is looked up here.
 */
package com.selveren.meetingtimer.i18n;

public class Resources extends MessageBundle {
	/**
	 * Passed as the bundle name to MessageBundle.getString; it must equal this class's fully
	 * qualified name, because loadBundle loads the class by that name and appends _language and
	 * _country to find subclasses.
	 */
	public static final String GROUP = "com.selveren.meetingtimer.i18n.Resources";

	Resources() {
		table.put("app-name", "Meeting Timer");
		table.put("app-version", "Version ");
		table.put("app-copyright", "(c) 2010 Example Vendor");
		table.put("app-banner", "For more please visit:");
		table.put("app-url", "http://vendor.example/");
		// Decimal separator text; the German table overrides it with ','.
		table.put("dec-point", ".");

		table.put("cmd-exit", "Exit");
		table.put("cmd-ok", "Ok");
		table.put("cmd-cancel", "Cancel");
		table.put("cmd-start", "Start");
		table.put("cmd-stop", "Stop");
		table.put("cmd-pause", "Pause");
		table.put("cmd-reset", "Reset");
		table.put("cmd-continue", "Continue");
		table.put("cmd-configuration", "Configuration");

		table.put("man-title", "Meeting Timer");
		table.put("man-participants", "Participants:");
		table.put("man-time", "Time:");
		table.put("man-cost", "Cost:");
		table.put("man-state", "State:");

		table.put("cfg-title", "Configuration");
		table.put("cfg-currency", "Currency:");
		table.put("cfg-costperhour", "Cost per hour");
		table.put("cfg-dontshow", "Don't show");
		table.put("cfg-dollar", "Dollar");
		table.put("cfg-euro", "Euro");
		table.put("cfg-pound", "Pound");
		table.put("cfg-yen", "Yen");

		table.put("sta-paused", "paused");
		table.put("sta-stopped", "stopped");
		table.put("sta-running", "running");

		table.put("alt-cost-title", "Error");
		table.put("alt-cost-text",
				"Cost format is wrong. Please use a positive decimal like '5.24' or '5,24'.");
		table.put("alt-participants-title", "Error");
		table.put(
				"alt-participants-text",
				"Participant format is wrong. Please use a positive number like '1' or '2'.");
	}
}
