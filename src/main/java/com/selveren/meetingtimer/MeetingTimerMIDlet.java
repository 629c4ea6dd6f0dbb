package com.selveren.meetingtimer;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import com.selveren.meetingtimer.i18n.MessageBundle;
import com.selveren.meetingtimer.i18n.Resources;

/**
 * Drives one Stopwatch from two forms. The main form shows participants, state, cost and elapsed
 * time. The configuration form edits cost per hour and currency. Commands are added and removed so
 * that only the actions valid for the current stopwatch state are offered.
 */
public class MeetingTimerMIDlet extends MIDlet implements CommandListener {
	private Stopwatch stopwatch;
	private Settings settings;
	private Ticker ticker;
	private Thread tickerThread;
	boolean paused = false;

	private Command exitCommand;
	private Command configurationCommand;
	private Command cancelCommand;
	private Command okCommand;
	private Command startCommand;
	private Command stopCommand;
	private Command pauseCommand;
	private Command continueCommand;
	private Form mainForm;
	private TextField textFieldParticipants;
	private Spacer spacer;
	private StringItem stringItemCost;
	private StringItem stringItemState;
	private StringItem stringItemTime;
	private Form configurationForm;
	private ChoiceGroup choiceGroupCurrency;
	private TextField textFieldCost;
	private ImageItem imageItem;
	private StringItem stringItemUrl;
	private Spacer spacer1;
	private Font smallFont;
	private Image image;

	/**
	 * The MeetingTimerMIDlet constructor.
	 */
	public MeetingTimerMIDlet() {
		// The Stopwatch starts in the stopped state with zero totals.
		stopwatch = new Stopwatch();
		try
		{
			// If loading fails for any reason, defaults are used: currency index 0 and cost 0.
			// isChanged() then stays false, so the configuration form opens at start.
			settings = Settings.load();
		}
		catch (Exception e)
		{
			settings = new Settings();
		}
		
		// The ticker thread runs from construction until destroyApp stops it. It calls
		// updateDisplay from its own thread, so updateDisplay must cope with being called outside
		// the UI thread. The main form's items are built here first, so both threads share them.
		getMainForm();
		ticker = new Ticker(this);
		tickerThread = new Thread(ticker);
		tickerThread.start();
	}

	public void startMIDlet() {
		switchDisplayable(null, getMainForm());
		// isChanged() is true only if a stored record was loaded, because load() goes through the
		// setters. On a first run the user is sent straight to the configuration form.
		if (!settings.isChanged())
			switchDisplayable(null, getConfigurationForm());
		// getMainForm adds all six commands. Removing these three leaves exit, configuration and
		// start, which match the initial stopped state.
		getMainForm().removeCommand(getContinueCommand());
		getMainForm().removeCommand(getStopCommand());
		getMainForm().removeCommand(getPauseCommand());
	}

