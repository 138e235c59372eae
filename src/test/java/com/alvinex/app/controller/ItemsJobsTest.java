/*
 * Drives the item screens of a logged-in app through its controllers and views, starting from the
 * item guide that LoggedInJobsTest opens. Loads run on worker threads that post back to the main
 * looper, so their results are checked through AppHost.waitFor. Synchronous steps are checked
 * right after a click or an idle. The expected names and texts are the ones the tests expect the
 * AppHost server to return, and internal_state is compared right after each navigation call.
 */
package com.alvinex.app.controller;

import static org.junit.Assert.*;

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
import com.alvinex.app.LoggedInJobsTest;
import com.alvinex.app.model.Items;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

@RunWith(RobolectricTestRunner.class)
public class ItemsJobsTest extends LoggedInJobsTest {
	@Test
	public void guideBannerOpensTheRestaurantsOfItsMainCategory() {
		// Banner 1 is the first picture button in the guide. Only the restaurants of its own main
		// category should appear, so Sate House must stay hidden.
		openBanner(1);
		assertTrue(AppHost.waitFor(() -> shows("Kopi Corner")));
		assertFalse(shows("Sate House"));
		// The first back press returns to the guide without finishing; the second, made from the
		// guide, finishes the activity.
		app.onBackPressed();
		assertFalse(app.isFinishing());
		assertFalse(shows("Kopi Corner"));
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void familyAffairSpinnerHidesOtherCategories() {
		openBanner(2);
		assertTrue(AppHost.waitFor(() -> shows("Sate House") && shows("Java Grill")));
		Spinner sort = AppHost.find(screen(), Spinner.class);
		// Index 2 of the first visible spinner on screen is expected to keep Sate House and drop
		// Java Grill at once, with no reload to wait for.
		sort.setSelection(2);
		AppHost.idle();
		assertFalse(shows("Java Grill"));
		assertTrue(shows("Sate House"));
	}

	@Test
	public void itemDetailShowsDescriptionMenuAndFiresIntents() {
		openBanner(1);
		assertTrue(AppHost.waitFor(() -> shows("Kopi Corner")));
		// The detail's menu, events and description load afterwards, so each of them is awaited
		// separately.
		AppHost.clickText(screen(), "Kopi Corner");
		assertEquals(7, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("Kopi Tubruk") && shows("Jazz Night")));
		assertTrue(AppHost.waitFor(() -> AppHost.texts(screen()).contains("Kopi Corner serves the mall since 2010.")));
		// The share buttons are pictures, so their names must not appear among the texts.
		assertFalse("the buttons' pictures carry their words", AppHost.texts(screen()).contains("Facebook"));
		app.findViewById(R.id.emailbutton).performClick();
		// getNextStartedActivity hands out the started intents oldest first and removes each one.
		// For that reason each intent is read right after its own click.
		assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(app).getNextStartedActivity().getAction());
		app.findViewById(R.id.fbbutton).performClick();
		assertTrue(Shadows.shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
		app.findViewById(R.id.twbutton).performClick();
		assertTrue(Shadows.shadowOf(app).getNextStartedActivity().getDataString().startsWith("http://www.twitter.com/intent/tweet?url="));
		app.findViewById(R.id.callbutton).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("tel:021-555-0001", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
		app.findViewById(R.id.messagebutton).performClick();
		assertNotNull(app.findViewById(R.id.commenttext));
	}

	@Test
	public void directoryListsItemsFromJtoo() {
		// The state changes synchronously, while the list itself arrives later.
		app.itemsController.showListDirectory(null, 0, -1, -1, false, -1);
		assertEquals(39, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("Java Grill") && shows("Kopi Corner")));
		// Item 999 is expected to be unknown to the server, which makes the app show its loading
		// error on screen.
		app.itemsController.showRestaurantDetail(999, false);
		assertTrue(AppHost.waitFor(() -> shows("There is an error while loading the Restaurant ! Please reload the page.")));
	}

