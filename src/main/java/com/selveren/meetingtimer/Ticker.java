/*
 * Loops in the background, updating the MIDlet display about once a second unless the MIDlet is
 * paused. Because the flag is volatile, stop ends the loop after its current sleep.
 */
package com.selveren.meetingtimer;

final class Ticker implements Runnable { 
	 private volatile boolean running; 
	 private final MeetingTimerMIDlet midlet; 
	 Ticker(MeetingTimerMIDlet midlet) { 
		 this.midlet = midlet; 
		 running = true; 
		} 
	 public final void stop() { 
		 running = false; 
		} 
	 public final void run() { 
		 while (running) { 
		 	try { 
		 		if (!midlet.paused) 
		 			midlet.updateDisplay(); 
		 		Thread.sleep(1000); 
		 	} catch (InterruptedException e) { 
		 		e.printStackTrace(); 
		 	} 
		 } 
	 } 
	}
