/*
 * Checks message lookup: a known key gives its text. An unknown key or a missing bundle gives the
 * key in parentheses from getString, and a missing bundle gives null from getStringNull.
 */
package com.selveren.meetingtimer.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MessageBundleTest {
	@Test
	public void missingKeyOrBundleGivesKeyInBrackets() {
		assertEquals("Exit", MessageBundle.getString(Resources.GROUP, "cmd-exit"));
		assertEquals("(no-such-key)", MessageBundle.getString(Resources.GROUP, "no-such-key"));
		assertNull(MessageBundle.getStringNull("com.selveren.meetingtimer.i18n.NoSuchBundle", "cmd-exit"));
		assertEquals("(cmd-exit)", MessageBundle.getString("com.selveren.meetingtimer.i18n.NoSuchBundle", "cmd-exit"));
	}
}
