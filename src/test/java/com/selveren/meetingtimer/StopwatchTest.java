/*
 * Checks that a Stopwatch counts only while running, not before it starts or while paused, and
 * that weighted time is elapsed time times participants, so 200 ms with 3 participants gives at
 * least 600.
 */
package com.selveren.meetingtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StopwatchTest {
	@Test
	public void timePassesOnlyWhileRunningWeightedByParticipants() throws Exception {
		Stopwatch sw = new Stopwatch();
		sw.setParticipants(3);
		Thread.sleep(100);
		assertEquals(0, sw.getElapsedMillis());

		sw.setState(Stopwatch.STATE_RUNNING);
		Thread.sleep(200);
		sw.setState(Stopwatch.STATE_PAUSED);
		long elapsed = sw.getElapsedMillis();
		assertTrue(elapsed >= 200);
		assertEquals(3 * elapsed, sw.getWeightedMillis());

		Thread.sleep(100);
		assertEquals(elapsed, sw.getElapsedMillis());
	}
}
