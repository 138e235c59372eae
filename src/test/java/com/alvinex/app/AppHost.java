package com.alvinex.app;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.server.StandInServer;

/** The host's part: the server stand-in on a free port, the app pointed at it, and waiting on its workers. */
public class AppHost {
	public final StandInServer server;

	public AppHost() throws Exception {
		server = new StandInServer(0);
		System.setProperty("alvinex.server", server.address());
		Alvinex.currentUser.resetAuthentication();
		Alvinex.GCM_REG_ID = null;
		Alvinex.newVersionShouldInformed = false;
		com.alvinex.android.fb.FacebookInterface.fbLoggedIn = false;
		com.android.facebook.Facebook.setSignedInProfile(null);
	}

	public Alvinex start() {
		Alvinex alvinex = Robolectric.buildActivity(Alvinex.class).setup().get();
		idle();
		return alvinex;
	}

	/** Ann logs in; waits until the item guide, which the login's directory download opens, is shown. */
	public static void login(Alvinex app) {
		app.usersController.loginUser(0, "", "ann@example.com", "secret1", null);
		waitForGuide(app);
	}

	public static void waitForGuide(Alvinex app) {
		if (!waitFor(() -> app.internal_state == 36 && app.getCurrentMainForm() != null
				&& find(app.getCurrentMainForm().getLinearView(), com.alvinex.android.customui.CustomButton.class) != null))
			throw new AssertionError("the item guide did not open");
	}

	public void stop() {
		server.stop();
		System.clearProperty("alvinex.server");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (worker threads post to it), for at most 10 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		idle();
		return condition.getAsBoolean();
	}

	/** The first visible view under root whose text is the given text. */
	public static TextView findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** Clicks the view showing the text, or its nearest clickable parent. */
	public static void clickText(View root, String text) {
		View view = findText(root, text);
		while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
		view.performClick();
		idle();
	}

	/** The alert (not a progress dialog) shown last. */
	public static AlertDialog lastAlert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) return (AlertDialog) shown.get(i);
		return null;
	}

	/** Whether any alert shown so far said something containing the text. */
	public static boolean alertSaid(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && shadowOf((AlertDialog) dialog).getMessage() != null
					&& shadowOf((AlertDialog) dialog).getMessage().toString().contains(text)) return true;
		return false;
	}

	/** The message of the alert shown last. */
	public static String dialogMessage() {
		AlertDialog alert = lastAlert();
		return alert == null || shadowOf(alert).getMessage() == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** The first visible view of the given class under root. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	/** The visible texts under a view, in order, leaving out what is typed into fields. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && !(view instanceof android.widget.EditText) && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
