/*
 * Adds up running time and participant-weighted time. Each getter and setter except getState first
 * calls tick, which credits the time since the last tick only while the state is running. A change
 * of state or participant count therefore takes effect from the moment of the call.
 */
package com.selveren.meetingtimer;

public class Stopwatch {
	public static final int STATE_RUNNING = 2;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_STOPPED = 0;
	private int state;
	private long elapsedMillis;
	private long weightedMillis;
	private int participants;
	private long lastTick = 0;
	
	public Stopwatch() {
		state = STATE_STOPPED;
		lastTick = System.currentTimeMillis();
		weightedMillis = 0;
		elapsedMillis = 0;
	}
	
	public void reset() {
		weightedMillis = 0;
		elapsedMillis = 0;
	}
	
	private void tick() {
		// Calculate milliseconds elapsed since last tick
		long now = System.currentTimeMillis();
		long elapsed = now - lastTick;
		
		if (state == STATE_RUNNING) {
			elapsedMillis += elapsed;
			// For example, 3 participants over 2000 ms add 6000 weighted ms.
			weightedMillis += elapsed * participants;
		}
		
		lastTick = now;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		tick();
		this.state = state;
	}
	
	public long getElapsedMillis() {
		tick();
		return elapsedMillis;
	}
	
	public long getWeightedMillis() {
		tick();
		return weightedMillis;
	}

	public void setParticipants(int participants) {
		tick();
		this.participants = participants;
	}
}
