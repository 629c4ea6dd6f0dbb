/*
 * Reads the platform's microedition.locale property once, when the class loads, and splits it into
 * the language and country that MessageBundle.loadBundle uses to choose bundle subclasses; the en
 * and US defaults stay for any part the property lacks.
 */
package com.selveren.meetingtimer.i18n;

public final class LocaleSettings {
	private String language = "en";
	private String country = "US";

	private static LocaleSettings current = new LocaleSettings(System
			.getProperty("microedition.locale"));

	private LocaleSettings(String locale) {
		String language_tmp = null;
		String country_tmp = null;

		if (locale != null) {
			// Anything from '@' on is cut off; with no '-', the whole rest becomes the language
			// and the country keeps US, so "de" gives de and US.
			int extPos = (extPos = locale.indexOf('@')) != -1 ? extPos : locale
					.length();
			locale = locale.substring(0, extPos);
			int ctryPos = locale.indexOf('-');

			if (ctryPos != -1) {
				language_tmp = locale.substring(0, ctryPos);

				// For "en-GB-var" the language is en and only GB, up to the next '-', becomes the
				// country.
				int crntPos = (crntPos = (locale = locale.substring(ctryPos + 1))
						.indexOf('-')) != -1 ? crntPos : locale.length();
				country_tmp = locale.substring(0, crntPos);
			} else {
				language_tmp = locale;
			}
		}

		if (language_tmp != null) {
			language = language_tmp;
		}
		if (country_tmp != null) {
			country = country_tmp;
		}
	}

	public final String getLanguage() {
		return language;
	}

	public final String getCountry() {
		return country;
	}

	public static LocaleSettings getCurrent() {
		return current;
	}
}
