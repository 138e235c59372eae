/*
 * Drives the event screens of the app: listing, detail, related events, sharing and the per-event
 * actions such as favorite, like, check-in and email suggestion. Each screen call builds a fresh
 * EventsScreen, puts a waiting indicator in a layout, and runs an anonymous AlvinexServerAction
 * whose prepareDataBody builds the request, processDataBody turns the JSON reply into Events
 * objects and a result code in intermediateState, and updateUIBody updates the views or shows a
 * dialog on the UI thread. The loaded list, its id crosscheck, the paging offset, the active
 * filters and the selected index are kept in fields and shared across calls. The share and comment
 * screens read listEvents at currentSelectedEvents, so a list must have been loaded first. The
 * Alvinex instance holds navigation state, location and the single reusable dialog's title and
 * content.
 */
package com.alvinex.app.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.fb.FacebookInterface;
import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.model.CoreModel;
import com.alvinex.app.model.Events;
import com.alvinex.app.model.Items;
import com.alvinex.app.model.Places;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.EventsScreen;
import com.alvinex.app.view.adapter.EventsLayoutAdapter;
import com.alvinex.customjson.JSONObjectSafe;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One controller is tied to one Alvinex instance. It is stateful: later calls read the list,
 * filters, offsets and selection that earlier calls stored.
 */
public class EventsController {
	/**
	 * Events in the order the server returned them, without repeated ids. It is null from the
	 * start of a fresh load until its response has been parsed.
	 */
	public Vector listEvents;
	/**
	 * Maps an event id string to "OK". It is only used to test whether an id is already in
	 * listEvents, and it persists across pages so duplicates between pages are dropped too.
	 */
	private Hashtable listEventsCrosscheck;
	private Alvinex mainProcess;
	private EventsScreen screen;
	public Hashtable typeList = null;
	public Hashtable catList = null;
	/**
	 * Filters and sort order from the last showListEvents call, -1 by default. The request reads
	 * them from these fields, and the favorite and like handlers reuse type and category when they
	 * reload the favorites list.
	 */
	public int currentSortBy = -1;
	public int currentType = -1;
	public int currentCategory = -1;
	/**
	 * Selects the request in showListEvents: 0 calls eventsTop, 1 eventsAll, 2 eventsFavorites.
	 * Value 2 also triggers a list reload after an unfavorite or unlike.
	 */
	public int currentEventsNavigation = 0;
	/**
	 * Start offset sent with each list request, next to Alvinex.nbObjectListInterval as the page
	 * size. It is reset to zero only when a fresh network load begins.
	 */
	public int currentNbEventsView = 0;
	/**
	 * Index into listEvents read by the share and comment screens. showEventsDetail sets it only
	 * when the detail view is not already showing.
	 */
	public int currentSelectedEvents = 0;
	/**
	 * Holds the event fetched by showRelatedEventsDetail. A cached call reuses it instead of
	 * fetching again, as long as it is not null.
	 */
	public Events currentEventsObject = null;
	public boolean isShowingRelatedEventsObject = false;
	// Last state before the events detail view was shown
	private int eventsDetailPreviousValidState = 11;
	/**
	 * True while a social share is running. The progress dialog's cancel listener clears it, and
	 * each completion callback checks and clears it, so a canceled share shows no result dialog or
	 * login.
	 */
	private boolean sharingEventsProcess = false;

	/**
	 * Paging offset and related-type filter for showRelatedEvents. The offset is reset to zero
	 * only on a fresh load, not when loading more.
	 */
	public int currentNbRelatedEventsView = 0;
	public int currentRelatedEventsType = 0;
	/**
	 * Related events in arrival order, kept unique by id through listRelatedEventsCrosscheck, the
	 * same way as the main list.
	 */
	private Vector listRelatedEvents = null;
	private Hashtable listRelatedEventsCrosscheck = null;

	/**
	 * Only stores the main activity. No screen or request is created until a show method is
	 * called.
	 */
	public EventsController(Alvinex g) {
		super();

		this.mainProcess = g;
	}

	public Vector getListEvents() {
		return listEvents;
	}

	public Hashtable getListEventsCrosscheck() {
		return listEventsCrosscheck;
	}

	public Alvinex getMainProcess() {
		return mainProcess;
	}

	/**
	 * Replaces the list reference only. A following page load with moreResult true still dedups
	 * against listEventsCrosscheck, so set both together.
	 */
	public void setListEvents(Vector listEvents) {
		this.listEvents = listEvents;
	}

	public void setListEventsCrosscheck(Hashtable listEventsCrosscheck) {
		this.listEventsCrosscheck = listEventsCrosscheck;
	}

	/**
	 * Creates a fresh EventsScreen and shows the share form for the selected event. Nothing
	 * happens if no list has been loaded.
	 */
	public void showEventsShareScreen(final int shareMode) {
		screen = new EventsScreen(this);

		if (listEvents != null) {
			final Events E = (Events) listEvents.elementAt(currentSelectedEvents);

			mainProcess.showNextForm(screen.getShareScreen(shareMode, E), 1, 2);
		}
	}

	/**
	 * Requires listEvents to be non-null and currentSelectedEvents to be within its size.
	 * Otherwise elementAt throws before any screen is shown.
	 */
	public void showCommentScreen() {
		screen = new EventsScreen(this);
		final Events E = (Events) listEvents.elementAt(currentSelectedEvents);

		mainProcess.showNextForm(screen.getCommentScreen(E), 1, 2);
	}

