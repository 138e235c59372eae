package com.alvinex.app.controller;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvinex.app.AppHost;
import com.alvinex.app.model.Items;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

@RunWith(RobolectricTestRunner.class)
public class ItemsJobsTest {
	private AppHost host;
	private Alvinex app;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		app = host.start();
		app.usersController.loginUser(0, "", "ann@example.com", "secret1", null);
		assertTrue(AppHost.waitFor(() -> app.internal_state == 36 && app.alvinexDB.getItemsForDetail(1) != null));
	}

	@After
	public void stop() {
		host.stop();
	}

	private View screen() {
		return app.getWindow().getDecorView();
	}

	/** The guide's banner of main category n (1 to 4); the banners are pictures with no text. */
	private void openBanner(int n) {
		java.util.List<View> banners = new java.util.ArrayList<View>();
		ViewGroup guide = app.getCurrentMainForm().getLinearView();
		for (int i = 0; i < guide.getChildCount(); i++)
			if (guide.getChildAt(i) instanceof com.alvinex.android.customui.CustomButton) banners.add(guide.getChildAt(i));
		banners.get(n - 1).performClick();
	}

	private boolean shows(String text) {
		return AppHost.findText(screen(), text) != null;
	}

	@Test
	public void guideBannerOpensTheRestaurantsOfItsMainCategory() {
		openBanner(1);
		assertTrue(AppHost.waitFor(() -> shows("Kopi Corner")));
		assertFalse(shows("Sate House"));
	}

	@Test
	public void familyAffairSpinnerHidesOtherCategories() {
		openBanner(2);
		assertTrue(AppHost.waitFor(() -> shows("Sate House") && shows("Java Grill")));
		Spinner sort = AppHost.find(screen(), Spinner.class);
		sort.setSelection(2);
		AppHost.idle();
		assertFalse(shows("Java Grill"));
		assertTrue(shows("Sate House"));
	}

	@Test
	public void itemDetailShowsDescriptionMenuAndFiresIntents() {
		openBanner(1);
		assertTrue(AppHost.waitFor(() -> shows("Kopi Corner")));
		AppHost.clickText(screen(), "Kopi Corner");
		assertEquals(7, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("Kopi Tubruk") && shows("Jazz Night")));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(screen()).contains("Kopi Corner serves the mall since 2010.")));
		app.findViewById(R.id.emailbutton).performClick();
		Intent mail = Shadows.shadowOf(app).getNextStartedActivity();
		assertNotNull(mail);
		app.findViewById(R.id.messagebutton).performClick();
		assertNotNull(app.findViewById(R.id.commenttext));
	}

	@Test
	public void directoryListsItemsFromJtoo() {
		app.itemsController.showListDirectory(null, 0, -1, -1, false, -1);
		assertEquals(39, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("Java Grill") && shows("Kopi Corner")));
	}
}