	public void resumeMIDlet() {
	}

	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	/**
	 * Called by a system to indicated that a command has been invoked on a particular displayable.
	 * @param command the Command that was invoked
	 * @param displayable the Displayable where the command was invoked
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (displayable == configurationForm) {
			if (command == cancelCommand) {
				switchDisplayable(null, getMainForm());
			} else if (command == okCommand) {
				// saveCost returns false after showing an alert: over the configuration form for a
				// bad value, so the user stays there to correct it, or before the main form when
				// saving failed.
				if (saveCost())
					getDisplay().setCurrent(getMainForm());

			}
		} else if (displayable == mainForm) {
			if (command == configurationCommand) {
				try {
					// The comma is replaced by a dot so the shown value parses again in saveCost,
					// whatever the localized decimal separator is.
					getTextFieldCost().setString(formatMoney(settings.getCostPerHour()).replace(',', '.'));
					// The stored index must lie within the five choice entries, or this throws and
					// the exception alert is shown instead.
					getChoiceGroupCurrency().setSelectedIndex(settings.getCurrencyIndex(), true);
					getDisplay().setCurrent(getConfigurationForm());
				} catch (Throwable tr) {
					showException(tr);
					return;
				}

			}
			else if (command == continueCommand) {
				// Continue shares actionStart with start. Because the state is paused, totals are
				// kept, and the participant count is read again.
				actionStart();
			} else if (command == exitCommand) {
				exitMIDlet();
			} else if (command == pauseCommand) {
				// While paused the participants field becomes editable, so the count can change
				// before continuing.
				stopwatch.setState(Stopwatch.STATE_PAUSED);
				updateDisplay();
				applyConstraints(true);
				getMainForm().removeCommand(getPauseCommand());
				getMainForm().addCommand(getContinueCommand());
				

			} else if (command == startCommand) {
				actionStart();
			} else if (command == stopCommand) {
				// After stop, the next start resets the stopwatch, because actionStart resets only
				// from the stopped state.
				stopwatch.setState(Stopwatch.STATE_STOPPED);
				updateDisplay();
				applyConstraints(true);
				getMainForm().removeCommand(getContinueCommand());
				getMainForm().removeCommand(getStopCommand());
				getMainForm().removeCommand(getPauseCommand());
				getMainForm().addCommand(getStartCommand());
			}
		}
	}

	/**
	 * Returns an initiliazed instance of exitCommand component.
	 * @return the initialized component instance
	 */
	public Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command(MessageBundle.getString(Resources.GROUP, "cmd-exit"), Command.EXIT, 80);
		}
		return exitCommand;
	}

	/**
	 * Returns an initiliazed instance of mainForm component.
	 * @return the initialized component instance
	 */
	public Form getMainForm() {
		if (mainForm == null) {
			// The order of this array is the order the items appear on screen.
			mainForm = new Form(
					MessageBundle.getString(Resources.GROUP, "man-title"),
					new Item[]{
							getTextFieldParticipants(),
							getSpacer(),
							getStringItemState(),
							getStringItemCost(),
							getStringItemTime()}
			);
			mainForm.addCommand(getExitCommand());
			mainForm.addCommand(getConfigurationCommand());
			mainForm.addCommand(getStartCommand());
			mainForm.addCommand(getStopCommand());
			mainForm.addCommand(getPauseCommand());
			mainForm.addCommand(getContinueCommand());
			mainForm.setCommandListener(this);
		}
		return mainForm;
	}

	/**
	 * Returns an initiliazed instance of spacer component.
	 * @return the initialized component instance
	 */
	public Spacer getSpacer() {
		if (spacer == null) {
			spacer = new Spacer(16, 1);
		}
		return spacer;
	}

	/**
	 * Returns an initiliazed instance of stringItemState component.
	 * @return the initialized component instance
	 */
	public StringItem getStringItemState() {
		if (stringItemState == null) {
			stringItemState = new StringItem(
					MessageBundle.getString(Resources.GROUP, "man-state"), null);
		}
		return stringItemState;
	}

	/**
	 * Returns an initiliazed instance of stringItemCost component.
	 * @return the initialized component instance
	 */
	public StringItem getStringItemCost() {
		if (stringItemCost == null) {
			stringItemCost = new StringItem(
					MessageBundle.getString(Resources.GROUP, "man-cost"), null,
					0);
		}
		return stringItemCost;
	}

	/**
	 * Returns an initiliazed instance of configurationCommand component.
	 * @return the initialized component instance
	 */
	public Command getConfigurationCommand() {
		if (configurationCommand == null) {
			configurationCommand = new Command(
					MessageBundle.getString(Resources.GROUP, "cmd-configuration"),
					Command.SCREEN, 40);
		}
		return configurationCommand;
	}

	/**
	 * Returns an initiliazed instance of configurationForm component.
	 * @return the initialized component instance
	 */
	public Form getConfigurationForm() {
		if (configurationForm == null) {
			configurationForm = new Form(MessageBundle.getString(Resources.GROUP, "cfg-title"), new Item[]{
					getChoiceGroupCurrency(),
					getTextFieldCost(),
					getSpacer1(),
					getImageItem(),
					getStringItemUrl()});
			configurationForm.addCommand(getOkCommand());
			configurationForm.addCommand(getCancelCommand());
			configurationForm.setCommandListener(this);
		}
		return configurationForm;
	}

	/**
	 * Returns an initiliazed instance of choiceGroupCurrency component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getChoiceGroupCurrency() {
		if (choiceGroupCurrency == null) {
			choiceGroupCurrency = new ChoiceGroup(
					MessageBundle.getString(Resources.GROUP, "cfg-currency"),
					ChoiceGroup.EXCLUSIVE);
			choiceGroupCurrency.append(MessageBundle.getString(Resources.GROUP, "cfg-dontshow"), null);
			choiceGroupCurrency.append(MessageBundle.getString(Resources.GROUP, "cfg-dollar"), null);
			choiceGroupCurrency.append(MessageBundle.getString(Resources.GROUP, "cfg-euro"), null);
			choiceGroupCurrency.append(MessageBundle.getString(Resources.GROUP, "cfg-pound"), null);
			choiceGroupCurrency.append(MessageBundle.getString(Resources.GROUP, "cfg-yen"), null);
			// No entry is flagged. For an exclusive group, MIDP then selects the first entry
			// ("don't show").
			choiceGroupCurrency.setSelectedFlags(new boolean[]{false, false, false, false, false});
		}
		return choiceGroupCurrency;
	}

	/**
	 * Returns an initiliazed instance of textFieldCost component.
	 * @return the initialized component instance
	 */
	public TextField getTextFieldCost() {
		if (textFieldCost == null) {
			// At most 32 characters; the DECIMAL constraint allows a decimal point.
			textFieldCost = new TextField(
					MessageBundle.getString(Resources.GROUP, "cfg-costperhour"), "1",
					32, TextField.DECIMAL);
		}
		return textFieldCost;
	}

	/**
	 * Returns an initiliazed instance of okCommand component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand() {
		if (okCommand == null) {
			okCommand = new Command(MessageBundle.getString(Resources.GROUP, "cmd-ok"),
					Command.OK, 0);
		}
		return okCommand;
	}

	/**
	 * Returns an initiliazed instance of cancelCommand component.
	 * @return the initialized component instance
	 */
	public Command getCancelCommand() {
		if (cancelCommand == null) {
			cancelCommand = new Command(MessageBundle.getString(Resources.GROUP, "cmd-cancel"), Command.CANCEL, 1);
		}
		return cancelCommand;
	}

	/**
	 * Returns an initiliazed instance of startCommand component.
	 * @return the initialized component instance
	 */
	public Command getStartCommand() {
		if (startCommand == null) {
			startCommand = new Command(MessageBundle.getString(Resources.GROUP, "cmd-start"),
					MessageBundle.getString(Resources.GROUP, "cmd-start"), Command.OK, 1);
		}
		return startCommand;
	}

	/**
	 * Returns an initiliazed instance of stopCommand component.
	 * @return the initialized component instance
	 */
	public Command getStopCommand() {
		if (stopCommand == null) {
			stopCommand = new Command(MessageBundle.getString(Resources.GROUP, "cmd-stop"),
					Command.STOP, 2);
		}
		return stopCommand;
	}

	/**
	 * Returns an initiliazed instance of stringItemTime component.
	 * @return the initialized component instance
	 */
	public StringItem getStringItemTime() {
		if (stringItemTime == null) {
			stringItemTime = new StringItem(
					MessageBundle.getString(Resources.GROUP, "man-time"), "");
		}
		return stringItemTime;
	}

	/**
	 * Returns an initiliazed instance of textFieldParticipants component.
	 * @return the initialized component instance
	 */
	public TextField getTextFieldParticipants() {
		if (textFieldParticipants == null) {
			// NUMERIC keeps the text to digits, but it may still be empty, which actionStart
			// rejects.
			textFieldParticipants = new TextField(
					MessageBundle.getString(Resources.GROUP, "man-participants"),
					"1", 32, TextField.NUMERIC);
			textFieldParticipants.setLayout(ImageItem.LAYOUT_DEFAULT);
		}
		return textFieldParticipants;
	}

	/**
	 * Returns an initiliazed instance of pauseCommand component.
	 * @return the initialized component instance
	 */
	public Command getPauseCommand() {
		if (pauseCommand == null) {
			pauseCommand = new Command(MessageBundle.getString(Resources.GROUP, "cmd-pause"),
					MessageBundle.getString(Resources.GROUP, "cmd-pause"), Command.STOP,
					3);
		}
		return pauseCommand;
	}

	/**
	 * Returns an initiliazed instance of continueCommand component.
	 * @return the initialized component instance
	 */
	public Command getContinueCommand() {
		if (continueCommand == null) {
			continueCommand = new Command(MessageBundle.getString(Resources.GROUP, "cmd-continue"),
					Command.OK, 1);
		}
		return continueCommand;
	}

	/**
	 * Returns an initiliazed instance of smallFont component.
	 * @return the initialized component instance
	 */
	public Font getSmallFont() {
		if (smallFont == null) {
			smallFont = Font.getDefaultFont();
		}
		return smallFont;
	}

	/**
	 * Returns an initiliazed instance of imageItem component.
	 * @return the initialized component instance
	 */
	public ImageItem getImageItem() {
		if (imageItem == null) {
			imageItem = new ImageItem(MessageBundle.getString(Resources.GROUP, "app-banner"),
					getImage(), ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_VCENTER | ImageItem.LAYOUT_2, "<Missing Image>",
					ImageItem.PLAIN);
		}
		return imageItem;
	}

	/**
	 * Returns an initiliazed instance of stringItemUrl component.
	 * @return the initialized component instance
	 */
	public StringItem getStringItemUrl() {
		if (stringItemUrl == null) {
			stringItemUrl = new StringItem("", MessageBundle.getString(Resources.GROUP, "app-url"));
			stringItemUrl.setLayout(ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_VCENTER | ImageItem.LAYOUT_2);
			stringItemUrl.setFont(getSmallFont());
		}
		return stringItemUrl;
	}

	/**
	 * Returns an initiliazed instance of spacer1 component.
	 * @return the initialized component instance
	 */
	public Spacer getSpacer1() {
		if (spacer1 == null) {
			spacer1 = new Spacer(16, 10);
		}
		return spacer1;
	}

	/**
	 * Returns an initiliazed instance of image component.
	 * @return the initialized component instance
	 */
	public Image getImage() {
		if (image == null) {
			try {
				// If loading fails, image stays null and the ImageItem is built without a picture.
				// Only IOException is caught here.
				image = Image.createImage("/selveren-80x26.png");
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	/**
	 * Returns a display instance.
	 * @return the display instance.
	 */
	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Exits MIDlet.
	 */
	public void exitMIDlet() {
		// destroyApp(true) stops the ticker before the platform is told the MIDlet is gone.
		switchDisplayable(null, null);
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Called when MIDlet is started.
	 * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
	 */
	public void startApp() {
		// The paused flag also stops the ticker from refreshing the display until startApp runs
		// again.
		if (paused) {
			resumeMIDlet();
		} else {
			startMIDlet();
		}
		paused = false;
	}

	/**
	 * Called when MIDlet is paused.
	 */
	public void pauseApp() {
		paused = true;
	}

	/**
	 * Called to signal the MIDlet to terminate.
	 * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
	 */
	public void destroyApp(boolean unconditional) {
		// The ticker loop ends after its current one-second sleep at the latest.
		ticker.stop();
	}

// The participants field may only be edited while the timer is not running.
private void applyConstraints(boolean editable) {
	// UNEDITABLE is a flag bit added on top of NUMERIC, so the field keeps its numeric input mode.
	int constraints = TextField.NUMERIC;
	if (!editable)
		constraints += TextField.UNEDITABLE;
	getTextFieldParticipants().setConstraints(constraints);
}
public void actionStart() {
	// Resetting only from stopped lets pause and continue accumulate into the same totals.
	if (stopwatch.getState() == Stopwatch.STATE_STOPPED)
		stopwatch.reset();
	Alert alt = new Alert(
			MessageBundle.getString(Resources.GROUP, "alt-participants-title"),
			MessageBundle.getString(Resources.GROUP, "alt-participants-text"),
			null, AlertType.ERROR);
	String participantstext = getTextFieldParticipants().getString();

	int participants;
	try {
		// Empty, non-numeric, zero and negative counts all show the same alert and leave the state
		// and commands unchanged.
		participants = Integer.parseInt(participantstext);
		if (participants <= 0) {
			getDisplay().setCurrent(alt, getMainForm());
			return;
		}
	} catch (NumberFormatException e) {
		getDisplay().setCurrent(alt, getMainForm());
		return;
	}
	// The field is locked only after validation succeeds, so a rejected start leaves it editable.
	applyConstraints(false);
	// setParticipants ticks first. Time before this point is charged to the old count, and while
	// not running it adds nothing.
	stopwatch.setParticipants(participants);
	stopwatch.setState(Stopwatch.STATE_RUNNING);
	updateDisplay();
	getMainForm().removeCommand(getStartCommand());
	getMainForm().removeCommand(getContinueCommand());
	getMainForm().addCommand(getStopCommand());
	getMainForm().addCommand(getPauseCommand());

}

private void showException(Throwable tr) {
	// FOREVER keeps the alert until the user dismisses it, then the main form returns.
	Alert alt = new Alert("Exception", "Class '" + tr.getClass().getName() + "', Message: " + tr.getMessage(), null, AlertType.ERROR);
	alt.setTimeout(Alert.FOREVER);
	getDisplay().setCurrent(alt, getMainForm());
	tr.printStackTrace();
}

private boolean saveCost() {
	// A comma is accepted as the decimal separator.
	String costText = getTextFieldCost().getString().replace(',', '.');
	Alert alt = new Alert(
			MessageBundle.getString(Resources.GROUP, "alt-cost-title"),
			MessageBundle.getString(Resources.GROUP, "alt-cost-text"),
			null, AlertType.ERROR);
	double cost;
	try {
		cost = Double.parseDouble(costText);
	} catch (NumberFormatException e) {
		getDisplay().setCurrent(alt, getConfigurationForm());
		return false;
	}

	// Zero is allowed; only negative costs are rejected.
	if (cost < 0) {
		getDisplay().setCurrent(alt, getConfigurationForm());
		return false;
	}
	// Both values are kept in memory even if saving below fails. In that case the exception is
	// shown before the main form, and false is returned so that the caller does not replace it.
	settings.setCostPerHour(cost);
	
	settings.setCurrencyIndex(getChoiceGroupCurrency().getSelectedIndex());
	try {
		settings.save();
	} catch (RecordStoreException e1) {
		showException(e1);
		e1.printStackTrace();
		return false;
	} catch (IOException e1) {
		showException(e1);
		e1.printStackTrace();
		return false;
	}
	return true;
	
}

void updateDisplay() {
	try { 
		String state;
		switch(stopwatch.getState()) {
		case Stopwatch.STATE_STOPPED:
			state = MessageBundle.getString(Resources.GROUP, "sta-stopped");
			break;
		case Stopwatch.STATE_PAUSED:
			state = MessageBundle.getString(Resources.GROUP, "sta-paused");
			break;
		case Stopwatch.STATE_RUNNING:
			state = MessageBundle.getString(Resources.GROUP, "sta-running");
			break;
		default:
			throw new IllegalStateException("State unknown");
		}
		getStringItemState().setText(state);
	
		// Example: 3,723,000 ms gives hours 1, mins 2 and secs 3, shown as "1:02:03". Hours are
		// not wrapped at 24.
		long time = stopwatch.getElapsedMillis();
		long secs = (time / 1000) % 60;
		long mins = (time / 60000) % 60;
		long hours = (time / 3600000);
		String timetext = padNumber(hours, 1) + ":" + padNumber(mins, 2) + ":" + padNumber(secs, 2);
		getStringItemTime().setText(timetext);
		// hourly cost per participant applied to whole participant-seconds
		double totalcost = settings.getCostPerHour() / 3600 
				* ((int) (stopwatch.getWeightedMillis() / 1000.0));
		String costtext = formatMoney(totalcost);
		String currency = settings.getCurrencySymbol();
		// Index 0 maps to an empty symbol, so no currency suffix is shown.
		if (!currency.equals(""))
			costtext = costtext + currency;
		getStringItemCost().setText(costtext);
	} catch (Throwable tr) {
		showException(tr);
		return;
	}
	
}

/**
 * Truncates to whole cents. Example: 12.345 becomes 1234.5, intValue gives 1234, and the result is
 * "12" + separator + "34". The result is correct only while x × 100 fits in an int.
 */
private static String formatMoney(double x) {
	// A millionth of a cent is added, so that a binary rounding error such as 0.29 × 100 =
	// 28.999999999999996 does not lose a cent.
	x = x * 100 + 0.000001;
	Double d = new Double(x);
	int units = d.intValue() / 100;
	int cents = d.intValue() % 100;
	return padNumber(units, 1) 
			+ MessageBundle.getString(Resources.GROUP, "dec-point") 
			+ padNumber(cents, 2);
	
}

/**
 * Left-pads with zeros to at least the given width and never truncates. Example: 5 with width 2
 * gives "05"; 123 with width 2 stays "123".
 */
private static String padNumber(long x, int digits) {
	String s = Long.toString(x);
	while (s.length() < digits) 
		s = '0' + s;

	return s;
	}

}
