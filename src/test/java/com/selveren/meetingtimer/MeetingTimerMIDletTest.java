/*
 * Drives the meeting timer MIDlet by calling commandAction directly, as a key press would, and
 * then checks which screen is current, the texts of the main form's items and the commands it
 * offers. Screen changes happen on the emulator's own threads, so checks that follow a command
 * wait with await or assertCurrent instead of reading at once. Private state that the forms do not
 * show, the stopwatch, the ticker thread and the command list, is reached by reflection. The
 * static helpers start, configure and assertCurrent are also used by GermanLocaleTest.
 */
package com.selveren.meetingtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Each test starts the MIDlet anew in MicroEmulator, with an empty record store, and drives it
 * through its commands as the phone would.
 */
public class MeetingTimerMIDletTest {
	private MeetingTimerMIDlet m;

	@Before
	public void startMIDlet() throws Exception {
		m = start();
	}

	@After
	public void destroyMIDlet() {
		// Takes the emulator's current MIDlet rather than m, because a test may have started a
		// second instance or already exited; the instanceof check skips the call when no timer
		// MIDlet is running.
		MIDlet current = MIDletBridge.getCurrentMIDlet();
		if (current instanceof MeetingTimerMIDlet)
			((MeetingTimerMIDlet) current).destroyApp(true);
	}

	/** Starts the MIDlet with no stored settings, and waits for it to show the configuration form. */
	static MeetingTimerMIDlet start() throws InterruptedException {
		// Headless.main returns nothing, so the new instance is fetched from MIDletBridge
		// afterwards.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", MeetingTimerMIDlet.class.getName() });
		MeetingTimerMIDlet midlet = (MeetingTimerMIDlet) MIDletBridge.getCurrentMIDlet();
		// With no stored settings the first screen must be the configuration form; the helper
		// fails here if it never becomes current.
		assertCurrent(midlet, midlet.getConfigurationForm());
		return midlet;
	}

