package com.selveren.meetingtimer.i18n;

/**
 * Reached only through Class.forName on the group name plus "_de", so renaming the class breaks
 * the lookup.
 */
public class Resources_de extends MessageBundle {

	/**
	 * Package-private access is enough, because newInstance is called from MessageBundle in this
	 * package.
	 */
	Resources_de() {
		table.put("app-banner", "Für mehr besuchen Sie bitte:");
		// A comma replaces the base table's '.' as the decimal separator.
		table.put("dec-point", ",");

		table.put("cmd-exit", "Ende");
		table.put("cmd-ok", "Ok");
		table.put("cmd-cancel", "Abbruch");
		table.put("cmd-start", "Start");
		table.put("cmd-stop", "Stopp");
		table.put("cmd-pause", "Pause");
		table.put("cmd-reset", "Zurücksetzen");
		table.put("cmd-continue", "Fortführen");
		table.put("cmd-configuration", "Konfiguration");

		table.put("man-title", "Meeting Timer");
		table.put("man-participants", "Teilnehmer:");
		table.put("man-time", "Zeit:");
		table.put("man-cost", "Kosten:");
		table.put("man-state", "Stand:");

		table.put("cfg-title", "Konfiguration");
		table.put("cfg-currency", "Währung:");
		table.put("cfg-costperhour", "Kosten pro Stunde");
		table.put("cfg-dontshow", "Nicht zeigen");
		table.put("cfg-dollar", "Dollar");
		table.put("cfg-euro", "Euro");
		table.put("cfg-pound", "Pfund");
		table.put("cfg-yen", "Yen");

		table.put("sta-paused", "pausiert");
		table.put("sta-stopped", "gestoppt");
		table.put("sta-running", "läuft");

		table.put("alt-cost-title", "Fehler");
		table.put(
				"alt-cost-text",
				"Kosten-Format ist falsch. Bitte nutzen Sie eine positive Dezimalzahl wie '5.24' oder '5,24'.");
		table.put("alt-participants-title", "Fehler");
		table.put(
				"alt-participants-text",
				"Teilnehmer-Format ist falsch. Bitte nutzen Sie eine positive Ganzzahl wie '1' oder '2'.");
	}
}
