/*
 * Robolectric tests that drive the places and events screens of a logged-in app through their
 * controllers and views. Each test then checks the result by polling with AppHost.waitFor for
 * screen text, alerts, started intents or records kept by the host's server. The fields app and
 * host and the helpers shows, screen and applyFilter are not declared here, so they come from
 * LoggedInJobsTest. Most tests first open a list through onMenuSelected and assert the
 * internal_state value that menu entry leads to; detail, share, comment and filter steps then act
 * on that list.
 */
package com.alvinex.app.controller;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvinex.app.AppHost;
import com.alvinex.app.LoggedInJobsTest;
import com.alvinex.app.model.Events;
import com.alvinex.app.model.Places;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.AlvinexMapActivity;
import com.alvinex.app.plazaid.R;

@RunWith(RobolectricTestRunner.class)
public class PlacesEventsJobsTest extends LoggedInJobsTest {
	/**
	 * Walks the view tree depth-first and collects every ImageView that has a click listener. A
	 * parent is visited before its children, and children in index order, so the last element is
	 * the last clickable image in layout order. Returns an empty list when none is found.
	 */
	private java.util.LinkedList<ImageView> clickableImages(View root) {
		java.util.LinkedList<ImageView> found = new java.util.LinkedList<ImageView>();
		if (root instanceof ImageView && root.hasOnClickListeners()) found.add((ImageView) root);
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
				found.addAll(clickableImages(((android.view.ViewGroup) root).getChildAt(i)));
		return found;
	}

