/*
 * Keeps the chosen currency index and the hourly cost, and stores them as one record in the record
 * store "metti": an int followed by a double. load reads the first enumerated record when one
 * exists, and save adds a record to an empty store or else overwrites that first record. Every
 * setter call sets the changed flag, including the two calls load makes after reading a record, so
 * isChanged is true once settings have been saved before or edited.
 */
package com.selveren.meetingtimer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Settings {

	private int currencyIndex;
	private double costPerHour;
	private boolean changed = false;
	/**
	 * Each position matches a currencyIndex value, so that index must stay between 0 and 4; index
	 * 0 gives an empty symbol.
	 */
	private static final String[] CURRENCY_SYMBOLS = { "", "$", "€", "£", "¥" };

	/**
	 * Get the class that encapsulates all configuration data
	 */
	Settings() {
	}

	public final int getCurrencyIndex() {
		return currencyIndex;
	}

	public final void setCurrencyIndex(int currencyIndex) {
		this.currencyIndex = currencyIndex;
		changed = true;
	}

	public final String getCurrencySymbol() {
		return CURRENCY_SYMBOLS[currencyIndex];
	}

	public final double getCostPerHour() {
		return costPerHour;
	}

	public final void setCostPerHour(double costPerHour) {
		this.costPerHour = costPerHour;
		changed = true;
	}

	public final boolean isChanged() {
		return changed;
	}

	/**
	 * Loads the settings record into memory
	 */
	public static Settings load() throws RecordStoreException, IOException {
		RecordStore rs = RecordStore.openRecordStore("metti", true);
		Settings s = new Settings();
		try {
			if (rs.getNumRecords() == 0) {
				// Settings DNE yet.
			} else {
				RecordEnumeration re = rs.enumerateRecords(null, null, true);
				byte[] raw = re.nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(raw);
				DataInputStream dais = new DataInputStream(bais);
				s.setCurrencyIndex(dais.readInt());
				s.setCostPerHour(dais.readDouble());
			}
		} finally {
			// Closing in finally keeps each open matched by a close, even when reading the record
			// throws.
			rs.closeRecordStore();
		}
		return s;
	}

	/**
	 * Store this Settings object in the record store.
	 */
	public final void save() throws RecordStoreException, IOException {
		RecordStore rs = RecordStore.openRecordStore("metti", true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(baos);
		daos.writeInt(currencyIndex);
		daos.writeDouble(costPerHour);
		// Closing flushes the data stream, so toByteArray returns all 12 bytes: 4 for the int and
		// 8 for the double.
		daos.close();
		byte[] raw = baos.toByteArray();
		try {
			if (rs.getNumRecords() == 0) {
				rs.addRecord(raw, 0, raw.length);
			} else {
				RecordEnumeration re = rs.enumerateRecords(null, null, true);
				int id = re.nextRecordId();
				rs.setRecord(id, raw, 0, raw.length);
			}
		} finally {
			rs.closeRecordStore();
		}
	}
}
