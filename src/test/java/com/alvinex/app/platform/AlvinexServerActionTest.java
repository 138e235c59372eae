/*
 * Plain JUnit tests of the step order in AlvinexServerAction. An anonymous subclass records each
 * step into a shared list and counts down a latch once its UI step runs. The tests check success,
 * failure, cancellation and the synchronous rawProcess.
 */
package com.alvinex.app.platform;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.alvinex.android.util.ServerConnection;

public class AlvinexServerActionTest {

	/**
	 * Steps in the order they ran; the latch opens once a UI step has been recorded.
	 */
	private final List<String> steps = new ArrayList<String>();
	private final CountDownLatch done = new CountDownLatch(1);

	/**
	 * fail makes prepare throw before it records anything. gate, when given, holds prepare for up
	 * to 5 seconds so a test can cancel while the action is still running.
	 */
	private AlvinexServerAction action(final boolean fail, final CountDownLatch gate) {
		return new AlvinexServerAction() {
			@Override
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				if (gate != null) gate.await(5, TimeUnit.SECONDS);
				if (fail) throw new Exception("no signal");
				// The reply is put in GA_serverResponse; the success test shows that this array is
				// what processDataBody receives.
				GA_serverResponse = new String[] { "{\"status\":\"20\"}" };
				steps.add("prepare");
			}

			@Override
			protected void processDataBody(String[] response) {
				steps.add("process " + response[0]);
			}

			@Override
			protected void updateUIBody(int mode) {
				steps.add("ui " + mode);
				done.countDown();
			}
		};
	}

	@Test
	public void successRunsTheStepsInOrderThenModeOne() throws Exception {
		action(false, null).process(null, false);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("[prepare, process {\"status\":\"20\"}, ui 1]", steps.toString());
	}

	@Test
	public void failureSkipsProcessingAndGivesModeZero() throws Exception {
		action(true, null).process(null, false);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("[ui 0]", steps.toString());
	}

	@Test
	public void cancelSuppressesTheUiStep() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		AlvinexServerAction action = action(false, gate);
		action.process(null, false);
		// Cancelling while prepare is held by the gate must stop the UI step, so the latch must
		// stay closed after a 1-second wait.
		action.cancelCurrentAction();
		gate.countDown();
		assertFalse(done.await(1, TimeUnit.SECONDS));
		assertFalse(steps.contains("ui 1"));
	}

	@Test
	public void rawProcessGivesAnEmptyReplyOnFailure() {
		// rawProcess runs the steps synchronously and returns a one-element array holding "" when
		// prepare fails.
		assertArrayEquals(new String[] { "" }, action(true, null).rawProcess());
		assertEquals("{\"status\":\"20\"}", action(false, null).rawProcess()[0]);
	}
}
