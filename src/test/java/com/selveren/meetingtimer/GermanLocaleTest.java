package com.selveren.meetingtimer;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs in a JVM of its own (the pom forks one per test class), because the locale is read once.
 */
public class GermanLocaleTest {
	private MeetingTimerMIDlet m;

	@BeforeClass
	public static void german() {
		System.setProperty("microedition.locale", "de-DE");
	}

	@After
	public void destroyMIDlet() {
		m.destroyApp(true);
	}

	@Test
	public void germanTextsFallBackToEnglishAndUseCommaForCents() throws Exception {
		m = MeetingTimerMIDletTest.start();
		assertEquals("Ende", m.getExitCommand().getLabel());
		assertEquals("Kosten:", m.getStringItemCost().getLabel());
		assertEquals("0,00", m.getStringItemCost().getText());
		// Resources_de has no app-url, so the text comes from Resources.
		assertEquals("http://vendor.example/", m.getStringItemUrl().getText());

		MeetingTimerMIDletTest.configure(m, "5.25", 0);
		m.getTextFieldCost().setString("1");
		m.commandAction(m.getConfigurationCommand(), m.getMainForm());
		MeetingTimerMIDletTest.assertCurrent(m, m.getConfigurationForm());
		assertEquals("5.25", m.getTextFieldCost().getString());
	}
}