	/**
	 * Shared setup that opens the places list and waits until both seeded places are on screen, so
	 * later steps can index into getListPlaces.
	 */
	private void openPlaces() {
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_places));
		assertEquals(8, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("Plaza Atrium") && shows("East Lobby")));
	}

	@Test
	public void placesListPagesMeasuresDistanceAndReloadsWhenEmpty() {
		// The page size is a static field, so it is saved here and restored in the finally block;
		// otherwise the value 1 would leak into later tests in the same JVM.
		int interval = Alvinex.nbObjectListInterval;
		Alvinex.nbObjectListInterval = 1;
		try {
			app.onMenuSelected(app.getString(R.string.label_dashboard_menu_places));
			assertEquals(8, app.internal_state);
			// With a page size of 1 only the first place shows, with its distance label and the
			// row that loads more places; the second place must still be absent.
			assertTrue(AppHost.waitFor(() -> shows("East Lobby") && shows("1 km") && shows("tampilkan lebih banyak lokasi")));
			assertFalse(shows("Plaza Atrium"));
			AppHost.clickText(screen(), "tampilkan lebih banyak lokasi");
			assertTrue(AppHost.waitFor(() -> shows("East Lobby") && shows("Plaza Atrium")));
		} finally {
			Alvinex.nbObjectListInterval = interval;
		}
		// After paging, the second place loaded sits at index 1; it is kept for the favourite
		// calls below.
		Places atrium = (Places) app.placesController.getListPlaces().get(1);
		// Mode 2 lists nothing at this point, so the empty-list row with its Reload text replaces
		// the list.
		app.placesController.showListPlaces(null, 2, -1, -1, false, false, -1);
		assertTrue(AppHost.waitFor(() -> shows("Reload") && !shows("Plaza Atrium")));
		app.placesController.favoritesAddOrRemove(true, atrium, null);
		assertTrue(AppHost.waitFor(() -> AppHost.alertSaid("added to your favorite list")));
		// Clicking the empty-list row reloads. The place was just added to favourites, so it now
		// appears.
		AppHost.findText(screen(), "There is no related places retrieved from server ! Reload ?").performClick();
		assertTrue(AppHost.waitFor(() -> shows("Plaza Atrium")));
		// Removing the favourite is expected to take the place off screen with no second reload
		// click.
		app.placesController.favoritesAddOrRemove(false, atrium, null);
		assertTrue(AppHost.waitFor(() -> !shows("Plaza Atrium")));
	}

	@Test
	public void placeDetailShowsAmenitiesAndOpensPictureAndMap() {
		openPlaces();
		AppHost.clickText(screen(), "Plaza Atrium");
		assertEquals(10, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("Wifi")));
		// The last clickable image in the detail layout is the one that starts the map activity;
		// the map is told which state it was opened from through EXTRA_MAP_STATE.
		clickableImages(app.getCurrentMainForm().getLinearView()).getLast().performClick();
		Intent map = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(AlvinexMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(10, map.getIntExtra("EXTRA_MAP_STATE", -1));
		// getInstances hands back the adapter bound to the current places list, so its totalImage
		// counter can be watched across two detail screens.
		com.alvinex.app.view.adapter.PlacesAdapter adapter = com.alvinex.app.view.adapter.PlacesAdapter.getInstances(app.placesController.getListPlaces(), app);
		assertTrue(AppHost.waitFor(() -> adapter.totalImage == 1));
		app.placesController.showPlacesDetail(0, false);
		assertTrue(AppHost.waitFor(() -> shows("East Lobby") && ((android.view.ViewGroup) app.getCurrentMainForm().getLinearView().findViewById(R.id.imagecontainer)).getChildCount() == 1));
		// Opening a second detail must reset the image count to that place's own pictures rather
		// than add to the first place's count.
		assertEquals("the second detail counts its own image only", 1, adapter.totalImage);
	}

	@Test
	public void relatedPlacesOfAnItemOpenTheirDetail() {
		// Related places come from an item read from the local database with id 1, and opening one
		// of them must reach the same detail screen as the list does.
		app.placesController.showRelatedPlaces(app.alvinexDB.getItemsForDetail(1), 1, null, false, false);
		assertTrue(AppHost.waitFor(() -> shows("Plaza Atrium")));
		AppHost.clickText(screen(), "Plaza Atrium");
		assertTrue(AppHost.waitFor(() -> shows("Wifi")));
	}

	@Test
	public void placeLikeFavouriteAndCheckIn() {
		openPlaces();
		Places atrium = (Places) app.placesController.getListPlaces().get(0);
		assertEquals("Central Jakarta", atrium.getArea());
		app.placesController.favoritesAddOrRemove(true, atrium, null);
		// The three calls are fired back to back, and the wait below needs all three alerts to
		// have been seen before it passes.
		app.placesController.likeOrUnlike(true, atrium, null, null);
		app.placesController.checkIn(atrium);
		assertTrue(AppHost.waitFor(() -> AppHost.alertSaid("check") && AppHost.alertSaid("added to your favorite list")
				&& AppHost.alertSaid("You had been liked this place!")));
		// Reloading in mode 2 after adding one favourite must yield exactly one entry.
		app.placesController.showListPlaces(null, 2, -1, -1, false, false, -1);
		assertTrue(AppHost.waitFor(() -> app.placesController.getListPlaces() != null && app.placesController.getListPlaces().size() == 1));
	}

	@Test
	public void placeShareByEmail() throws Exception {
		openPlaces();
		// showPlacesShareScreen reads the selected index, so it is set first; the address field is
		// then reached through infopool, where the share screen registers it.
		app.placesController.currentSelectedPlaces = 0;
		app.placesController.showPlacesShareScreen(1);
		((EditText) app.infopool.get("shareEmailAddrTxtInput")).setText("friend@example.com");
		// The share layout is expected to hold one CustomButton, and clicking it sends the mail.
		AppHost.find(app.findViewById(R.id.gilkorscreenlayout), com.alvinex.android.customui.CustomButton.class).performClick();
		assertTrue(AppHost.waitFor(() -> host.server.outbox.size() == 1));

		// Fake OAuth values let the share reach the network call; with Twitter unreachable, only
		// the failure alert may appear.
		app.twitterConnect.setOauthToken("t");
		app.twitterConnect.setOauthTokenSecret("s");
		app.twitterConnect.setOauthUserId("7");
		app.twitterConnect.setOauthScreenName("ann");
		app.placesController.sharePlacesToSocialMedia((Places) app.placesController.getListPlaces().get(0), 1, "Come");
		assertTrue("Twitter can't be reached here", AppHost.waitFor(() -> AppHost.alertSaid("could not be shared to your Twitter Timeline")));
		assertFalse(AppHost.alertSaid("had been shared"));
	}

	@Test
	public void eventsListDetailAndRelatedEvents() {
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_events));
		assertEquals(11, app.internal_state);
		assertTrue(AppHost.waitFor(() -> app.eventsController.getListEvents() != null && shows("Year End Sale")));
		// Requesting more events with the last flag set rebuilds the gallery, so the first event's
		// name must show exactly once and not be duplicated.
		app.eventsController.showListEvents(null, 0, -1, -1, false, true, -1);
		String first = ((Events) app.eventsController.getListEvents().get(0)).getName();
		assertTrue("more events rebuild the one gallery", AppHost.waitFor(() -> !shows("Loading, please wait ...")
				&& AppHost.texts(app.getCurrentMainForm().getLinearView()).stream().filter(first::equals).count() == 1));
		app.eventsController.showEventsDetail(0, false);
		assertEquals(13, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("Discounts all over the mall.")));
		// Related events of database item 1 must load without any location prompt; the final
		// assert checks that no GPS or nearest-place alert was raised.
		app.eventsController.showRelatedEvents(app.alvinexDB.getItemsForDetail(1), 2, null, false, false);
		assertTrue(AppHost.waitFor(() -> shows("Jazz Night")));
		assertFalse(AppHost.alertSaid("GPS") || AppHost.alertSaid("closest to you"));
	}

	@Test
	public void eventLikeFavouriteCheckInAndShare() throws Exception {
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_events));
		assertTrue(AppHost.waitFor(() -> app.eventsController.getListEvents() != null && !app.eventsController.getListEvents().isEmpty()));
		Events jazz = (Events) app.eventsController.getListEvents().get(0);
		// Same three actions as for places, but the like alert text for events differs.
		app.eventsController.favoritesAddOrRemove(true, jazz, null);
		app.eventsController.likeOrUnlike(true, jazz, null, null);
		app.eventsController.checkIn(jazz);
		assertTrue(AppHost.waitFor(() -> AppHost.alertSaid("check") && AppHost.alertSaid("added to your favorite list")
				&& AppHost.alertSaid("You like this event!")));
		// An email share goes straight through the controller, and one mail must reach the outbox.
		app.eventsController.shareEventsViaEmail("friend@example.com", "User", jazz, "Come along");
		assertTrue(AppHost.waitFor(() -> host.server.outbox.size() == 1));
	}

	@Test
	public void eventPictureOpensItsGalleryAndEventsTakeComments() {
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_events));
		assertTrue(AppHost.waitFor(() -> app.eventsController.getListEvents() != null && app.eventsController.getListEvents().size() == 2));
		app.eventsController.showEventsDetail(1, false);
		// The comment field exists only once the detail has finished building, so both conditions
		// are awaited together.
		assertTrue(AppHost.waitFor(() -> shows("Live jazz every Saturday.") && app.findViewById(R.id.commenttext) != null));
		// The picture is clicked only after the related images have loaded, so the big-photo
		// viewer has something to show.
		assertTrue(AppHost.waitFor(() -> ((Events) app.eventsController.getListEvents().get(1)).getRelatedImages() != null));
		app.findViewById(R.id.eventpic).performClick();
		assertTrue(app.isViewingBigPhoto);
		// Back closes the photo viewer and returns to the detail, where the comment field and send
		// button live.
		app.onBackPressed();
		((EditText) app.findViewById(R.id.commenttext)).setText("See you there");
		app.findViewById(R.id.sendcommentbutton).performClick();
		assertTrue(AppHost.waitFor(() -> shows("See you there")));
	}

	@Test
	public void filterDialogsNarrowPlacesAndEvents() {
		openPlaces();
		// applyFilter picks the given type and category in the open dialog and returns the type
		// choices it offered; the controller must keep the chosen ids and reload a narrowed list.
		new com.alvinex.app.view.PlacesScreen(app.placesController).showAdvanceFilterDialog();
		assertEquals(java.util.Arrays.asList("-- All Types --", "Lobby", "Mall"), applyFilter("Lobby", "Meeting"));
		assertEquals(2, app.placesController.currentType);
		assertEquals(6, app.placesController.currentCategory);
		assertTrue(AppHost.waitFor(() -> app.placesController.getListPlaces() != null && app.placesController.getListPlaces().size() == 1 && shows("East Lobby")));
	}

	@Test
	public void placeHeaderCommentButtonPostsACommentWithAPhoto() {
		openPlaces();
		AppHost.clickText(screen(), "Plaza Atrium");
		assertTrue(AppHost.waitFor(() -> shows("Wifi")));
		android.view.ViewGroup actions = (android.view.ViewGroup) app.findViewById(R.id.headeraction);
		// Every CustomButton in the header action bar is clicked, since the one that opens the
		// comment form is not singled out by id.
		for (int i = 0; i < actions.getChildCount(); i++)
			if (actions.getChildAt(i) instanceof com.alvinex.android.customui.CustomButton) actions.getChildAt(i).performClick();
		assertTrue(AppHost.waitFor(() -> app.findViewById(R.id.commenttext) != null));
		((EditText) app.findViewById(R.id.commenttext)).setText("Nice atrium");
		app.findViewById(R.id.addcommentpicturebutton).performClick();
		// Choosing the camera starts an activity for result, and the result is answered with a
		// small bitmap in the "data" extra, as a camera thumbnail would be.
		app.takepicturedialog.findViewById(R.id.filebrowsercamera).performClick();
		Intent camera = Shadows.shadowOf(app).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(app).receiveResult(camera, android.app.Activity.RESULT_OK,
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888)));
		app.findViewById(R.id.sendcommentbutton).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.alertSaid("Your comment has been posted.")));
		// A posted comment with a picture must have uploaded a file under the comments path.
		assertTrue(host.server.uploads.keySet().stream().anyMatch(path -> path.startsWith("/comments/")));
	}

	@Test
	public void eventsCommentScreenAndFilterDialog() {
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_events));
		assertTrue(AppHost.waitFor(() -> app.eventsController.getListEvents() != null && app.eventsController.getListEvents().size() == 2));
		// showCommentScreen targets the selected event, so the index is set before it is called.
		app.eventsController.currentSelectedEvents = 1;
		app.eventsController.showCommentScreen();
		((EditText) app.findViewById(R.id.commenttext)).setText("Great band");
		app.findViewById(R.id.sendcommentbutton).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.alertSaid("Your comment has been posted.")));
		// Back leaves the comment screen so that the filter dialog opens over the events list.
		app.onBackPressed();
		new com.alvinex.app.view.EventsScreen(app.eventsController).showAdvanceFilterDialog();
		assertEquals(java.util.Arrays.asList("-- All Types --", "Event", "Promotion"), applyFilter("Promotion", "Sale"));
		assertEquals(8, app.eventsController.currentCategory);
		assertTrue(AppHost.waitFor(() -> app.eventsController.getListEvents() != null && app.eventsController.getListEvents().size() == 1
				&& shows("Year End Sale")));
	}
}
