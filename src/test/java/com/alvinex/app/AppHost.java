package com.alvinex.app;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.server.StandInServer;

/** The host's part: the server stand-in on a free port, the app pointed at it, and waiting on its workers. */
public class AppHost {
	public final StandInServer server;

	public AppHost() throws Exception {
		server = new StandInServer(0);
		System.setProperty("alvinex.server", server.address());
	}

	public Alvinex start() {
		Alvinex alvinex = Robolectric.buildActivity(Alvinex.class).setup().get();
		idle();
		return alvinex;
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

	/** The visible texts under a view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