	@Test
	public void itemsListTabsAndTheChosenCategory() {
		// Both coordinates are set to -999 before listing. The test ends by checking that no alert
		// about sorting by distance appeared at any point.
		app.latitude = app.longitude = -999;
		app.itemsController.showListItems(null, 1, 1, -1, false, false, -1);
		assertEquals(5, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("Nasi Box") && shows("Happy Kids Meal")));
		assertFalse(shows("Kopi Corner"));
		// Every tab switch reloads the list, so each switch is awaited before the next step.
		app.findViewById(R.id.buttoncenter).performClick();
		assertTrue(AppHost.waitFor(() -> shows("Kopi Corner")));
		app.findViewById(R.id.buttonleft).performClick();
		assertTrue(AppHost.waitFor(() -> shows("Nasi Box")));
		// The second entry of the header spinner should narrow the list to Lunch Set, without Nasi
		// Box or Happy Kids Meal.
		AppHost.find(app.getCurrentMainForm().getHeaderActionBar(), Spinner.class).setSelection(1);
		assertTrue(AppHost.waitFor(() -> shows("Lunch Set") && !shows("Nasi Box")));
		assertFalse(shows("Happy Kids Meal"));
		app.findViewById(R.id.buttoncenter).performClick();
		assertTrue(AppHost.waitFor(() -> shows("Kopi Corner")));
		AppHost.clickText(screen(), "Kopi Corner");
		assertEquals(7, app.internal_state);
		// Back from the detail should return to the list at state 5, still on the tab that shows
		// Kopi Corner.
		app.onBackPressed();
		assertTrue(AppHost.waitFor(() -> app.internal_state == 5 && shows("Kopi Corner")));
		assertFalse(AppHost.alertSaid("sorted by distances"));
	}

	@Test
	public void advancedFilterAppliesTypeAndCategory() {
		app.itemsController.showListItems(null, 1, -1, -1, false, false, -1);
		// A new screen object wrapping the same controller opens the filter dialog. applyFilter
		// then picks the type named Package and leaves the category unset.
		new com.alvinex.app.view.ItemsScreen(app.itemsController).showAdvanceFilterDialog();
		applyFilter("Package", null);
		// The filter is expected to set currentType to 1 for Package and to reload the list with
		// only that type.
		assertTrue(AppHost.waitFor(() -> app.itemsController.currentType == 1 && shows("Nasi Box") && !shows("Kopi Corner")));
	}

	@Test
	public void relatedItemsOpenTheirDetail() {
		// The related list is fed from the app's local database entries for item 1, not from a
		// server call.
		app.itemsController.showRelatedItems(app.alvinexDB.getItemsForDetail(1), 1, null, false, false);
		assertTrue(AppHost.waitFor(() -> shows("Sate House")));
		AppHost.clickText(screen(), "Sate House");
		assertTrue(AppHost.waitFor(() -> AppHost.texts(screen()).contains("Sate House serves the mall since 2010.")));
	}

	@Test
	public void shareByEmailRefusesAnAddressWithoutAt() throws Exception {
		app.itemsController.showListItems(null, 1, 1, -1, false, false, -1);
		assertTrue(AppHost.waitFor(() -> shows("Nasi Box")));
		// Share screen 1 keeps its address field in infopool under this key. Screen 2 is the one
		// used for the Facebook share further down.
		app.itemsController.showItemsShareScreen(1);
		EditText address = (EditText) app.infopool.get("shareEmailAddrTxtInput");
		address.setText("friend.example.com");
		// The first custom button in the share layout is taken to be the send button.
		AppHost.find(app.findViewById(R.id.gilkorscreenlayout), com.alvinex.android.customui.CustomButton.class).performClick();
		AppHost.idle();
		// An address without an at sign is refused before any request, so the outbox stays empty.
		// A valid address must then produce exactly one mail, with that recipient in its to field.
		assertTrue(host.server.outbox.isEmpty());
		address.setText("friend@example.com");
		AppHost.find(app.findViewById(R.id.gilkorscreenlayout), com.alvinex.android.customui.CustomButton.class).performClick();
		assertTrue(AppHost.waitFor(() -> host.server.outbox.size() == 1));
		assertEquals("friend@example.com", host.server.outbox.get(0).getString("to"));
	}

	@Test
	public void likeFavouriteAndCheckInAreKept() {
		app.itemsController.showListItems(null, 1, 1, -1, false, false, -1);
		assertTrue(AppHost.waitFor(() -> shows("Nasi Box")));
		Items nasi = null;
		// The item is taken from the controller's current list, so that the favourite, like and
		// check-in calls act on the item as it was served.
		for (Object o : app.itemsController.getListItems())
			if (((Items) o).getName().equals("Nasi Box")) nasi = (Items) o;
		app.itemsController.favoritesAddOrRemove(true, nasi, null);
		app.itemsController.likeOrUnlike(true, nasi, null, null);
		app.itemsController.checkIn(nasi);
		assertTrue(AppHost.waitFor(() -> AppHost.alertSaid("You had been checked in to this item !")
				&& AppHost.alertSaid("added to your favorite list") && AppHost.alertSaid("You had been liked this item!")));
		// Listing again with 2 in place of 1 is expected to show Nasi Box without Lunch Set, with
		// the liked flag kept by the server.
		app.itemsController.showListItems(null, 2, 1, -1, false, false, -1);
		assertTrue(AppHost.waitFor(() -> shows("Nasi Box") && !shows("Lunch Set")));
		assertTrue(((Items) app.itemsController.getListItems().get(0)).isLiked());
	}

	@Test
	public void commentsPostWithWarningsAndRefuseSpam() {
		app.itemsController.showCommentScreen(1);
		ViewGroup actions = (ViewGroup) app.findViewById(R.id.headeraction);
		EditText comment = (EditText) app.findViewById(R.id.commenttext);
		// The last header action sends the comment. With the field empty it shows the alert
		// synchronously, so there is no wait.
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		assertEquals("Comment should not be empty !", AppHost.dialogMessage());
		comment.setText("Lovely coffee");
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		assertTrue(AppHost.waitFor(() -> app.internal_state == 7 && shows("Lovely coffee")));
		// These calls skip the screen. The first text is expected to bring the message Contents
		// gives for code 21, and the second a message that mentions spam.
		app.commentController.sendComment(1, "stupid queue", null, null, null, "2011-01-01 01:01:01");
		assertTrue(AppHost.waitFor(() -> com.alvinex.app.plazaid.Contents.getErrorMessage("21").equals(AppHost.dialogMessage())));
		app.commentController.sendComment(1, "free money here", null, null, null, "2011-01-01 01:01:01");
		assertTrue(AppHost.waitFor(() -> AppHost.dialogMessage() != null && AppHost.dialogMessage().toLowerCase().contains("spam")));
	}

	@Test
	public void commentPictureOpensTheBigPicture() {
		// An 8 by 8 PNG is enough to attach a picture. The picture view must be visible after the
		// post before it is clicked.
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		app.commentController.sendComment(1, "Look at this", null, "photo.png", png.toByteArray(), "2011-01-01 01:01:01");
		assertTrue(AppHost.waitFor(() -> app.internal_state == 7 && shows("Look at this")
				&& app.findViewById(R.id.commentpic) != null && app.findViewById(R.id.commentpic).getVisibility() == View.VISIBLE));
		app.findViewById(R.id.commentpic).performClick();
		assertNotNull(app.findViewById(R.id.mainimageview));
	}

	@Test
	public void shareToFacebookRefusesABlankMessageThenPostsToTheWall() {
		// A profile is signed in, but fbLoggedIn is still false from AppHost. The first send, with
		// an empty message, must be refused with a toast.
		com.android.facebook.Facebook.setSignedInProfile("{\"id\":\"1001\",\"name\":\"Ann Smith\",\"email\":\"ann@example.com\"}");
		app.itemsController.showListItems(null, 1, 1, -1, false, false, -1);
		assertTrue(AppHost.waitFor(() -> shows("Nasi Box")));
		app.itemsController.showItemsShareScreen(2);
		AppHost.find(app.findViewById(R.id.gilkorscreenlayout), com.alvinex.android.customui.CustomButton.class).performClick();
		assertEquals("Message can not be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// login with null arguments is expected to set fbLoggedIn. The share screen is then opened
		// again so the text goes into a fresh field.
		app.facebookConnect.login(null, null, null);
		assertTrue(com.alvinex.android.fb.FacebookInterface.fbLoggedIn);
		app.itemsController.showItemsShareScreen(2);
		AppHost.find(app.findViewById(R.id.gilkorscreenlayout), EditText.class).setText("Try the Nasi Box");
		AppHost.find(app.findViewById(R.id.gilkorscreenlayout), com.alvinex.android.customui.CustomButton.class).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.alertSaid("had been shared to your Facebook Wall")));
	}
}
