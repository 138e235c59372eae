/*
 * Subclasses fill GA_serverResponse in prepareDataBody and may pass results to later steps through
 * intermediateState or GA_objectResult. process runs all three steps on a new thread, optionally
 * behind a progress dialog that cancels the action when dismissed. rawProcess runs only the fetch
 * step on the calling thread and returns the reply, or a single empty string when there is none.
 */
package com.alvinex.app.platform;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.plazaid.Alvinex;

/**
 * One request to the server: prepareDataBody fetches (on a worker thread), processDataBody parses,
 * then updateUIBody(1) reports success or updateUIBody(0) failure. A cancelled action stops its
 * connection and reports nothing. A non-empty SETTING_KEY keeps the last good reply (status "20")
 * in alvinexDB and stands in for an empty one.
 */
public abstract class AlvinexServerAction {

	protected String[] GA_serverResponse = null;
	protected Hashtable GA_objectResult = null;
	protected int intermediateState = 0;
	protected String SETTING_KEY = "";

	private final ServerConnection connection = new ServerConnection();
	/**
	 * volatile because the progress dialog's cancel sets it on the UI thread while the worker
	 * thread reads it.
	 */
	private volatile boolean cancelled = false;
	private ProgressDialog progressDialog = null;

	protected abstract void prepareDataBody(ServerConnection conn) throws Exception;

	protected void processDataBody(String[] response) throws Exception {
	}

	protected void updateUIBody(int mode) {
	}

	public void cancelCurrentAction() {
		cancelled = true;
		connection.stopControlableConnection();
	}

	public void process(final Alvinex alvinex, final boolean showProgress) {
		new Thread() {
			@Override
			public void run() {
				// runOnUi blocks until the dialog exists, so the dismiss further down cannot run
				// before it is shown.
				if (showProgress) runOnUi(alvinex, new Runnable() {
					public void run() {
						progressDialog = ProgressDialog.show(alvinex, "", "Processing ...", true, true,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										cancelCurrentAction();
									}
								});
					}
				});
				// An exception from the fetch or parse step turns into updateUIBody(0); the
				// progress dialog is dismissed in both cases.
				int mode = 1;
				try {
					prepareDataBody(connection);
					keepOrRestoreReply(alvinex);
					if (!cancelled) processDataBody(GA_serverResponse);
				} catch (Exception e) {
					mode = 0;
				}
				if (showProgress) alvinex.runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
					}
				});
				// Called on the worker thread, so subclasses post their view work themselves.
				if (!cancelled) updateUIBody(mode);
			}
		}.start();
	}

	/** Runs the step on the UI thread and waits for it. */
	private static void runOnUi(Alvinex alvinex, Runnable step) {
		final java.util.concurrent.FutureTask<Void> task = new java.util.concurrent.FutureTask<Void>(step, null);
		alvinex.runOnUiThread(task);
		try {
			task.get();
		} catch (Exception e) {
		}
	}

	public String[] rawProcess() {
		return rawProcess(null);
	}

	public String[] rawProcess(Alvinex alvinex) {
		try {
			prepareDataBody(connection);
			keepOrRestoreReply(alvinex);
		} catch (Exception e) {
			GA_serverResponse = null;
		}
		if (GA_serverResponse == null || GA_serverResponse[0] == null) return new String[] { "" };
		return GA_serverResponse;
	}

	private static boolean isGood(String reply) {
		try {
			return new JSONObject(reply).optString("status").trim().equals("20");
		} catch (JSONException e) {
			return false;
		}
	}

	private void keepOrRestoreReply(Alvinex alvinex) {
		if (alvinex == null || SETTING_KEY.equals("") || GA_serverResponse == null || GA_serverResponse.length == 0) return;
		String reply = GA_serverResponse[0];
		if (reply == null) return;
		// A non-empty reply is saved only when its status is "20"; an empty reply is replaced by
		// the saved one, if any, so a failed fetch can still show the last good data.
		if (reply != null && !reply.trim().equals("")) {
			if (isGood(reply)) alvinex.alvinexDB.setSettingItem(SETTING_KEY, reply);
		} else {
			String kept = alvinex.alvinexDB.getSettingItem(SETTING_KEY);
			if (kept != null && !kept.equals("")) GA_serverResponse[0] = kept;
		}
	}
}