	/**
	 * Polls up to 200 times, 20 ms apart, so about 4 seconds at most, then evaluates the condition
	 * once more and returns that result for the caller to assert.
	 */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		return condition.getAsBoolean();
	}

	static void assertCurrent(MeetingTimerMIDlet midlet, Displayable expected) throws InterruptedException {
		// Compares by identity, since each form is a single object held by the MIDlet.
		assertTrue(await(() -> midlet.getDisplay().getCurrent() == expected));
	}

	/** Opens the configuration form, enters cost and currency and confirms with Ok. */
	static void configure(MeetingTimerMIDlet midlet, String cost, int currency) throws InterruptedException {
		// The configuration command is sent as if from the main form, which also works on the
		// first start, when the configuration form is already shown.
		midlet.commandAction(midlet.getConfigurationCommand(), midlet.getMainForm());
		midlet.getTextFieldCost().setString(cost);
		midlet.getChoiceGroupCurrency().setSelectedIndex(currency, true);
		// Ok must save and return to the main form; a refused cost shows an alert instead, and the
		// wait then fails.
		midlet.commandAction(midlet.getOkCommand(), midlet.getConfigurationForm());
		assertCurrent(midlet, midlet.getMainForm());
	}

	private void command(Command command) {
		m.commandAction(command, m.getMainForm());
	}

	/** Runs a command that must be refused, and waits for the new error alert. */
	private void assertAlertAfter(Command command, Displayable displayable) throws InterruptedException {
		// The screen shown before the command is kept, so an alert left over from an earlier
		// refusal does not count; each refusal must show a new Alert object.
		Displayable before = m.getDisplay().getCurrent();
		m.commandAction(command, displayable);
		assertTrue(await(() -> m.getDisplay().getCurrent() instanceof Alert && m.getDisplay().getCurrent() != before));
	}

	private void assertCommands(Command... expected) throws Exception {
		// getCommands is not public on Displayable, so it is called by reflection. Both sides
		// become sets, so order is ignored.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		assertEquals(new HashSet<Object>(Arrays.asList(expected)),
				new HashSet<Object>((java.util.Vector<?>) getCommands.invoke(m.getMainForm())));
	}

	/**
	 * Reads a private field of the MIDlet by name; renaming that field breaks these tests only
	 * when they run.
	 */
	private static Field field(String name) throws Exception {
		Field f = MeetingTimerMIDlet.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private Stopwatch stopwatch() throws Exception {
		return (Stopwatch) field("stopwatch").get(m);
	}

	private String time() {
		return m.getStringItemTime().getText();
	}

	/**
	 * The count must be entered before Start, which reads it from the field.
	 */
	private void startWith(String participants) {
		m.getTextFieldParticipants().setString(participants);
		command(m.getStartCommand());
	}

	@Test
	public void firstStartOpensConfigurationAndOkShowsStoppedMainForm() throws Exception {
		// Ok with the untouched form accepts the default cost. The cost then shows 0.00 with no
		// currency sign.
		m.commandAction(m.getOkCommand(), m.getConfigurationForm());
		assertCurrent(m, m.getMainForm());
		assertEquals("1", m.getTextFieldParticipants().getString());
		assertEquals("stopped", m.getStringItemState().getText());
		assertEquals("0.00", m.getStringItemCost().getText());
		assertEquals("0:00:00", time());
		assertCommands(m.getExitCommand(), m.getConfigurationCommand(), m.getStartCommand());
	}

	@Test
	public void configurationOkKeepsOneRecordWithCurrencyAndCost() throws Exception {
		configure(m, "120.50", 2);
		Settings loaded = Settings.load();
		assertEquals(120.5, loaded.getCostPerHour(), 0);
		assertEquals(2, loaded.getCurrencyIndex());

		// A second Ok must replace the stored record, not add one. The record is read directly to
		// check its layout: currency index as an int, then the cost as a double.
		configure(m, "7", 3);
		RecordStore rs = RecordStore.openRecordStore("metti", false);
		assertEquals(1, rs.getNumRecords());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord()));
		assertEquals(3, in.readInt());
		assertEquals(7.0, in.readDouble(), 0);
		rs.closeRecordStore();
	}

	@Test
	public void badCostShowsAlertAndCancelLeavesWithoutSaving() throws Exception {
		// Both an empty and a negative cost are refused, each with a fresh alert.
		for (String cost : new String[] { "", "-1" }) {
			m.getTextFieldCost().setString(cost);
			assertAlertAfter(m.getOkCommand(), m.getConfigurationForm());
		}
		m.getTextFieldCost().setString("5");
		// Cancel after a valid entry must leave the stored settings untouched.
		m.commandAction(m.getCancelCommand(), m.getConfigurationForm());
		assertCurrent(m, m.getMainForm());
		assertFalse(Settings.load().isChanged());
	}

	@Test
	public void configurationCommandShowsStoredCostAndCurrency() throws Exception {
		configure(m, "120.50", 1);
		// These edits are never confirmed, so reopening the form must refill both fields from the
		// stored values, keeping the text 120.50 as typed.
		m.getTextFieldCost().setString("9");
		m.getChoiceGroupCurrency().setSelectedIndex(4, true);
		command(m.getConfigurationCommand());
		assertCurrent(m, m.getConfigurationForm());
		assertEquals("120.50", m.getTextFieldCost().getString());
		assertEquals(1, m.getChoiceGroupCurrency().getSelectedIndex());
	}

	@Test
	public void startWithStoredSettingsOpensMainForm() throws Exception {
		configure(m, "36", 1);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		MeetingTimerMIDlet again = (MeetingTimerMIDlet) MIDletBridge.getCurrentMIDlet();
		assertNotSame(m, again);
		assertCurrent(again, again.getMainForm());
		assertEquals("0.00$", again.getStringItemCost().getText());
	}

	@Test
	public void startRunsAndChargesWholeSecondsCutToCents() throws Exception {
		// 3599 an hour is just under 1 a second, so a cost rounded instead of cut would end in .00.
		configure(m, "3599", 2);
		startWith("1");
		assertEquals("running", m.getStringItemState().getText());
		// While running, the participant count is locked, and Start gives way to Stop and Pause.
		assertEquals(TextField.NUMERIC | TextField.UNEDITABLE, m.getTextFieldParticipants().getConstraints());
		assertCommands(m.getExitCommand(), m.getConfigurationCommand(), m.getStopCommand(), m.getPauseCommand());
		// Only the first nine seconds are checked. One second costs 3599/3600 = 0.99972, so after
		// n whole seconds the cost is n − 0.00028n; for n = 3 that is 2.99916, cut to 2.99€.
		assertTrue(await(() -> time().startsWith("0:00:0") && !time().equals("0:00:00")
				&& m.getStringItemCost().getText().equals((Integer.parseInt(time().substring(5)) - 1) + ".99€")));
	}

	@Test
	public void emptyOrZeroParticipantsShowAlertAndChangeNothing() throws Exception {
		// Each refused count must leave the stopwatch stopped, the field editable and the commands
		// unchanged.
		for (String participants : new String[] { "", "0" }) {
			m.getTextFieldParticipants().setString(participants);
			assertAlertAfter(m.getStartCommand(), m.getMainForm());
			assertEquals(Stopwatch.STATE_STOPPED, stopwatch().getState());
			assertEquals(TextField.NUMERIC, m.getTextFieldParticipants().getConstraints());
			assertCommands(m.getExitCommand(), m.getConfigurationCommand(), m.getStartCommand());
		}
	}

	@Test
	public void pauseHoldsTotalsAndContinueChargesTheNewCount() throws Exception {
		startWith("1");
		// Sleeping over a second makes sure at least one whole second has elapsed.
		Thread.sleep(1100);
		command(m.getPauseCommand());
		assertEquals("paused", m.getStringItemState().getText());
		assertEquals(TextField.NUMERIC, m.getTextFieldParticipants().getConstraints());
		assertCommands(m.getExitCommand(), m.getConfigurationCommand(), m.getStopCommand(), m.getContinueCommand());
		Stopwatch sw = stopwatch();
		long elapsed = sw.getElapsedMillis();
		long weighted = sw.getWeightedMillis();
		assertTrue(elapsed >= 1100);
		// With one participant, weighted time equals elapsed time.
		assertEquals(elapsed, weighted);
		Thread.sleep(300);
		assertEquals(elapsed, sw.getElapsedMillis());

		// A count changed while paused applies only from Continue on: 300 ms more at 3
		// participants adds 900 weighted ms, and the earlier total stays as it was.
		m.getTextFieldParticipants().setString("3");
		command(m.getContinueCommand());
		assertEquals("running", m.getStringItemState().getText());
		Thread.sleep(300);
		command(m.getPauseCommand());
		long added = sw.getElapsedMillis() - elapsed;
		assertTrue(added >= 300);
		assertEquals(3 * added, sw.getWeightedMillis() - weighted);
	}

	@Test
	public void stopThenStartBeginsFromZero() throws Exception {
		startWith("2");
		Thread.sleep(1100);
		command(m.getStopCommand());
		assertEquals("stopped", m.getStringItemState().getText());
		assertEquals(TextField.NUMERIC, m.getTextFieldParticipants().getConstraints());
		assertCommands(m.getExitCommand(), m.getConfigurationCommand(), m.getStartCommand());
		// Start after Stop resets the time; under 1000 weighted ms allows for the moment since
		// Start.
		command(m.getStartCommand());
		assertEquals("0:00:00", time());
		assertTrue(stopwatch().getWeightedMillis() < 1000);
	}

	@Test
	public void hoursAreNotWrapped() throws Exception {
		// The stopwatch is swapped for one that reports 25 h 61 s = 90061000 ms. updateDisplay is
		// called directly, so the test does not wait for the ticker, and 25 hours must not wrap to
		// 1.
		field("stopwatch").set(m, new Stopwatch() {
			public long getElapsedMillis() {
				return 25 * 3600000L + 61000;
			}
		});
		m.updateDisplay();
		assertEquals("25:01:01", time());
	}

	@Test
	public void exitStopsTickerAndDestroysMIDlet() throws Exception {
		// The ticker thread is fetched before Exit, then joined for up to 3 seconds; it must have
		// ended.
		Thread ticker = (Thread) field("tickerThread").get(m);
		command(m.getExitCommand());
		ticker.join(3000);
		assertFalse(ticker.isAlive());
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void platformPauseStopsRefreshUntilStartApp() throws Exception {
		startWith("1");
		// MIDletAccess calls the lifecycle methods as the platform would. While paused the shown
		// time must stay fixed over 1.1 s, even though the stopwatch keeps running. After startApp
		// it must change again.
		MIDletAccess access = MIDletBridge.getMIDletAccess(m);
		access.pauseApp();
		Thread.sleep(1100);
		String shown = time();
		Thread.sleep(1100);
		assertEquals(shown, time());
		access.startApp();
		assertTrue(await(() -> !time().equals(shown)));
	}
}
