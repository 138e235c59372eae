package com.alvinex.app;

import org.junit.After;
import org.junit.Before;

import android.view.View;
import android.widget.Spinner;

import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

/** Jobs that start from the item guide, with Ann logged in against a fresh server stand-in and a known position. */
public abstract class LoggedInJobsTest {
	protected AppHost host;
	protected Alvinex app;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		app = host.start();
		AppHost.login(app);
		app.latitude = -6.1935;
		app.longitude = 106.8220;
	}

	@After
	public void stop() {
		host.stop();
	}

	protected View screen() {
		return app.getWindow().getDecorView();
	}

	/**
	 * In the open filter dialog (13), picks the type by name once the types arrived, then (unless null) the category among
	 * those the type leaves, then applies; returns the types offered.
	 */
	protected java.util.List<Object> applyFilter(String type, String category) {
		if (!AppHost.waitFor(() -> app.customDialog != null && app.customDialog.isShowing()
				&& ((Spinner) app.dialog_layout.findViewById(R.id.areafilteroption)).getCount() > 1))
			throw new AssertionError("the filter dialog did not get its types");
		Spinner types = (Spinner) app.dialog_layout.findViewById(R.id.areafilteroption);
		java.util.List<Object> offered = new java.util.ArrayList<Object>();
		for (int i = 0; i < types.getCount(); i++) {
			offered.add(types.getItemAtPosition(i));
			if (types.getItemAtPosition(i).equals(type)) types.setSelection(i);
		}
		AppHost.idle();
		Spinner categories = (Spinner) app.dialog_layout.findViewById(R.id.mallfilteroption);
		for (int i = 0; category != null && i < categories.getCount(); i++)
			if (categories.getItemAtPosition(i).equals(category)) categories.setSelection(i);
		app.dialog_layout.findViewById(R.id.watchlistaction).performClick();
		return offered;
	}

	/** The guide's banner of main category n (1 to 4); the banners are pictures with no text. */
	protected void openBanner(int n) {
		java.util.List<View> banners = new java.util.ArrayList<View>();
		android.view.ViewGroup guide = app.getCurrentMainForm().getLinearView();
		for (int i = 0; i < guide.getChildCount(); i++)
			if (guide.getChildAt(i) instanceof com.alvinex.android.customui.CustomButton) banners.add(guide.getChildAt(i));
		banners.get(n - 1).performClick();
	}

	protected boolean shows(String text) {
		return AppHost.texts(screen()).toString().contains(text);
	}
}
