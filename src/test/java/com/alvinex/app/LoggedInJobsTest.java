package com.alvinex.app;

import org.junit.After;
import org.junit.Before;

import android.view.View;

import com.alvinex.app.plazaid.Alvinex;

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

	protected boolean shows(String text) {
		return AppHost.texts(screen()).toString().contains(text);
	}
}