	/**
	 * Loads a page of events. With a null targetFieldManager it is a full-screen load: the
	 * navigation state changes, the previous major action is canceled and a new list form is
	 * built. With a layout it appends into that layout on the current form, for example for more
	 * results. fromPreviousCache skips the network and redraws from listEvents.
	 */
	public void showListEvents(final LinearLayout targetFieldManager, final int modeNavigation, final int filterType, final int filterCat, final boolean fromPreviousCache, final boolean moreResult, final int sortBy) {
		AlvinexScreen tmpScreen;
		AlvinexServerAction tmpAction;

		screen = new EventsScreen(this);

		// Stored before the action is created because the anonymous class reads these fields, not
		// the parameters, when it builds the request and matches category names.
		currentSortBy = sortBy;
		currentType = filterType;
		currentCategory = filterCat;

		// A fresh load discards old results. Paging keeps them so new rows append, and cache mode
		// keeps them because they are what gets redrawn.
		if (!moreResult && !fromPreviousCache) {
			listEvents = null;
		}

		if (targetFieldManager == null) {
			// Remember where the user came from before switching to the list state. The value 11
			// set here is also the default of eventsDetailPreviousValidState.
			mainProcess.previous_state = mainProcess.internal_state;
			mainProcess.internal_state = 11;

			currentEventsNavigation = modeNavigation;

			// Any full-screen action still running is canceled before this request takes its place
			// as currentMajorAlvinexServerAction below.
			if (mainProcess.currentMajorAlvinexServerAction != null) {
				mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction();
			}

			tmpScreen = screen.getListScreen(currentEventsNavigation, moreResult);
		} else {
			tmpScreen = mainProcess.getCurrentMainForm();
		}

		final AlvinexScreen finalAlvinexScreen = tmpScreen;

		LinearLayout mainLinear;
		LinearLayout waitingAnimation;
		TextView waitingTxt;

		if (targetFieldManager == null) {
			mainLinear = finalAlvinexScreen.getLinearView();
		} else mainLinear = targetFieldManager;
		// The waiting animation and text go into the same layout the results will fill.
		// updateUIBody removes both on success; the failure path leaves them in place.
		waitingAnimation = AlvinexScreen.generateWaitingAnimation(mainProcess, mainLinear, 0);
		waitingTxt = AlvinexScreen.generateWatingText(mainProcess, "Loading, please wait ...", mainLinear, 0);
		// Only a fresh full-screen load switches forms. When paging or embedding, the form is
		// already visible and focus moves to the loading text instead.
		if (!moreResult && targetFieldManager == null) mainProcess.showNextForm(finalAlvinexScreen, 0, 0);
		else waitingTxt.requestFocus();

		final LinearLayout layout = mainLinear;

		// Lifecycle as used here: prepareDataBody fills GA_serverResponse, processDataBody parses
		// it and sets intermediateState, and updateUIBody receives mode 1 on success or mode 0,
		// which gets the connection-failed dialog.
		tmpAction = new AlvinexServerAction() {
			@Override
			public void cancelCurrentAction() {
				super.cancelCurrentAction();
			}

			@Override
			protected void prepareDataBody(ServerConnection conn) {
				// In cache mode no request is built and processDataBody skips parsing as well, so
				// only the UI step runs, over the existing listEvents.
				if (!fromPreviousCache) {
					if (!moreResult) currentNbEventsView = 0;
					SETTING_KEY = "eventalljson";

					// Pre-filled with an empty string, so a modeNavigation outside 0 to 2 leaves
					// that empty string as the response instead of null.
					GA_serverResponse = new String[1];
					GA_serverResponse[0] = "";

					switch (modeNavigation) {
					case 0:
						// The top list sends fixed -999.0 coordinates, while the all and favorites
						// lists below send the device's current latitude and longitude.
						GA_serverResponse[0] = new AlvinexAPI(conn, "https://eventsapp.example").eventsTop(Alvinex.currentUser.getToken(), currentType, currentCategory, -999.0, -999.0, currentNbEventsView, Alvinex.nbObjectListInterval, currentSortBy, mainProcess.forceNearbyLocation, mainProcess.forceEventsDescription);
						break;
					case 1:
						GA_serverResponse[0] = new AlvinexAPI(conn, "https://eventsapp.example").eventsAll(Alvinex.currentUser.getToken(), currentType, currentCategory, mainProcess.latitude, mainProcess.longitude, currentNbEventsView, Alvinex.nbObjectListInterval, currentSortBy, mainProcess.forceNearbyLocation, mainProcess.forceEventsDescription);
						break;
					case 2:
						GA_serverResponse[0] = new AlvinexAPI(conn, "https://eventsapp.example").eventsFavorites(Alvinex.currentUser.getToken(), currentType, currentCategory, mainProcess.latitude, mainProcess.longitude, currentNbEventsView, Alvinex.nbObjectListInterval, currentSortBy, mainProcess.forceNearbyLocation, mainProcess.forceEventsDescription);
						break;
					}
				}
			}

			@Override
			protected void processDataBody(String[] responseFromServer) {
				JSONObjectSafe responseJSON = null;
				JSONArray events = null;
				JSONObjectSafe obj = null;
				JSONObjectSafe cat = null;
				JSONArray categories = null;
				Events tempEvents;
				String category = "";
				int widthScreen = 0;

				try {
					if (!fromPreviousCache) {
						responseJSON = new JSONObjectSafe(responseFromServer[0]);

						// The status "20" is the only success code checked. intermediateState then
						// becomes 1 on success, 2 on any other status and 3 on malformed JSON, and
						// initListScreen receives that value.
						if (responseJSON.getString("status").trim().equals("20")) {
							events = responseJSON.getJSONArray("events");
							if (events != null) {
								// Only a fresh load gets a new vector, sized to this page, and a
								// new crosscheck. A more-results page appends to the existing
								// ones.
								if (!moreResult) {
									listEvents = new Vector(events.length());
									listEventsCrosscheck = new Hashtable();
								}

								// The thumbnail width uses the larger side of the display,
								// converted by convertDipToPx and computed once per response, so
								// it fits either orientation. For example, a 1080x1920 display
								// uses 1920 before conversion, and any result above 3500 is capped
								// at 3500.
								widthScreen = Extension.convertDipToPx(mainProcess, Math.max(mainProcess.getWindow().getWindowManager().getDefaultDisplay().getWidth(),mainProcess.getWindow().getWindowManager().getDefaultDisplay().getHeight()));
								if (widthScreen > 3500) widthScreen = 3500;
								
								for (int i = 0; i < events.length(); i++) {
									obj = new JSONObjectSafe(events.getJSONObject(i));
									// Reset for each event so that one event's category name never
									// carries over to the next.
									category = "";

									if (obj.has("categories")) {
										// An empty-string categories value is skipped before
										// getJSONArray is tried on it.
										if (!obj.getString("categories").equals("")) {

											categories = obj.getJSONArray("categories");
											for (int j = 0; j < categories.length(); j++) {
												cat = new JSONObjectSafe(categories.getJSONObject(j));

												// Only the category whose id equals the active
												// filter is named; with several matches the last one
												// wins. For example, with currentCategory 5 and
												// entries "3" and "5", the name of "5" is used. With
												// the default -1, an id must literally be "-1" to
												// match.
												if (cat.getString("id").equals(currentCategory+"")) category = cat.getString("name");
											}
										}
									}

									// Both image URLs are the same thumbnail address, built from
									// the event id and the capped width.
									tempEvents = new Events(Integer.parseInt(obj.getString("id")), obj.getString("name"), obj.getString("type"), category, obj.getString("label_1"), obj.getString("label_2"), obj.getString("label_3"), obj.getString("start_time"), obj.getString("end_time"), obj.getString("nearestplace"), obj.getString("distance"), obj.getBoolean("liked"), obj.getBoolean("favourites"), obj.getString("checkin_time"), obj.getString("created_time"), obj.getString("url"), "http://eventsapp.example/events/images1thumbnail/" + obj.getString("id") + "?width=" + widthScreen+"&proportional=1", "http://eventsapp.example/events/images1thumbnail/" + obj.getString("id") + "?width=" + widthScreen+"&proportional=1");
									// nb_likes and type_id are optional and share one try block,
									// so a missing nb_likes also leaves type_id unset.
									try {
										tempEvents.setNbLikes(obj.getInt("nb_likes"));
										tempEvents.setType_id(obj.getInt("type_id"));
									} catch (Exception e) {}
									// Missing nearest-place coordinates fall back to 0,0 rather
									// than failing the whole response.
									try {
										tempEvents.setNearestPlacesLatitude(obj.getDouble("nearestplaceslatitude"));
										tempEvents.setNearestPlacesLongitude(obj.getDouble("nearestplaceslongitude"));
									} catch (Exception e) {
										tempEvents.setNearestPlacesLatitude(0);
										tempEvents.setNearestPlacesLongitude(0);
									}

									// Remove duplication of data
									if (listEventsCrosscheck.get(obj.getString("id")) == null) {
										listEvents.addElement(tempEvents);
										listEventsCrosscheck.put(obj.getString("id"), "OK");
									}
								}
							}

							// Also reached when the events array is null, so success can come with
							// an empty or unchanged list.
							intermediateState = 1; // OK WITH RESULTS
						}
						else intermediateState = 2;
					}

				} catch (JSONException e) {
					intermediateState = 3;
				}
			}

			// mode 1 removes the loading views on the UI thread and then lets initListScreen build
			// rows. The boolean tells it whether this is the full-screen form or an embedded
			// layout.
			protected void updateUIBody(int mode) {
				if (mode == 1) {
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							layout.removeView(waitingAnimation);
							layout.removeView(waitingTxt);
						}
					});
					screen.initListScreen((targetFieldManager == null ? true : false), layout, intermediateState, fromPreviousCache, moreResult);
					// Show popup alert if GPS location can't retrieved
					if (currentSortBy == -1 || currentSortBy == 2) {
						if (!moreResult && !fromPreviousCache) {
							mainProcess.runOnUiThread(new Runnable() {
								public void run() {
									mainProcess.dialog_title = "GPS Location";
									// A latitude and longitude of exactly 0,0 is treated as no
									// recorded location.
									if (mainProcess.latitude == 0 && mainProcess.longitude == 0) {
										mainProcess.dialog_content = "Can't show event list sorted by distances because can't retrieved any location !";
										mainProcess.onCreateDialog(0);
									} else {
										mainProcess.dialog_content = "Showing events closest to you based on your last recorded location.";
										mainProcess.onCreateDialog(0);
									}
								}
							});
						}
					}
				} else if (mode == 0) {
					// Activity.showDialog reuses a dialog it created earlier, so removeDialog(0)
					// first forces onCreateDialog to rebuild it with the new title and content.
					// The same pair is used for every dialog in this class.
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							mainProcess.dialog_title = "Connection Failed";
							mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
							mainProcess.removeDialog(0);
							mainProcess.showDialog(0);
						}
					});
				}
			}
		};

		// Only full-screen loads are registered as the major action, so the next full-screen load
		// can cancel them. Embedded loads run unregistered.
		if (targetFieldManager == null) {
			mainProcess.currentMajorAlvinexServerAction = tmpAction;
			mainProcess.currentMajorAlvinexServerAction.process(mainProcess, false);
		} else tmpAction.process(mainProcess, false);
	}

	/**
	 * Shows the detail form with a waiting indicator right away, then fetches one event by id into
	 * currentEventsObject. It also marks that the detail came from a related list rather than from
	 * listEvents.
	 */
	public void showRelatedEventsDetail(final int eventsId, final boolean fromPreviousCache) {

		isShowingRelatedEventsObject = true;

		screen = new EventsScreen(this);

		final AlvinexScreen mainFormView = screen.getDetailScreen(currentEventsNavigation);

		AlvinexScreen.generateWaitingAnimation(mainProcess, mainFormView.getLinearView(), 0);

		TextView waitingTxt = AlvinexScreen.generateWatingText(mainProcess, "Loading, please wait ...", mainFormView.getLinearView(), 0);
		// The transition argument depends on previous_state; the values are passed through to
		// showNextForm as they are.
		mainProcess.showNextForm(mainFormView, 0, (mainProcess.previous_state == 7 ? 0 : 3));
		waitingTxt.requestFocus();

		AlvinexServerAction tmpAction = new AlvinexServerAction() {
			@Override
			public void cancelCurrentAction() {
				super.cancelCurrentAction();
			}

			@Override
			protected void prepareDataBody(ServerConnection conn) {
				// A cached call still fetches when no event object is held yet, so the detail
				// never opens on a null object because of the cache flag alone.
				if (!fromPreviousCache || currentEventsObject == null) {
					GA_serverResponse = new String[1];
					GA_serverResponse[0] = new AlvinexAPI(conn, "https://eventsapp.example").eventsGet(Alvinex.currentUser.getToken(), eventsId+"", mainProcess.latitude, mainProcess.longitude, mainProcess.forceNearbyLocation);
				}
			}

			@Override
			protected void processDataBody(String[] responseFromServer) {
				JSONObjectSafe responseJSON = null;
				JSONObjectSafe obj = null;
				JSONArray categories = null;
				JSONObjectSafe cat = null;
				String category = "";

				try {
					if (!fromPreviousCache || currentEventsObject == null) {
						responseJSON = new JSONObjectSafe(responseFromServer[0]);

						if (responseJSON.getString("status").trim().equals("20")) {
							
							// Here "events" holds a single object, not an array as in the list
							// responses.
							obj = responseJSON.getJSONObjectSafe("events");
							
							if (obj != null && obj.has("categories")) {
								if (!obj.getString("categories").equals("")) {

									categories = obj.getJSONArray("categories");
									for (int j = 0; j < categories.length(); j++) {
										cat = new JSONObjectSafe(categories.getJSONObject(j));

										if (cat.getString("id").equals(currentCategory+"")) category = cat.getString("name");
									}
								}
							}
							if (obj != null) {
								// Nearest place and distance are left empty. The large image comes
								// from events_image, and the thumbnail width uses the display
								// width only, with no 3500 cap.
								currentEventsObject = new Events(Integer.parseInt(obj.getString("id")), obj.getString("name"), obj.getString("type"), category, obj.getString("label_1"), obj.getString("label_2"), obj.getString("label_3"), obj.getString("start_time"), obj.getString("end_time"), "", "", obj.getBoolean("liked"), obj.getBoolean("favourites"), obj.getString("checkin_time"), obj.getString("created_time"), obj.getString("url"), obj.getString("events_image"), "http://eventsapp.example/events/images1thumbnail/" + obj.getString("id") + "?width=" + Extension.convertDipToPx(mainProcess, mainProcess.getWindow().getWindowManager().getDefaultDisplay().getWidth())+"&proportional=1");
								try {
									currentEventsObject.setNbLikes(obj.getInt("nb_likes"));
									currentEventsObject.setType_id(obj.getInt("type_id"));
								} catch (Exception e) {}
							}
						}
					}
				} catch (JSONException e) {}
			}

			// On success the waiting views are cleared and the detail is built from
			// currentEventsObject. On connection failure a dialog appears and the detail is built
			// with null.
			protected void updateUIBody(int mode) {
				if (mode == 1) {
					mainProcess.runOnUiThread(new Runnable(){
						public void run() {
							mainFormView.removeAllViewFromLinear();
						}
					});
					screen.initDetailScreen(mainFormView, currentEventsObject, fromPreviousCache);
				} else if (mode == 0) {
					mainProcess.runOnUiThread(new Runnable(){
						public void run() {
							mainFormView.removeAllViewFromLinear();

							mainProcess.dialog_title = "Connection Failed";
							mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";
							mainProcess.removeDialog(0);
							mainProcess.showDialog(0);
						}
					});
					screen.initDetailScreen(mainFormView, null, fromPreviousCache);
				}
			}
		};
		tmpAction.process(mainProcess, false);

	}

	/**
	 * Shows the detail of the listEvents entry at eventsObjectIndex. The details are filled on a
	 * plain background thread rather than through a server action.
	 */
	public void showEventsDetail(final int eventsObjectIndex, final boolean fromPreviousCache) {

		// The state and selection are saved only on the first entry into the detail state 13. For
		// example, coming from state 11, both the saved state and previous_state become 11. A
		// second call while already in 13 keeps 11 and leaves currentSelectedEvents unchanged,
		// though the new index is still passed to initDetailScreen.
		if (mainProcess.internal_state != 13) {
			eventsDetailPreviousValidState = mainProcess.internal_state;
			mainProcess.previous_state = eventsDetailPreviousValidState;
			mainProcess.internal_state = 13;
			currentSelectedEvents = eventsObjectIndex;
		}

		screen = new EventsScreen(this);

		final AlvinexScreen mainFormView = screen.getDetailScreen(currentEventsNavigation);
		mainProcess.showNextForm(mainFormView, 0, (mainProcess.previous_state == 13 ? 0 : 2));

		new Thread(new Runnable(){
			public void run() {
				screen.initDetailScreen(mainFormView, eventsObjectIndex, fromPreviousCache);
			}
		}).start();
	}

	/**
	 * mode 0 shares to Facebook and any other value to Twitter. A cancelable progress dialog is
	 * shown first, and the work then runs on a new thread.
	 */
	public void shareEventsToSocialMedia(final Events E, final int mode, final String statusTxt) {

		sharingEventsProcess = true;

		mainProcess.dialog = ProgressDialog.show(mainProcess, "Share To " + (mode == 0 ? "Facebook" : "Twitter"), "Processing ...", true, true, new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				sharingEventsProcess = false;

			}
		});

		new Thread(new Runnable() {

			public void run() {

				if (mode == 0) {

					String descr = E.getName();
					// When not logged in to Facebook, this call only starts the login on the UI
					// thread and then ends without posting anything.
					if (!FacebookInterface.fbLoggedIn) {
						mainProcess.fbLoginProcess = true;
						mainProcess.facebookConnect = new FacebookInterface(mainProcess);

						mainProcess.runOnUiThread(new Runnable() {

							public void run() {

								mainProcess.dialog.dismiss();

								if (sharingEventsProcess) { // Check if user had canceled the process

									mainProcess.facebookConnect.login(null, null, null);

									sharingEventsProcess = false;
								}

							}
						});
					} else {

						// The user's text is trimmed, and null or blank text becomes an empty
						// string. The event name is sent as the description.
						mainProcess.facebookConnect.shareToWall(E.getId(), E.getName(), E.getImage_big_url(), descr, (statusTxt != null ? (!statusTxt.trim().equals("") ? statusTxt.trim() : "") : ""), 0);

						mainProcess.runOnUiThread(new Runnable() {

							public void run() {

								mainProcess.dialog.dismiss();

								if (sharingEventsProcess) { // Check if user had canceled the process

									mainProcess.dialog_title = "Sharing Events " + E.getType();
									mainProcess.dialog_content = "Events \""+E.getName()+"\" had been shared to your Facebook Wall.";
									mainProcess.removeDialog(0);
									mainProcess.showDialog(0);

									sharingEventsProcess = false;
								}

							}
						});

					}
				} else { // Share to twitter

					// Without a stored Twitter token this call only refreshes the token and posts
					// nothing.
					if (!mainProcess.twitterConnect.isTokenAlreadySet()) {
						mainProcess.twitterLoginProcess = true;

						mainProcess.runOnUiThread(new Runnable() {

							public void run() {

								mainProcess.dialog.dismiss();

								if (sharingEventsProcess) { // Check if user had canceled the process

									mainProcess.twitterConnect.refreshAccessToken(null, null, null);

									sharingEventsProcess = false;
								}
							}
						});
					} else {

						// The status text is sent as given, not trimmed, unlike the Facebook path.
						mainProcess.twitterConnect.twitterLogin = true;
						try {
							mainProcess.twitterConnect.StatusUpdate(statusTxt);
						} catch (Exception ex) {
							ex.printStackTrace();
							// A failed update is told instead of the shared notice below.
							if (sharingEventsProcess) {
								sharingEventsProcess = false;
								mainProcess.dialog_title = "Sharing Events " + E.getType();
								mainProcess.dialog_content = "Events \""+E.getName()+"\" could not be shared to your Twitter Timeline.";
								mainProcess.runOnUiThread(new Runnable() {
									public void run() {
										mainProcess.removeDialog(0);
										mainProcess.showDialog(0);
									}
								});
							}
						}

						// This runnable always dismisses the progress dialog. The success notice
						// appears only if the flag is still set, which is not the case after a
						// failed update or a cancel.
						mainProcess.runOnUiThread(new Runnable() {

							public void run() {

								mainProcess.dialog.dismiss();

								if (sharingEventsProcess) { // Check if user had canceled the process

									mainProcess.dialog_title = "Sharing Events " + E.getType();
									mainProcess.dialog_content = "Events \""+E.getName()+"\" had been shared to your Twitter Timeline.";
									mainProcess.removeDialog(0);
									mainProcess.showDialog(0);

									sharingEventsProcess = false;
								}
							}
						});
					}

				}
			}
		}).start();
	}

	/**
	 * Runs the request synchronously through rawProcess on the calling thread and returns a map
	 * from name to id. mode 2 asks for types and any other mode for categories; mode 3 also
	 * appends "|" and events_type_id. For example, name "Music", id "4" and events_type_id "2" in
	 * mode 3 give "Music" -> "4|2". The method returns null on malformed JSON.
	 */
	public Hashtable getStaticList(final int mode) {

		String[] response = new AlvinexServerAction() {

			protected void prepareDataBody(ServerConnection conn) {
				GA_serverResponse = new String[1];

				if (mode == 2) GA_serverResponse[0] = new AlvinexAPI(conn, "https://eventsapp.example").eventsTypes();
				else
					// Category mode
					GA_serverResponse[0] = new AlvinexAPI(conn, "https://eventsapp.example").eventsCategories();
			}
		}.rawProcess();

		JSONObjectSafe responseJSON = null;
		JSONArray task = null;
		Hashtable resultHashed = null;
		// A null response is parsed as an empty string and goes down the same error path as
		// malformed JSON.
		String result = (response == null ? "" : response[0]);
		int cnt;

		try {
			responseJSON = new JSONObjectSafe(result);
			task = responseJSON.getJSONArray((mode == 2 ? "types" : "categories"));

			cnt = task.length();
			resultHashed = new Hashtable();
			for (int i=0; i < cnt; i++) {
				JSONObjectSafe obj = new JSONObjectSafe(task.getJSONObject(i));

				// Hashtable.put overwrites, so when two entries share a name, the later one's id
				// is kept.
				resultHashed.put(obj.getString("name"), String.valueOf(obj.getString("id")) + (mode == 3 ? "|" +obj.getString("events_type_id") : ""));
			}
		} catch (JSONException e) {
			resultHashed = null;
		}

		return resultHashed;
	}

	/**
	 * Sends an event suggestion email through the server. A fixed footer is appended to the user's
	 * message, and the outcome is reported in a dialog.
	 */
	public void shareEventsViaEmail(final String mailAddr, final String mailRecepient, final Events E, final String emailMessage) {

		new AlvinexServerAction() {

			protected void prepareDataBody(ServerConnection conn) throws Exception {
				GA_serverResponse = new String[1];
				GA_serverResponse[0] = new AlvinexAPI(conn, "https://eventsapp.example").eventsShareViaEmail(Alvinex.currentUser.getToken(), E.getId(), mailAddr, emailMessage + " \n\nCheck this out at Nightspot! www.nightspot.example");
			}

			@Override
			protected void processDataBody(String[] responseFromServer) throws Exception {
				JSONObjectSafe responseJSON = null;

				try {
					responseJSON = new JSONObjectSafe(responseFromServer[0]);
					GA_objectResult = null;

					// 0 means sent, 1 means the server refused and 2 means an unparsable reply.
					// updateUIBody treats every nonzero value as failure.
					if (responseJSON.getString("status").trim().equals("20")) {
						intermediateState = 0; // SEND EVENT SUGGESTION OK
					} else {
						intermediateState = 1; // SEND EVENT SUGGESTION NOT OK
					}

				} catch (JSONException e) {
					intermediateState = 2; // SEND EVENT SUGGESTION NOT OK
					GA_objectResult = null;
				}
			}

			protected void updateUIBody(int mode) {
				if (mode == 1) {
					if (intermediateState == 0) {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = "Suggest Event By Email";
								mainProcess.dialog_content = "Your event suggestion email had sent !";

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					}
					else {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = "Suggest Event By Email";
								mainProcess.dialog_content = "Failed to send your event suggestion email !";

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					}
				} else {
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							mainProcess.dialog_title = "Connection Failed";
							mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";

							mainProcess.removeDialog(0);
							mainProcess.showDialog(0);
						}
					});
				}
			}
		}.process(mainProcess, true);
	}

	/**
	 * watchThis true adds the event to favorites and false removes it. The local Events flag
	 * changes only after the server confirms.
	 */
	public void favoritesAddOrRemove(final boolean watchThis, final Events events, final CustomButton actButton) {

		new AlvinexServerAction() {
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				GA_serverResponse = new String[1];
				GA_serverResponse[0] = (watchThis ? new AlvinexAPI(conn, "https://eventsapp.example").eventsAddAsFavorites(Alvinex.currentUser.getToken(), String.valueOf(events.getId())) : new AlvinexAPI(conn, "https://eventsapp.example").eventsRemoveFromFavorites(Alvinex.currentUser.getToken(), String.valueOf(events.getId())));
			}

			@Override
			protected void processDataBody(String[] responseFromServer) throws Exception {
				JSONObjectSafe responseJSON = null;

				try {
					responseJSON = new JSONObjectSafe(responseFromServer[0]);
					GA_objectResult = null;

					if (responseJSON.getString("status").trim().equals("20")) {
						intermediateState = 0; // FAVORITES OK
						GA_objectResult = new Hashtable();
						GA_objectResult.put("message",responseJSON.getString("message"));
					} else {
						intermediateState = 1; // FAVORITES NOT OK
					}

				} catch (JSONException e) {
					intermediateState = 2; // FAVORITES NOT OK BY ERROR IN RESPONSE FROM SERVER
					GA_objectResult = null;
				}

			}

			protected void updateUIBody(int mode) {
				if (mode == 1) {
					if (intermediateState == (0)) {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								events.setFavourites(watchThis);
								mainProcess.dialog_title = "Favorites Event";
								mainProcess.dialog_content = (watchThis ? "This event had been added to your favorite list!" : "This event had been removed from your favorite list!");

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);

								// Reload the list if on User's favorites list
								if (currentEventsNavigation == 2 && !watchThis) {
									showListEvents(null, 2, currentType, currentCategory, false,  false, 2);
								}
							}
						});
					}
					else {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = "Favorites Event";
								mainProcess.dialog_content = "Error response from server!";

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					}
				} else {
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							mainProcess.dialog_title = "Connection Failed";
							mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";

							mainProcess.removeDialog(0);
							mainProcess.showDialog(0);
						}
					});
				}
			}
		}.process(mainProcess, true);

	}

	/**
	 * Sends like or unlike for the event. On success it flips the local liked flag, swaps the
	 * button images and adjusts the shown counter by one without fetching the count again.
	 */
	public void likeOrUnlike(final boolean like, final Events events, final CustomButton actButton, final TextView txtLabel) {

		new AlvinexServerAction() {
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				GA_serverResponse = new String[1];
				GA_serverResponse[0] = (like ? new AlvinexAPI(conn, "https://eventsapp.example").eventsLike(Alvinex.currentUser.getToken(), String.valueOf(events.getId())) : new AlvinexAPI(conn, "https://eventsapp.example").eventsUnlike(Alvinex.currentUser.getToken(), String.valueOf(events.getId())));
			}

			@Override
			protected void processDataBody(String[] responseFromServer) throws Exception {
				JSONObjectSafe responseJSON = null;

				try {
					responseJSON = new JSONObjectSafe(responseFromServer[0]);

					GA_objectResult = null;

					if (responseJSON.getString("status").trim().equals("20")) {
						intermediateState = 0; // LIKE OK
						GA_objectResult = new Hashtable();
						GA_objectResult.put("message",responseJSON.getString("message"));
					} else {
						intermediateState = 1; // LIKE NOT OK
					}

				} catch (JSONException e) {
					intermediateState = 2; // LIKE NOT OK BY ERROR IN RESPONSE FROM SERVER
					GA_objectResult = null;
				}
			}

			protected void updateUIBody(int mode) {
				if (mode == 1) {
					if (intermediateState == (0)) {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								events.setLiked(like);
								// After a like the button gets the unlike images and after an
								// unlike the like images, so it always offers the opposite action.
								if (actButton != null) actButton.setCustomSetting(0, (like ? R.drawable.unlike_button_hover : R.drawable.like_button_hover), (like ? R.drawable.unlike_button : R.drawable.like_button), true);
								try {
									if (txtLabel != null) {
										// The counter is changed locally. For example, with 4
										// stored likes a like sets and shows 5, and an unlike
										// shows 3.
										int lastCounter = events.getNbLikes();
										if (like) {
											events.setNbLikes(lastCounter+1);
											txtLabel.setText("" + (lastCounter+1));
										} else {
											events.setNbLikes(lastCounter-1);
											txtLabel.setText("" + (lastCounter-1));
										}
									}
								} catch (Exception e) {}
								mainProcess.dialog_title = (like ? "Like" : "Unlike") + " Event";
								mainProcess.dialog_content = (like ? "You like this event!" : "You have chosen to unlike this event!");

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);

								// Mirrors the favorites handler: unliking while on the favorites
								// list reloads it fresh with sort 2.
								if (currentEventsNavigation == 2 && !like) {
									showListEvents(null, 2, currentType, currentCategory, false,  false, 2);
								}
							}
						});
					}
					else {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = (like ? "Like" : "Unlike") + " Event";
								mainProcess.dialog_content = "Error response from server!";

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					}
				} else {
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							mainProcess.dialog_title = "Connection Failed";
							mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";

							mainProcess.removeDialog(0);
							mainProcess.showDialog(0);
						}
					});
				}
			}
		}.process(mainProcess, true);
	}

	/**
	 * Checks in with the device's current latitude and longitude. The reply only decides which
	 * dialog appears.
	 */
	public void checkIn(final Events events) {

		new AlvinexServerAction() {

			protected void prepareDataBody(ServerConnection conn) throws Exception {

				GA_serverResponse = new String[1];
				GA_serverResponse[0] = new AlvinexAPI(conn, "https://eventsapp.example").eventsCheckIn(Alvinex.currentUser.getToken(), String.valueOf(events.getId()), mainProcess.latitude, mainProcess.longitude);
			}

			@Override
			protected void processDataBody(String[] responseFromServer) throws Exception {

				JSONObjectSafe responseJSON = null;

				try {

					responseJSON = new JSONObjectSafe(responseFromServer[0]);

					GA_objectResult = null;

					if (responseJSON.getString("status").trim().equals("20")) {

						intermediateState = 0; // CHECK IN OK
						GA_objectResult = new Hashtable();
						GA_objectResult.put("message", responseJSON.getString("message"));

					} else {

						intermediateState = 1; // CHECK IN NOT OK
					}

				} catch (JSONException e) {

					intermediateState = 2; // CHECK IN NOT OK BY ERROR IN RESPONSE FROM SERVER
					GA_objectResult = null;
				}

			}

			protected void updateUIBody(int mode) {

				if (mode == 1) {

					if (intermediateState == (0)) {

						mainProcess.runOnUiThread(new Runnable() {

							public void run() {

								mainProcess.dialog_title = "Check In Event";
								mainProcess.dialog_content = "You had been checked in to this event !";

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					} else {

						mainProcess.runOnUiThread(new Runnable() {

							public void run() {

								mainProcess.dialog_title = "Check In Event";
								mainProcess.dialog_content = "Error response from server!";

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					}
				} else {
					mainProcess.runOnUiThread(new Runnable() {

						public void run() {

							mainProcess.dialog_title = "Connection Failed";
							mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";

							mainProcess.removeDialog(0);
							mainProcess.showDialog(0);
						}
					});
				}
			}
		}.process(mainProcess, true);
	}

	public Vector getListRelatedEvents() {
		return listRelatedEvents;
	}

	public void setListRelatedEvents(Vector listEvents) {
		listRelatedEvents = listEvents;
	}

	/**
	 * Loads events related to an Items, Places or Events object into listRelatedEvents and shows
	 * them. With a null linearArea a new form is shown; otherwise rows are added to the given
	 * layout. updateFromCache rebuilds from the object's stored related events instead of the
	 * network.
	 */
	public void showRelatedEvents(final CoreModel coreObject, final int relatedObjectType, final LinearLayout linearArea, final boolean updateFromCache, final boolean moreObject) {
		currentRelatedEventsType = relatedObjectType;

		if (!moreObject && !updateFromCache) {
			listRelatedEvents = null;
			listRelatedEventsCrosscheck = null;
		}

		screen = new EventsScreen(this);
		LinearLayout tmpPlacesList;

		if (linearArea == null) {
			AlvinexScreen mainFormView = screen.getRelatedEventsScreen();
			mainProcess.showNextForm(mainFormView, 1, 0);
			tmpPlacesList = mainFormView.getLinearView();
		} else tmpPlacesList = linearArea;

		final LinearLayout eventsList = tmpPlacesList;

		final LinearLayout waitingAnimation = AlvinexScreen.generateWaitingAnimation(mainProcess, eventsList, 0);
		final TextView waitingTxt = AlvinexScreen.generateWatingText(mainProcess, "Loading, please wait ...", eventsList, 0);
		waitingTxt.requestFocus();

		new AlvinexServerAction() {
			@Override
			public void cancelCurrentAction() {
				super.cancelCurrentAction();
			}

			@Override
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				// Matching uses the exact class, so a CoreModel of another class gets no request.
				// The setting key includes the object id so that each object gets its own key.
				if (!updateFromCache) {
					if (!moreObject) currentNbRelatedEventsView = 0;
					this.SETTING_KEY = "promojson_" + coreObject.getId();
					GA_serverResponse = new String[1];
					if (coreObject.getClass().equals(Items.class)) GA_serverResponse[0] = new AlvinexAPI(new ServerConnection(), "https://eventsapp.example").itemsRelatedEvents(Alvinex.currentUser.getToken(), Integer.toString(coreObject.getId()), Integer.toString(currentRelatedEventsType), currentNbRelatedEventsView, Alvinex.nbObjectListInterval, mainProcess.forceEventsDescription);
					else if (coreObject.getClass().equals(Places.class)) GA_serverResponse[0] = new AlvinexAPI(new ServerConnection(), "https://eventsapp.example").placesRelatedEvents(Alvinex.currentUser.getToken(), Integer.toString(coreObject.getId()), Integer.toString(currentRelatedEventsType), currentNbRelatedEventsView, Alvinex.nbObjectListInterval, mainProcess.forceEventsDescription);
					else if (coreObject.getClass().equals(Events.class)) GA_serverResponse[0] = new AlvinexAPI(new ServerConnection(), "https://eventsapp.example").eventsRelatedEvents(Alvinex.currentUser.getToken(), Integer.toString(coreObject.getId()), Integer.toString(currentRelatedEventsType), currentNbRelatedEventsView, Alvinex.nbObjectListInterval, mainProcess.forceEventsDescription);
				}
			}

			@Override
			protected void processDataBody(String[] responseJSON) throws Exception {
				JSONArray store = null;
				JSONObjectSafe obj = null;
				Events[] listEvents = null;
				Events tmpEvents = null;
				JSONArray categories;
				JSONObjectSafe cat;
				String category = "";

				if (!updateFromCache) {
					try {
						JSONObjectSafe responseXML = new JSONObjectSafe(responseJSON[0]);

						if (responseXML.getString("status").equals("20")) {
							store = responseXML.getJSONArray("events");
							int nbStore = store.length();

							// Also creates a new list when more rows are requested but no list
							// exists yet.
							if (!moreObject || listRelatedEvents == null) {
								listRelatedEvents = new Vector(nbStore);
								listRelatedEventsCrosscheck = new Hashtable();
							}

							for (int i = 0; i < nbStore; i++) {
								obj = new JSONObjectSafe(store.getJSONObject(i));
								category = "";

								if (obj.has("categories")) {
									if (!obj.getString("categories").equals("")) {
										categories = obj.getJSONArray("categories");
										for (int j = 0; j < categories.length(); j++) {
											cat = new JSONObjectSafe(categories.getJSONObject(j));

											if (cat.getString("id").equals(currentCategory+"")) category = cat.getString("name");
										}
									}
								}

								// Ids already in the crosscheck are skipped before an Events
								// object is built, so duplicates across pages cost no parsing.
								if (listRelatedEventsCrosscheck.get(obj.getString("id")) == null) {

									tmpEvents = new Events(Integer.parseInt(obj.getString("id")), obj.getString("name"), obj.getString("type"), category, obj.getString("label_1"), obj.getString("label_2"), obj.getString("label_3"), obj.getString("start_time"), obj.getString("end_time"), "", "", obj.getBoolean("liked"), obj.getBoolean("favourites"), obj.getString("checkin_time"), obj.getString("created_time"), obj.getString("url"), obj.getString("events_image"), "http://eventsapp.example/events/images1thumbnail/" + obj.getString("id") + "?width=" + Extension.convertDipToPx(mainProcess, mainProcess.getWindow().getWindowManager().getDefaultDisplay().getWidth())+"&proportional=1");
									try {
										tmpEvents.setNbLikes(obj.getInt("nb_likes"));
										tmpEvents.setType_id(obj.getInt("type_id"));
									} catch (Exception e) {}
									// The description is optional. type_id is read again here, so
									// it is set even when nb_likes was missing.
									try {
										tmpEvents.setDescription(obj.getString("description"));
										tmpEvents.setType_id(obj.getInt("type_id"));
									} catch (Exception e) {}

									listRelatedEvents.addElement(tmpEvents);
									listRelatedEventsCrosscheck.put(obj.getString("id"), "OK");
								}
							}

							// The result is copied into an array on coreObject so a later cached
							// call can rebuild from it. An empty result leaves the object's
							// earlier array as it was.
							if (listRelatedEvents.size() > 0) {
								coreObject.setRelatedEvents(null);
								listEvents = new Events[listRelatedEvents.size()];
								listRelatedEvents.copyInto(listEvents);

								coreObject.setRelatedEvents(listEvents);
							}
							intermediateState = 1;
						}
						else intermediateState = 2;
					} catch (Exception e) {
						// Any parse or request exception gives state 3, and a fresh load also
						// drops the partial list.
						intermediateState = 3;
						if (!moreObject) listRelatedEvents = null;
					}
				} else {
					// In cache mode a non-empty stored array gives state 1 and an empty one state
					// 2. If the object has no array, intermediateState is not set here.
					if (coreObject.getRelatedEvents() != null) {
						int totalEvents = coreObject.getRelatedEvents().length;
						intermediateState = (totalEvents > 0 ? 1 : 2);

						listRelatedEvents = new Vector(totalEvents);
						listRelatedEventsCrosscheck = new Hashtable();
						for (int i=0; i< totalEvents; i++) {
							// Prevent redundant of data
							if (listRelatedEventsCrosscheck.get(""+coreObject.getRelatedEvents()[i].getId()) == null) {

								listRelatedEvents.addElement(coreObject.getRelatedEvents()[i]);
								listRelatedEventsCrosscheck.put(""+coreObject.getRelatedEvents()[i].getId(), "OK");
							}
						}
					}
				}
			}

			@Override
			protected void updateUIBody(int mode) {
				if (eventsList != null) {
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							eventsList.removeView(waitingAnimation);
							eventsList.removeView(waitingTxt);
						}
					});

					EventsLayoutAdapter adapt = EventsLayoutAdapter.getInstances(listRelatedEvents, EventsController.this.mainProcess);
					// The message depends on the state: 2 for no result, 3 for a failure, and an
					// empty string on success.
					String noResultTxt = (intermediateState == 2 ? "No promo found for this restaurant. Reload? " : (intermediateState == 3 ? "You have low signal. Please try again in a few moment." : ""));
					// The click handler removes the layout's last child, then asks for more
					// related events into the same layout, from the network and appended.
					adapt.initRelatedList(eventsList, mainProcess.imgLoaderSlot, noResultTxt, new View.OnClickListener() {
						public void onClick(View v) {
							if (eventsList.getChildCount() > 0) eventsList.removeViews(eventsList.getChildCount()-1, 1);
							showRelatedEvents(coreObject, currentRelatedEventsType, eventsList, false, true);
						}
					}, updateFromCache);
				}
			}
		}.process(mainProcess, false);
	}
}
