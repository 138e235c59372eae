/*
 * Hosts every screen of the app and holds the shared state that its controllers reach through the
 * instance they are each given. On creation it builds the controllers, image caches and loader,
 * social connectors, a signal-strength listener and GPS, checks the server version on a background
 * thread, and then either logs in with a stored token or shows the intro screen. Screens are
 * swapped through showNextForm, which tracks a main form and the form actually displayed;
 * onBackPressed uses both, together with internal_state, to pick where back leads. Numbered
 * dialogs are built from the public dialog_* fields, which callers set before removeDialog and
 * showDialog. Image and map results return through onActivityResult to takepicturedialog or to the
 * users controller.
 */
package com.alvinex.app.plazaid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Hashtable;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.customui.TakePictureDialog;
import com.alvinex.android.fb.FacebookInterface;
import com.alvinex.android.gps.GPS;
import com.alvinex.android.pushnotification.CommonUtilities;
import com.alvinex.android.twitter.TwitterOAuth;
import com.alvinex.android.util.ImageCache;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.android.util.contact.EmailAddressesProvider;
import com.alvinex.app.controller.CommentController;
import com.alvinex.app.controller.EventsController;
import com.alvinex.app.controller.ImageLoadController;
import com.alvinex.app.controller.ItemsController;
import com.alvinex.app.controller.PlacesController;
import com.alvinex.app.controller.SplashGalleryController;
import com.alvinex.app.controller.TransactionController;
import com.alvinex.app.controller.UsersController;
import com.alvinex.app.model.MobileUsers;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexDB;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.customjson.JSONObjectSafe;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class Alvinex extends FragmentActivity {

	public static final String APP_VERSION = "1.0";

	public static MobileUsers currentUser = MobileUsers.getInstance();
	/**
	 * Page size for lists; the events adapter shows its "more" link only when a call added exactly
	 * this many rows.
	 */
	public static int nbObjectListInterval = 10;
	/**
	 * Stays null unless onCreate finds a non-empty registration id.
	 */
	public static String GCM_REG_ID = null;
	/**
	 * Written by the version-check thread in onCreate, so it can change after creation returns.
	 */
	public static boolean newVersionShouldInformed = false;

	/**
	 * Every typeface here is a platform built-in, and several fields hold the same style; both
	 * slab fields, for example, are serif bold.
	 */
	public static Typeface typefaceRegular = Typeface.DEFAULT;
	public static Typeface typefaceBold = Typeface.DEFAULT_BOLD;
	public static Typeface typefaceBoldCondensed = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	public static Typeface typefaceMedium = Typeface.SANS_SERIF;
	public static Typeface typefaceSuper = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	public static Typeface typefaceGothamLight = Typeface.SANS_SERIF;
	public static Typeface typefaceGothamLightItalic = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
	public static Typeface typefaceCelestestItalic = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
	public static Typeface typefaceMuseoSlab700 = Typeface.create(Typeface.SERIF, Typeface.BOLD);
	public static Typeface typefaceMuseoSlab900 = Typeface.create(Typeface.SERIF, Typeface.BOLD);
	public static Typeface typefaceProximaNovaCondRegular = Typeface.SANS_SERIF;

	public static class ViewHolder {
		public TextView text1, text2;
		public ImageView img1;
		public ImageSwitcher imgs;
	}

	/** Keeps the GSM signal strength that the cell-based location sends. */
	public class GsmListener extends PhoneStateListener {
		/**
		 * Raw value of getGsmSignalStrength; it stays 0 until the first callback or if listening
		 * failed.
		 */
		public int signalStrength = 0;

		@Override
		public void onSignalStrengthsChanged(SignalStrength strength) {
			signalStrength = strength.getGsmSignalStrength();
		}
	}

	// controllers
	public UsersController usersController;
	public ItemsController itemsController;
	public PlacesController placesController;
	public EventsController eventsController;
	public CommentController commentController;
	public TransactionController transactionController;
	public SplashGalleryController splashGalleryController;

	// storage, images, services
	public AlvinexDB alvinexDB;
	public ImageLoadController imgLoaderSlot, imgLoaderSlotExtra;
	public ImageCache thumbpool, bigimgpool;
	public ImageLoader imageLoader;
	public DisplayImageOptions displayImageOptions;
	public TwitterOAuth twitterConnect;
	public FacebookInterface facebookConnect;
	public TakePictureDialog takepicturedialog;
	public SlidingMenu menu;
	public Tracker gaTracker;
	public TelephonyManager tm;
	public GsmListener gsmListener;
	public GPS gps;
	public AsyncTask<Void, Void, Void> mRegisterTask;

	// state
	public int internal_state = 0, previous_state = 0;
	/**
	 * -1 until invokeUserAddressesMaps stores the requested map state.
	 */
	public int CURRENT_MAP_STATE = -1;
	public AlvinexServerAction currentMajorAlvinexServerAction;
	/**
	 * -999 lies outside any real latitude or longitude, so it can mark a coordinate that was never
	 * set.
	 */
	public double latitude = -999, longitude = -999;
	public boolean forceNearbyLocation = false, forceItemsDescription = true, forcePlacesDescription = true, forceEventsDescription = true;
	public Hashtable infopool = new Hashtable();
	/**
	 * Null when reading the device's email addresses threw during onCreate.
	 */
	public String[] emailAddressList;
	public String fbID = "", fbScreenName = "";
	public boolean fbLoginProcess = false, twitterLoginProcess = false;
	public int sessionRegisterFromThirdPartyMode = 0;
	public int notificationFriendsRequestCount = 0, notificationSuggestionCount = 0;
	/**
	 * Cleared by every showNextForm call; while set, back returns to the main form.
	 */
	public boolean isViewingBigPhoto = false;
	public int widthScreen, heightScreen;

	// dialogs
	public String dialog_title = "", dialog_content = "";
	/**
	 * Chooses the positive button of dialog 3.
	 */
	public String errorLoginCode = "";
	/**
	 * Shared content view for dialog 11 and dialogs 13 to 16.
	 */
	public LinearLayout dialog_layout;
	/**
	 * Runs on Yes in dialog 1 and on OK in dialog 11.
	 */
	public DialogInterface.OnClickListener dialog_confirm_listener;
	public DatePickerDialog.OnDateSetListener mDateSetListener;
	public ProgressDialog dialog;
	public Dialog customDialog;
	/**
	 * Holds the most recent dialog 11 that was built.
	 */
	public AlertDialog PS;

	/**
	 * Differ while a form shown with mode 1 is over the main form.
	 */
	private AlvinexScreen currentMainForm, displayedForm;
	/**
	 * Once true, showNextForm places views inside the sliding menu instead of setting them as the
	 * window content.
	 */
	private boolean slideMenuStarted = false;
	/**
	 * Set while the displayed form handles back; a back press arriving during that falls through
	 * to the item guide screen instead of recursing.
	 */
	private boolean handlingBack = false;

	/** Shows a pushed message as dialog 0. */
	public final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removing dialog 0 before showing it makes onCreateDialog run again, so the new title
			// and message are used instead of a cached dialog.
			dialog_title = getString(R.string.app_name);
			dialog_content = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			removeDialog(0);
			showDialog(0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before any setContentView, which happens later through showNextForm or
		// startSlideMenu.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Settings store; onCreate reads lastToken from it below.
		alvinexDB = new AlvinexDB(this, "plazaindonesiadb", 1, "AlvinexSetting");
		// The screen size is measured once, here.
		widthScreen = getWindowManager().getDefaultDisplay().getWidth();
		heightScreen = getWindowManager().getDefaultDisplay().getHeight();

		usersController = new UsersController(this);
		itemsController = new ItemsController(this);
		placesController = new PlacesController(this);
		eventsController = new EventsController(this);
		commentController = new CommentController(this);
		transactionController = new TransactionController(this);
		splashGalleryController = new SplashGalleryController(this);

		thumbpool = new ImageCache(100);
		bigimgpool = new ImageCache(20);
		imgLoaderSlot = new ImageLoadController(this);
		imgLoaderSlotExtra = new ImageLoadController(this);
		imageLoader = ImageLoader.getInstance();
		// The image loader is a process-wide singleton, so only the first activity instance
		// configures it. Its downloader passes each URL through ServerConnection.resolve before
		// opening the connection.
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
					.imageDownloader(new BaseImageDownloader(getApplicationContext()) {
						@Override
						protected HttpURLConnection createConnection(String url) throws java.io.IOException {
							return super.createConnection(ServerConnection.resolve(url));
						}
					}).build());
		}
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory().build();

		twitterConnect = new TwitterOAuth(this);
		facebookConnect = new FacebookInterface(this);
		menu = new SlidingMenu(this);
		gaTracker = new Tracker();

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		gsmListener = new GsmListener();
		// If registering the listener throws, the error is swallowed and signalStrength stays 0.
		try {
			tm.listen(gsmListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (Exception e) {
		}
		gps = new GPS(this, 60000);
		// GPS starts right away, before any screen is shown.
		gps.start();

		try {
			emailAddressList = EmailAddressesProvider.generateEmailAddressList(this);
		} catch (Exception e) {
			emailAddressList = null;
		}
		startService(new Intent(this, AlvinexNotification.class));

		// The network call runs off the main thread, which Android forbids for network access. Any
		// failure leaves the flag false. The versions are compared as strings: "1.1" against "1.0"
		// differs at '1' versus '0', so the flag becomes true, and an empty version also leaves it
		// false.
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObjectSafe version = new JSONObjectSafe(new AlvinexAPI(new ServerConnection(), "http://api.example").miscGetLastVersion());
					String lastVersion = version.getString("version").trim();
					newVersionShouldInformed = !lastVersion.equals("") && lastVersion.compareTo(APP_VERSION) > 0;
				} catch (Exception e) {
				}
			}
		}).start();

		// The registration id is fetched twice; an empty id leaves GCM_REG_ID null.
		if (!GCMRegistrar.getRegistrationId(this).equals("")) GCM_REG_ID = GCMRegistrar.getRegistrationId(this);
		// A non-blank stored token logs in without user input; a missing or blank one leads to the
		// intro screen.
		String lastToken = alvinexDB.getSettingItem("lastToken");
		if (lastToken != null && !lastToken.trim().equals("")) {
			usersController.loginUser(2, lastToken, "", "", null);
		} else {
			usersController.showIntroScreen();
		}
	}

	/** mode 0: form becomes the main form; mode 1: form is shown over the main form. */
	public void showNextForm(AlvinexScreen form, int mode, int transition) {
		// A null form is ignored and leaves both tracked forms unchanged.
		if (form == null) return;
		// Any mode other than 0 keeps the current main form, so back later goes to the displayed
		// form's own handler.
		if (mode == 0) currentMainForm = form;
		displayedForm = form;
		isViewingBigPhoto = false;
		View view = form.getMainView();
		if (slideMenuStarted) {
			// The menu is made the window content only the first time; later calls just swap its
			// content.
			if (menu.getParent() == null) setContentView(menu);
			menu.setContent(view);
			menu.showContent();
		} else {
			// A view that still has a parent cannot be set as content, so it is detached first.
			if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
			setContentView(view);
		}
	}

	public AlvinexScreen getCurrentMainForm() {
		return currentMainForm;
	}

	/** Puts the slide menu (MenuFragment, with the cart as its footer row) beside the content. */
	public void startSlideMenu() {
		// Runs once; later calls return at once.
		if (slideMenuStarted) return;
		slideMenuStarted = true;
		// The menu frame needs an id so the fragment transaction can place MenuFragment into it.
		menu.getMenuFrame().setId(View.generateViewId());
		final MenuFragment menuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction().replace(menu.getMenuFrame().getId(), menuFragment).commit();
		setContentView(menu);
		// Forces the commit to finish now so the fragment's list view exists before the footer row
		// is added to it.
		getSupportFragmentManager().executePendingTransactions();
		menuFragment.getListView().addFooterView(menuFragment.generateFooterMenu(getLayoutInflater(),
				getString(R.string.label_dashboard_menu_order), R.drawable.dashboard_guide_state));
		// Moves the form already on screen into the menu's content area.
		if (displayedForm != null) menu.setContent(displayedForm.getMainView());
		usersController.getShippingCost();
	}

	public void onMenuSelected(String label) {
		// The content is brought back first; a label that matches none of the resources only
		// closes the menu.
		menu.showContent();
		if (label.equals(getString(R.string.label_dashboard_menu_items))) {
			itemsController.showItemGuideScreen(null);
		} else if (label.equals(getString(R.string.label_dashboard_menu_events))) {
			eventsController.showListEvents(null, 0, -1, -1, false, false, -1);
		} else if (label.equals(getString(R.string.label_dashboard_menu_places))) {
			placesController.showListPlaces(null, 0, -1, -1, false, false, -1);
		} else if (label.equals(getString(R.string.label_dashboard_menu_delivery))) {
			usersController.showDeliveryScreen();
		} else if (label.equals(getString(R.string.label_dashboard_menu_settings))) {
			usersController.showSettingScreen();
		} else if (label.equals(getString(R.string.label_dashboard_menu_order))) {
			usersController.showOrderScreen();
		}
	}

	@Override
	public void onBackPressed() {
		if (isViewingBigPhoto) {
			isViewingBigPhoto = false;
			showNextForm(currentMainForm, 0, 0);
			return;
		}
		// a form shown over the main one goes back through its own handler below
		if (displayedForm == currentMainForm) switch (internal_state) {
		// These states end the activity.
		case 0:
		case 35:
		case 36:
			finish();
			return;
		case 2:
			usersController.showIntroScreen();
			return;
		case 5:
		case 8:
		case 11:
		case 21:
		case 23:
		case 24:
		case 25:
		case 37:
		case 38:
		case 39:
			itemsController.showItemGuideScreen(null);
			return;
		}
		// Reached when an overlay form is displayed, or when the main form is displayed with a
		// state not listed above.
		if (handlingBack || displayedForm == null) {
			itemsController.showItemGuideScreen(null);
			return;
		}
		handlingBack = true;
		// The finally block clears the guard even if the form's handler throws.
		try {
			displayedForm.eventBackOccured();
		} finally {
			handlingBack = false;
		}
	}

	/** Starts the map: 10 and 30 show a place, 25 and 31 pick an address (a result comes back). */
	public void invokeUserAddressesMaps(int mapState, String label, String fullAddress, double lat, double lng, String placeLabel) {
		CURRENT_MAP_STATE = mapState;
		Intent intent = new Intent(this, AlvinexMapActivity.class);
		intent.putExtra("EXTRA_MAP_STATE", mapState);
		intent.putExtra("EXTRA_MAP_LAT", lat);
		intent.putExtra("EXTRA_MAP_LONG", lng);
		intent.putExtra("EXTRA_MAP_LABEL", label);
		intent.putExtra("EXTRA_MAP_FULLADDRESS", fullAddress);
		// The map state also serves as the request code, but onActivityResult recognises a map
		// result by its EXTRA_MAP_LAT extra, not by this code.
		startActivityForResult(intent, mapState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result does nothing, so takepicturedialog is not called on cancel.
		if (resultCode != RESULT_OK || data == null) return;
		// 1448 delivers a Bitmap in the "data" extra; 1446 delivers a content Uri that is read in
		// full.
		if (requestCode == 1448 || requestCode == 1446) {
			byte[] bytes = null;
			String name = "finalimages.jpg";
			try {
				if (requestCode == 1448) {
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The Bitmap is encoded as JPEG at quality 90.
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
					bytes = out.toByteArray();
				} else {
					InputStream in = getContentResolver().openInputStream(data.getData());
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// Copies in 4096-byte chunks until read returns -1.
					for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
					in.close();
					bytes = out.toByteArray();
					String last = data.getData().getLastPathSegment();
					// The last path segment replaces the default name only if it contains a dot;
					// for example, "photo.png" is used and "12345" keeps "finalimages.jpg".
					if (last != null && last.contains(".")) name = last;
				}
			} catch (Exception e) {
				// Any failure hands null bytes to captureImage instead of a partial image.
				bytes = null;
			}
			if (takepicturedialog != null) takepicturedialog.captureImage(bytes, name);
		} else if (data.hasExtra("EXTRA_MAP_LAT")) {
			// A missing longitude becomes 0, and missing strings become "" through nonNull.
			usersController.saveUsersAddress(data.getDoubleExtra("EXTRA_MAP_LAT", 0), data.getDoubleExtra("EXTRA_MAP_LONG", 0),
					nonNull(data.getStringExtra("EXTRA_MAP_LABEL")), nonNull(data.getStringExtra("EXTRA_MAP_FULLADDRESS")),
					nonNull(data.getStringExtra("EXTRA_MAP_ZIPCODE")), "", "");
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// The activity caches each dialog by id, so these builders see the current dialog_* fields
		// only after a removeDialog.
		switch (id) {
		case 0:
			return new AlertDialog.Builder(this).setTitle(dialog_title).setMessage(dialog_content)
					.setPositiveButton("OK", null).create();
		case 1:
			return new AlertDialog.Builder(this).setTitle(dialog_title).setMessage(dialog_content)
					.setPositiveButton("Yes", dialog_confirm_listener).setNegativeButton("No", null).create();
		case 3:
			return loginProblemDialog();
		case 7:
			// Lists the keys of catList, or nothing when it is null; the items have no click
			// listener.
			final String[] categories = itemsController.catList == null ? new String[0]
					: (String[]) itemsController.catList.keySet().toArray(new String[0]);
			return new AlertDialog.Builder(this).setTitle("Category").setItems(categories, null).create();
		case 10:
			return new AlertDialog.Builder(this).setTitle("New Version")
					.setMessage("A new version of " + getString(R.string.app_name) + " is available. Please update the app.")
					.setPositiveButton("OK", null).create();
		case 11:
			// The layout may still sit in an earlier dialog, and a view can have only one parent.
			detachDialogLayout();
			PS = new AlertDialog.Builder(this).setTitle(dialog_title).setMessage(dialog_content).setView(dialog_layout)
					.setPositiveButton("OK", dialog_confirm_listener).setNegativeButton("Cancel", null).create();
			return PS;
		case 12:
			// The picker opens on today's date.
			Calendar today = Calendar.getInstance();
			return new DatePickerDialog(this, mDateSetListener, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
					today.get(Calendar.DAY_OF_MONTH));
		case 13:
		case 14:
		case 15:
		case 16:
			detachDialogLayout();
			customDialog = new Dialog(this);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.setContentView(dialog_layout);
			return customDialog;
		}
		return super.onCreateDialog(id);
	}

	private void detachDialogLayout() {
		if (dialog_layout != null && dialog_layout.getParent() != null)
			((ViewGroup) dialog_layout.getParent()).removeView(dialog_layout);
	}

	/** Dialog 3: 11 wrong password, 12 account not activated, 14 no such account. */
	private Dialog loginProblemDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(dialog_title).setMessage(dialog_content);
		if (errorLoginCode.equals("11")) {
			builder.setPositiveButton("Forgot Password", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					usersController.showForgotPasswordScreen();
				}
			});
		} else if (errorLoginCode.equals("12")) {
			builder.setPositiveButton("Resend Activation", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					usersController.resendActivation();
				}
			});
		} else {
			// Any code other than 11 or 12, including 14, offers registration.
			builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					// The register screen is prefilled with the current user's name and password.
					usersController.showRegisterScreen(false, 0, currentUser.getUserName(), currentUser.getPassword());
				}
			});
		}
		return builder.setNegativeButton("Cancel", null).create();
	}

	public void showAboutDialog() {
		dialog_title = "About";
		dialog_content = getString(R.string.app_name) + " version " + APP_VERSION;
		removeDialog(0);
		showDialog(0);
	}

	/** Ends the app. */
	public void shootSelf() {
		// Only this activity is finished; the service started in onCreate is not stopped here.
		finish();
	}
}
