/*
 * Builds LocaleSettings from a locale string through its private String constructor, reached by
 * reflection. The cases show that only the first two hyphen-separated parts count, with any @
 * suffix dropped, and that a missing country becomes US and a null string en and US.
 */
package com.selveren.meetingtimer.i18n;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import org.junit.Test;

public class LocaleSettingsTest {
	private static void assertParsed(String property, String language, String country) throws Exception {
		Constructor<LocaleSettings> c = LocaleSettings.class.getDeclaredConstructor(String.class);
		c.setAccessible(true);
		LocaleSettings settings = c.newInstance(property);
		assertEquals(language, settings.getLanguage());
		assertEquals(country, settings.getCountry());
	}

	@Test
	public void parsesLanguageAndCountryFromTheProperty() throws Exception {
		assertParsed("de-DE@x", "de", "DE");
		assertParsed("en-GB-oxford", "en", "GB");
		assertParsed("de", "de", "US");
		assertParsed(null, "en", "US");
	}
}
