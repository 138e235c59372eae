/*
 * Robolectric tests of the app's use of device and platform services: the splash gallery, the
 * event image viewer, the notification service, push broadcasts, the share popup, location,
 * contacts, avatar pictures and the Twitter login dialog. @Before only creates the host, so each
 * test starts the app itself. The location and contacts tests set up the shadows or provider
 * first, before the activity starts. Results are read from shadow activities, notifications,
 * dialogs and the host's server.
 */
package com.alvinex.app.plazaid;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;

import com.alvinex.android.pushnotification.CommonUtilities;
import com.alvinex.app.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
	private AppHost host;
	private Alvinex app;

	@Before
	public void start() throws Exception {
		host = new AppHost();
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * Searches the string form of the list of all texts, so a part of any one text is enough to
	 * match.
	 */
	private boolean shows(String text) {
		return AppHost.texts(app.getWindow().getDecorView()).toString().contains(text);
	}

	private void startAndLogin() {
		app = host.start();
		AppHost.login(app);
	}

	@Test
	public void splashGalleryShowsItsPicturesAndBackReturns() throws Exception {
		startAndLogin();
		app.splashGalleryController.showListItems(false);
		// Opening the splash gallery enters state 24 and goes straight to the big-photo viewer,
		// which holds the 3 seeded images; back must leave the viewer.
		assertEquals(24, app.internal_state);
		assertTrue(AppHost.waitFor(() -> app.isViewingBigPhoto));
		assertEquals(3, ((android.widget.Gallery) app.findViewById(R.id.ayophotobigslidergallery)).getCount());
		app.onBackPressed();
		assertFalse(app.isViewingBigPhoto);
		// With no splash images seeded, the gallery shows its empty message instead.
		host.server.seed.put("splash_images", 0);
		app.splashGalleryController.showListItems(false);
		assertTrue(AppHost.waitFor(() -> shows("There is no gallery images retrieved from server !")));
	}

	@Test
	public void eventPictureOpensTheViewerWhoseUpButtonCloses() {
		startAndLogin();
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_events));
		assertTrue(AppHost.waitFor(() -> app.eventsController.getListEvents() != null && !app.eventsController.getListEvents().isEmpty()));
		assertTrue(AppHost.waitFor(() -> shows("Discounts all over the mall.")));
		View gallery = app.findViewById(R.id.customgallery);
		long now = SystemClock.uptimeMillis();
		// A tap at (10, 10) is sent as a down and up pair. The main looper is then advanced 500 ms
		// so any delayed tap handling runs before the started intent is read.
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent viewer = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), viewer.getComponent().getClassName());
		// A tap on the first page opens the viewer on the URL ending in 2.
		assertTrue(viewer.getStringExtra("EXTRA_WEBVIEW_URL").contains("/events/images1thumbnail/2"));
		// Dragging two thirds of a page width must snap to the next page, so the same tap now
		// selects the image whose URL ends in 1.
		gallery.scrollTo(gallery.getWidth() * 2 / 3, 0);
		now = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue("a drag that snaps to the second page selects it",
				Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("EXTRA_WEBVIEW_URL").contains("/events/images1thumbnail/1"));
		// The viewer built from the first intent must finish when its home item is selected.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, viewer).setup().get();
		web.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(web.isFinishing());
	}

	@Test
	public void notificationServicePostsTheCountsAndOpensTheApp() {
		startAndLogin();
		// Creating the service must post one notification with the request and suggestion counts;
		// its content intent must open Alvinex.
		ServiceController<AlvinexNotification> service = Robolectric.buildService(AlvinexNotification.class).create();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(manager).size() == 1));
		android.app.Notification notice = Shadows.shadowOf(manager).getAllNotifications().get(0);
		assertEquals("You have 1 friend(s) request, 2 new suggestion list !", Shadows.shadowOf(notice).getContentText().toString());
		Intent opens = Shadows.shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(Alvinex.class.getName(), opens.getComponent().getClassName());
		service.destroy();
		// After destroy, no thread with the service's thread name may remain.
		assertTrue("the polling thread ends with the service", AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().equals("GPDemoNotifyingService"))));
	}

	@Test
	public void pushMessageIsShown() {
		startAndLogin();
		// The broadcast carries the message extra; idle delivers it, and the app shows the text in
		// a dialog.
		app.sendBroadcast(new Intent(CommonUtilities.DISPLAY_MESSAGE_ACTION).putExtra(CommonUtilities.EXTRA_MESSAGE, "Your order is on its way"));
		AppHost.idle();
		assertEquals("Your order is on its way", AppHost.dialogMessage());
	}

	/**
	 * mPopup is a private static field of ShareHelper, so reflection reads it with a null target.
	 * It is read again after each showShareDialog call instead of reusing an earlier reference.
	 */
	private static PopupWindow sharePopup() throws Exception {
		java.lang.reflect.Field field = com.alvinex.android.util.ShareHelper.class.getDeclaredField("mPopup");
		field.setAccessible(true);
		return (PopupWindow) field.get(null);
	}

	@Test
	public void sharePopupOpensAndFiresItsIntents() throws Exception {
		startAndLogin();
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_places));
		assertTrue(AppHost.waitFor(() -> app.placesController.getListPlaces() != null && !app.placesController.getListPlaces().isEmpty()));
		app.placesController.showPlacesDetail(0, false);
		com.alvinex.android.util.ShareHelper.showShareDialog(app);
		PopupWindow popup = sharePopup();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.sharetwbutton).performClick();
		// The tweet button must start a tweet intent URL, and the message button must start a
		// chooser.
		assertTrue(Shadows.shadowOf(app).getNextStartedActivity().getDataString().startsWith("http://www.twitter.com/intent/tweet?url="));
		com.alvinex.android.util.ShareHelper.showShareDialog(app);
		sharePopup().getContentView().findViewById(R.id.sharemessagebutton).performClick();
		assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void locationComesFromTheDeviceElseFromTheCellTower() {
		// A GPS fix is set before the activity starts; the app must take it as its position and
		// store the latitude as "-6.2".
		LocationManager locations = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-6.2);
		fix.setLongitude(106.8);
		Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		app = host.start();
		assertTrue(AppHost.waitFor(() -> app.latitude == -6.2 && app.longitude == 106.8
				&& "-6.2".equals(app.alvinexDB.getSettingItem("lastPositionLatitude"))));

		// With no GPS fix, the position comes from the cell given by the location area, cell id
		// and network operator, and must equal the coordinates the test expects for that cell.
		Shadows.shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		TelephonyManager phone = (TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1024, 4212);
		Shadows.shadowOf(phone).setCellLocation(cell);
		Shadows.shadowOf(phone).setNetworkOperator("51010");
		Alvinex again = Robolectric.buildActivity(Alvinex.class).setup().get();
		assertTrue(AppHost.waitFor(() -> again.latitude == -6.2010 && again.longitude == 106.8310));
	}

	/** The device's contacts, as the contacts provider would hand them out. */
	public static class Contacts extends ContentProvider {
		/**
		 * The contacts URI returns one person with id 7. Any other URI is answered as an email
		 * lookup filtered by the contact id in args[0], and only id 7 has an address.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor people = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				people.addRow(new Object[] { "7", "Rina" });
				return people;
			}
			MatrixCursor mails = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DATA1, ContactsContract.CommonDataKinds.Email.DATA2 });
			if ("7".equals(args[0])) mails.addRow(new Object[] { "rina@example.com", "1" });
			return mails;
		}

		/**
		 * onCreate returns true so the provider loads; the other operations do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactsAddressesAreSuggestedWhenSharing() {
		// The provider is registered before start because the address list is filled then; the
		// share screen's address field must offer that address.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		startAndLogin();
		assertArrayEquals(new String[] { "rina@example.com" }, app.emailAddressList);
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_places));
		assertTrue(AppHost.waitFor(() -> app.placesController.getListPlaces() != null && !app.placesController.getListPlaces().isEmpty()));
		app.placesController.showPlacesShareScreen(1);
		AutoCompleteTextView address = (AutoCompleteTextView) app.infopool.get("shareEmailAddrTxtInput");
		assertEquals("rina@example.com", address.getAdapter().getItem(0));
	}

	@Test
	public void cameraAndGalleryPicturesReachTheAvatar() throws Exception {
		startAndLogin();
		app.usersController.showProfile(false, Alvinex.currentUser.getId());
		assertTrue(AppHost.waitFor(() -> app.findViewById(R.id.registeravatar) != null));
		// The header's first action opens the profile for editing, so that tapping the avatar
		// shows the picture dialog.
		app.getCurrentMainForm().getHeaderActionBar().getChildAt(0).performClick();
		app.findViewById(R.id.registeravatar).performClick();
		app.takepicturedialog.findViewById(R.id.filebrowsercamera).performClick();
		Intent camera = Shadows.shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// The camera result carries the bitmap in its "data" extra, and an avatar upload must
		// follow.
		Shadows.shadowOf(app).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(AppHost.waitFor(() -> host.server.uploads.containsKey("/users/avatar/1")));

		// The uploads are cleared so the second check proves the gallery path uploads on its own.
		host.server.uploads.clear();
		app.findViewById(R.id.registeravatar).performClick();
		app.takepicturedialog.findViewById(R.id.filebrowsergallery).performClick();
		Intent pick = Shadows.shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The gallery result is a file URI to a PNG written to a temporary file.
		File picture = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Shadows.shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(AppHost.waitFor(() -> host.server.uploads.containsKey("/users/avatar/1")));
	}

	@Test
	public void twitterLoginEndsInTheCodesFailureDialog() {
		app = host.start();
		app.findViewById(R.id.getstartedbutton).performClick();
		app.findViewById(R.id.twbutton).performClick();
		assertTrue(AppHost.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.alvinex.android.twitter.ui.TwitterLoginScreen));
		android.webkit.WebView page = AppHost.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.webkit.WebView.class);
		// The login dialog's WebView is sent to the success callback page with a token and
		// verifier. The app then tries to finish the connection and must show its failure dialog.
		Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, "http://app-server.example/site/twitterconnectsuccess?oauth_token=t&oauth_verifier=v", null);
		assertTrue(AppHost.waitFor(() -> "Can't connect using your Twitter Account !".equals(AppHost.dialogMessage())));
	}
}
