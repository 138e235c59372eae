/*
 * Fetches, caches and shows lists and details of places from the server, and sends the user's
 * actions on a place (favorite, like, check-in, email or social share) back to it. Each network
 * method builds an anonymous AlvinexServerAction whose prepareDataBody makes the API call into
 * GA_serverResponse, whose processDataBody parses the JSON reply, and whose updateUIBody gets mode
 * 1 for a finished exchange or mode 0 for a failed connection. Parsed places go into listPlaces or
 * listRelatedPlaces, each paired with a Hashtable keyed by the place id string, so an id is added
 * at most once. The list screen, the detail screen and the share and comment screens all read the
 * same shared fields: currentSelectedPlaces, currentPlacesNavigation, currentType and
 * currentCategory. Navigation goes through mainProcess.internal_state and previous_state: the list
 * sets state 8 and the detail sets state 10.
 */
package com.alvinex.app.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.fb.FacebookInterface;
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
import com.alvinex.app.view.PlacesScreen;
import com.alvinex.app.view.adapter.PlacesAdapter;
import com.alvinex.customjson.JSONObjectSafe;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Only one PlacesScreen is live at a time, because every show method replaces the screen field
 * before building its form, and the server callbacks use whichever screen is current when they
 * run.
 */
public class PlacesController {
	// Main controls
	public Vector listPlaces;
	/**
	 * Maps each place id already in listPlaces, as a string, to "OK", and is checked before each
	 * add. It is rebuilt together with listPlaces on a fresh load and kept when a further page is
	 * appended.
	 */
	private Hashtable listPlacesCrosscheck;
	private PlacesScreen screen;
	private Alvinex mainProcess;

	/**
	 * Filled by callers, likely from getStaticList, which maps a display name to an id string, or
	 * to "id|typeId" for mode 3.
	 */
	public Hashtable typeList = null, catList = null;
	/**
	 * The -1 values mean nothing has been chosen yet. currentPlacesNavigation picks the list
	 * endpoint (0 top, 1 all, 2 favorites), currentNbPlacesView is the paging offset sent to the
	 * server, and currentSelectedPlaces is the index into listPlaces used by the detail, share and
	 * comment screens.
	 */
	public int currentSortBy = -1, currentType = -1, currentCategory = -1,
			currentPlacesNavigation = 0, currentNbPlacesView = 0,
			currentSelectedPlaces = 0;
	/**
	 * Holds the last place fetched by showRelatedPlacesDetail. When that method is asked to use
	 * the cache, a non-null value here skips the network call.
	 */
	public Places currentPlacesObject = null;
	public boolean isShowingRelatedPlacesObject = false;
	/**
	 * Remembers the state that was current when the detail screen was first entered, so repeat
	 * calls while already in state 10 keep it. It starts at 8, the list state.
	 */
	private int placesDetailPreviousValidState = 8;
	/**
	 * Set while a social share is pending and cleared by cancelling the progress dialog. The
	 * worker thread checks it before showing any result, so a cancelled share shows no dialog.
	 */
	private boolean sharingPlacesProcess = false;

	public int currentNbRelatedPlacesView = 0;
	private Vector listRelatedPlaces = null;
	private Hashtable listRelatedPlacesCrosscheck = null;
	/**
	 * The relation type sent with each related-places request. It is stored in a field so that the
	 * retry button can repeat the same request.
	 */
	private int currentRelatedPlacesType = 0;

	public PlacesController(Alvinex G) {
		this.mainProcess = G;
	}

	public Vector getListPlaces() {
		return listPlaces;
	}

	public Hashtable getListPlacesCrosscheck() {
		return listPlacesCrosscheck;
	}

	public Alvinex getMainProcess() {
		return mainProcess;
	}

	public void setListPlaces(Vector listPlaces) {
		this.listPlaces = listPlaces;
	}

	public void setListPlacesCrosscheck(Hashtable listPlacesCrosscheck) {
		this.listPlacesCrosscheck = listPlacesCrosscheck;
	}

	/**
	 * Shares the place at currentSelectedPlaces. This throws if listPlaces is null or the index is
	 * out of range, so a list must already be loaded.
	 */
	public void showPlacesShareScreen(int shareMode) {
		screen = new PlacesScreen(this);
		Places P = (Places) listPlaces.elementAt(currentSelectedPlaces);
		mainProcess.showNextForm(screen.getShareScreen(shareMode, P),
				1, 2);
	}

	public void showCommentScreen() {
		screen = new PlacesScreen(this);
		Places P = (Places) listPlaces.elementAt(currentSelectedPlaces);
		mainProcess.showNextForm(screen.getCommentScreen(P),
				1, 2);
	}

	/**
	 * A null targetFieldManager means a fresh top-level list: it builds a new screen, sets state 8
	 * and becomes the current major action. A non-null one means the results are loaded into that
	 * existing layout, for example to append a further page inside the current form.
	 */
	public void showListPlaces(final LinearLayout targetFieldManager,
			final int modeNavigation, int filterType, int filterCat,
			final boolean fromPreviousCache, final boolean moreResult,
			int sortBy) {
		screen = new PlacesScreen(this);

		this.currentSortBy = sortBy;
		this.currentType = filterType;
		this.currentCategory = filterCat;

		// A fresh load that is not from the cache drops the old list at once. Paging (moreResult)
		// and cache reuse keep it, so that new results can be appended or reused.
		if (!moreResult && !fromPreviousCache)
			listPlaces = null;
		AlvinexScreen tmpScreen;

		if (targetFieldManager == null) {
			mainProcess.previous_state = mainProcess.internal_state;
			mainProcess.internal_state = 8;
			currentPlacesNavigation = modeNavigation;

			if (mainProcess.currentMajorAlvinexServerAction != null)
				mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction();
			tmpScreen = screen.getListScreen(currentPlacesNavigation, moreResult);
		} else {
			tmpScreen = mainProcess.getCurrentMainForm();
		}

		final AlvinexScreen finalAlvinexScreen = tmpScreen;

		LinearLayout mainLinear;
		if (targetFieldManager == null)
			mainLinear = finalAlvinexScreen.getLinearView();
		else
			mainLinear = targetFieldManager;

		// The waiting animation and text are added to the chosen layout now. updateUIBody removes
		// them again only on success (mode 1), so on a failed connection they stay on screen
		// behind the error dialog.
		final LinearLayout gfp = AlvinexScreen.generateWaitingAnimation(
				mainProcess, mainLinear, 0);

		final TextView waitingTxt = AlvinexScreen.generateWatingText(
				mainProcess, "Loading, please wait ...", mainLinear,
				0);

		// The new form is shown only for a fresh top-level load. The transition argument is 3 when
		// coming from one of the listed states, so a previous_state of 8 (reloading the list)
		// gives 3, while for example 10 gives 1.
		if (!moreResult && targetFieldManager == null) {
			mainProcess
					.showNextForm(
							finalAlvinexScreen,
							0,
							(mainProcess.previous_state == 8
									|| mainProcess.previous_state == 5
									|| mainProcess.previous_state == 11
									|| mainProcess.previous_state == 25
									|| mainProcess.previous_state == 23
									|| mainProcess.previous_state == 18) ? 3
									: 1);
		} else {
			waitingTxt.requestFocus();
		}

		final LinearLayout layout = mainLinear;

		AlvinexServerAction tmpAction = new AlvinexServerAction() {
			public void cancelCurrentAction() {
				super.cancelCurrentAction();
			}

			protected void prepareDataBody(ServerConnection conn) {
				// With fromPreviousCache no request is made, GA_serverResponse is left alone, and
				// processDataBody also skips parsing, so the existing listPlaces is shown again.
				if (!fromPreviousCache) {

					// A fresh load asks for the first page at offset 0. For a further page the
					// offset currentNbPlacesView is kept as set elsewhere.
					if (!moreResult)
						currentNbPlacesView = 0;

					// The response slot is set to "" first, so a modeNavigation outside 0 to 2
					// gives an empty response instead of a missing one.
					GA_serverResponse = new String[1];
					GA_serverResponse[0] = "";
					switch (modeNavigation) {
					case 0:
						// Top places (retrieve from server)
						GA_serverResponse[0] = new AlvinexAPI(conn,
								"https://api.example").placesTop(
								Alvinex.currentUser.getToken(), currentType,
								currentCategory, mainProcess.latitude,
								mainProcess.longitude, currentNbPlacesView,
								Alvinex.nbObjectListInterval, currentSortBy,
								mainProcess.forcePlacesDescription);
						break;
					case 1:
						// Places All (retrieve from server)
						GA_serverResponse[0] = new AlvinexAPI(conn,
								"https://api.example").placesAll(
								Alvinex.currentUser.getToken(), currentType,
								currentCategory, mainProcess.latitude,
								mainProcess.longitude, currentNbPlacesView,
								Alvinex.nbObjectListInterval, currentSortBy,
								mainProcess.forcePlacesDescription);
						break;
					case 2:
						// Places Favorites (retrieve from server)
						GA_serverResponse[0] = new AlvinexAPI(conn,
								"https://api.example").placesFavorites(
								Alvinex.currentUser.getToken(), currentType,
								currentCategory, mainProcess.latitude,
								mainProcess.longitude, currentNbPlacesView,
								Alvinex.nbObjectListInterval, currentSortBy,
								mainProcess.forcePlacesDescription);
						break;
					default:
						break;
					}
				}
			}

			protected void processDataBody(String[] responseFromServer) {
				try {
					if (!fromPreviousCache) {

						JSONObjectSafe responseJSON = new JSONObjectSafe(
								responseFromServer[0]);
						if (responseJSON.getString("status").trim()
								.equals("20")) {
							JSONArray result = responseJSON
									.getJSONArray("places");
							int nbPlaces;

							if (result != null) {

								nbPlaces = result.length();

								// The list and its crosscheck are recreated only for a fresh load.
								// For a page, the new places are appended after those already
								// held.
								if (!moreResult) {
									listPlaces = new Vector(nbPlaces);
									listPlacesCrosscheck = new Hashtable();
								}

								JSONObjectSafe obj;
								for (int i = 0; i < nbPlaces; i++) {
									obj = new JSONObjectSafe(result.getJSONObject(i));

									// The place is labelled with the name of whichever of its
									// categories matches currentCategory, and the last match wins.
									// For example, with currentCategory 4 and categories [{id "2",
									// name "Bar"}, {id "4", name "Cafe"}], the label is "Cafe".
									// With no match it stays "".
									String category = "";
									if (obj.has("categories")
											&& !obj.getString("categories")
													.equals("")) {
										JSONArray categories = obj
												.getJSONArray("categories");
										for (int j = 0; j < categories.length(); j++) {
											JSONObjectSafe cat = new JSONObjectSafe(
													categories.getJSONObject(j));
											if (cat.getString("id").equals(""
													+ currentCategory))
												category = cat.getString("name");
										}
									}

									((WindowManager) mainProcess
											.getSystemService(Context.WINDOW_SERVICE))
											.getDefaultDisplay().getWidth();

									// The id must be an integer string, because Integer.parseInt
									// throws NumberFormatException. That exception is not a
									// JSONException, so it is not caught here.
									Places tmpPlaces = new Places(Integer.parseInt(obj
											.getString("id")),
											obj.getString("type"), category,
											obj.getString("name"),
											obj.getString("address"),
											obj.getDouble("latitude"),
											obj.getDouble("longitude"),
											obj.getString("phone_number"),
											obj.getString("area"),
											obj.getString("distance"),
											obj.getBoolean("liked"),
											obj.getBoolean("favourites"),
											obj.getString("checkin_time"),
											obj.getString("created_time"),
											obj.getString("url"),
											obj.getString("places_image"),
											obj.getString("places_big_image"));

									// A place whose id is already in the crosscheck is skipped, so
									// the overlap between pages appears once, in its first
									// position.
									if (listPlacesCrosscheck.get(obj
											.getString("id")) == null) {
										listPlaces.addElement(tmpPlaces);
										listPlacesCrosscheck.put(
												obj.getString("id"), "OK");
									}
								}
							}
						}
					}
				} catch (JSONException e) {
				}
			}

			protected void updateUIBody(int mode) {
				// The waiting views are removed on the UI thread, and then initListScreen builds
				// the list into the same layout. Its first argument is true only when a new screen
				// was built by this call.
				if (mode == 1) { // Update UI to new state
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							layout.removeView(gfp);
							layout.removeView(waitingTxt);
						}
					});
					screen.initListScreen(
							(targetFieldManager != null ? false : true), layout,
							fromPreviousCache, moreResult);
				} else if (mode == 0) { // update UI to failure state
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

		if (targetFieldManager == null) {
			mainProcess.currentMajorAlvinexServerAction = tmpAction;
			mainProcess.currentMajorAlvinexServerAction.process(mainProcess, false);
		} else
			tmpAction.process(mainProcess, false);
	}

	/**
	 * Loads a single place by id, not by list index, into currentPlacesObject and shows it on a
	 * new detail screen. The list and currentSelectedPlaces are left unchanged.
	 */
	public void showRelatedPlacesDetail(final int placesId,
			final boolean fromPreviousCache) {
		this.isShowingRelatedPlacesObject = true;
		screen = new PlacesScreen(this);
		final AlvinexScreen MainFormView = screen
				.getDetailScreen(currentPlacesNavigation);

		AlvinexScreen.generateWaitingAnimation(
				mainProcess, MainFormView.getLinearView(),
				0);

		final TextView waitingTxt = AlvinexScreen.generateWatingText(
				mainProcess, "Loading, please wait ...",
				MainFormView.getLinearView(), 0);

		// The transition argument is 0 when coming from state 7 and 3 otherwise.
		mainProcess
				.showNextForm(
						MainFormView,
						0,
						(mainProcess.previous_state == 7 ? 0
								: 3));

		waitingTxt.requestFocus();

		new AlvinexServerAction() {
			public void cancelCurrentAction() {
				super.cancelCurrentAction();
			}

			protected void prepareDataBody(ServerConnection conn) {
				// The condition reduces to "not from cache, or nothing cached yet". A cache
				// request with currentPlacesObject null still goes to the server.
				if (!fromPreviousCache
						|| (fromPreviousCache && (currentPlacesObject == null))) {

					GA_serverResponse = new String[1];
					GA_serverResponse[0] = new AlvinexAPI(conn, "https://api.example")
							.placesGet(Alvinex.currentUser.getToken(),
									placesId + "", mainProcess.latitude,
									mainProcess.longitude);
				}
			}

			protected void processDataBody(String[] responseFromServer) {

				if (!fromPreviousCache
						|| (fromPreviousCache && (currentPlacesObject == null))) {
					try {
						JSONObjectSafe responseJSON = new JSONObjectSafe(
								responseFromServer[0]);

						if (responseJSON.getString("status").trim()
								.equals("20")) {
							// A missing "places" object gives null. The category scan and the new
							// Places are then both skipped, and currentPlacesObject keeps its
							// earlier value.
							JSONObjectSafe obj = responseJSON
									.getJSONObjectSafe("places");

							String category = "";
							if (obj != null && obj.has("categories")
									&& !obj.getString("categories").equals("")) {
								JSONArray categories = obj
										.getJSONArray("categories");
								for (int j = 0; j < categories.length(); j++) {
									JSONObjectSafe cat = new JSONObjectSafe(
											categories.getJSONObject(j));

									if (cat.getString("id").equals(
											"" + currentCategory))
										category = cat.getString("name");
								}
							}

							if (obj != null) {
								currentPlacesObject = new Places(
										Integer.parseInt(obj.getString("id")),
										obj.getString("type"), category,
										obj.getString("name"),
										obj.getString("address"),
										obj.getDouble("latitude"),
										obj.getDouble("longitude"),
										obj.getString("phone_number"),
										obj.getString("area"),
										obj.getString("distance"),
										obj.getBoolean("liked"),
										obj.getBoolean("favourites"),
										obj.getString("checkin_time"),
										obj.getString("created_time"),
										obj.getString("url"),
										obj.getString("places_image"),
										obj.getString("places_big_image"));
							}
						}
					} catch (JSONException ej) {
						// A parse error is only logged. updateUIBody still gets mode 1 and shows
						// whatever currentPlacesObject already holds.
						System.out.println("[ERROR] " + ej.getMessage());
					}
				}
			}

			protected void updateUIBody(int mode) {
				if (mode == 1) { // Update UI to new state
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							MainFormView.removeAllViewFromLinear();
						}
					});
					screen.initDetailScreen(MainFormView,
							currentPlacesObject, fromPreviousCache);
				} else if (mode == 0) {
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							MainFormView.removeAllViewFromLinear();

							mainProcess.dialog_title = "Connection Failed";
							mainProcess.dialog_content = "It appears that you have no signal. Please try again in a few moment.";

							mainProcess.removeDialog(0);
							mainProcess.showDialog(0);
						}
					});
					screen.initDetailScreen(MainFormView, null,
							fromPreviousCache);
				}
			}
		}.process(mainProcess, false);
	}

	/**
	 * placesObjectIndex is stored as currentSelectedPlaces only on entry from another state.
	 * Calling again while already in state 10, for example to refresh, keeps the first index and
	 * the remembered previous state, but still passes the new index to initDetailScreen.
	 */
	public void showPlacesDetail(final int placesObjectIndex,
			final boolean fromPreviousCache) {
		if (mainProcess.internal_state != 10) {
			placesDetailPreviousValidState = mainProcess.internal_state;
			mainProcess.previous_state = placesDetailPreviousValidState;
			mainProcess.internal_state = 10;
			currentSelectedPlaces = placesObjectIndex;
		}
		screen = new PlacesScreen(this);
		final AlvinexScreen MainFormView = screen
				.getDetailScreen(currentPlacesNavigation);

		// Transition choice: a previous_state of 10 gives 0, 28 gives 1, and anything else gives
		// 2. For example, coming from the list (8) gives 2.
		mainProcess
				.showNextForm(
						MainFormView,
						0,
						(mainProcess.previous_state == 10 ? 0
								: (mainProcess.previous_state == 28 ? 1
										: 2)));

		// The detail content is built on a new background thread, so showNextForm returns before
		// the detail is filled in.
		new Thread(new Runnable() {
			public void run() {
				screen.initDetailScreen(MainFormView,
						placesObjectIndex, fromPreviousCache);
			}
		}).start();

	}

	/**
	 * mode 0 shares to Facebook and any other value to Twitter. The progress dialog can be
	 * cancelled, and cancelling only clears sharingPlacesProcess. The work on the thread still
	 * runs, but it then shows no result.
	 */
	public void sharePlacesToSocialMedia(final Places P, final int mode,
			final String statusTxt) {
		sharingPlacesProcess = true;
		mainProcess.dialog = ProgressDialog.show(mainProcess,
				"Share To " + ((mode == 0) ? "Facebook" : "Twitter"),
				"Processing ...", true, true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						sharingPlacesProcess = false;
					}
				});
		new Thread(new Runnable() {
			public void run() {
				String descr;
				if (mode == 0) { // Facebook

					// The Facebook description joins name, address, area and phone with ", ". For
					// example, "Cafe A, Main St 1, North, 555" comes from those four values.
					descr = P.getName() + ", " + P.getAddress() + ", "
							+ P.getArea() + ", " + P.getPhone_number();

					// When not logged in, the share is not sent. A login is started instead, and
					// the user has to share again after logging in.
					if (!FacebookInterface.fbLoggedIn) {
						mainProcess.fbLoginProcess = true;
						mainProcess.facebookConnect = new FacebookInterface(
								mainProcess);
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog.dismiss();

								if (sharingPlacesProcess) {
									mainProcess.facebookConnect
											.login(null, null, null);

									sharingPlacesProcess = false;
								}
							}
						});
					} else {
						mainProcess.facebookConnect.shareToWall(P.getId(),
								P.getName(), P.getImage_url(), descr,
								((statusTxt != null && !statusTxt.trim().equals("")) ? statusTxt.trim()
										: " "), 2);
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog.dismiss();

								if (sharingPlacesProcess) {
									mainProcess.dialog_title = "Sharing Places "
											+ P.getType();
									mainProcess.dialog_content = "Places \""
											+ P.getName()
											+ "\" had been shared to your Facebook Wall.";

									mainProcess.removeDialog(0);
									mainProcess.showDialog(0);

									sharingPlacesProcess = false;
								}
							}
						});
					}
				} else { // Twitter

					// Without a Twitter token the status is not posted. Only refreshAccessToken is
					// started, and only if the share was not cancelled.
					if (!mainProcess.twitterConnect.isTokenAlreadySet()) {
						mainProcess.twitterLoginProcess = true;
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog.dismiss();

								if (sharingPlacesProcess) {
									mainProcess.twitterConnect.refreshAccessToken(
											null, null, null);

									sharingPlacesProcess = false;
								}
							}
						});

					} else {
						// Unlike the Facebook branch, the status is sent to Twitter as given,
						// without the place details and without the blank-to-space replacement.
						mainProcess.twitterConnect.twitterLogin = true;
						try {
							mainProcess.twitterConnect.StatusUpdate(statusTxt);
						} catch (Exception ex) {
							ex.printStackTrace();
							// A failed update is told instead of the shared notice below.
							if (sharingPlacesProcess) {
								sharingPlacesProcess = false;
								mainProcess.dialog_title = "Sharing Places " + P.getType();
								mainProcess.dialog_content = "Places \"" + P.getName() + "\" could not be shared to your Twitter Timeline.";
								mainProcess.runOnUiThread(new Runnable() {
									public void run() {
										mainProcess.removeDialog(0);
										mainProcess.showDialog(0);
									}
								});
							}
						}

						// This runs after both success and failure. It always dismisses the
						// progress dialog, and it shows the shared message only if the flag is
						// still set.
						mainProcess.runOnUiThread(new Runnable() {

							public void run() {
								mainProcess.dialog.dismiss();
								if (sharingPlacesProcess) {
									mainProcess.dialog_title = "Sharing Places "
											+ P.getType();
									mainProcess.dialog_content = "Places \""
											+ P.getName()
											+ "\" had been shared to your Twitter Timeline.";

									mainProcess.removeDialog(0);
									mainProcess.showDialog(0);

									sharingPlacesProcess = false;
								}
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Runs synchronously through rawProcess and blocks the caller until the server answers. mode 2
	 * fetches place types under "types", and any other mode fetches categories under "categories".
	 */
	public Hashtable getStaticList(final int mode) {
		String[] response = new AlvinexServerAction() {
			protected void prepareDataBody(ServerConnection conn) {
				GA_serverResponse = new String[1];
				if (mode == 2)
					GA_serverResponse[0] = new AlvinexAPI(conn, "https://api.example")
					.placesTypes();
				else
					GA_serverResponse[0] = new AlvinexAPI(conn, "https://api.example")
					.placesCategories();
			}
		}.rawProcess();

		String result = "";
		// A null response (no reply) is parsed as an empty string. Any JSONException from that or
		// from a bad reply makes the method return null, not an empty table.
		if (response == null)
			result = "";
		else
			result = response[0];

		JSONArray responseJSON = null;
		Hashtable resultHashed = null;
		try {
			responseJSON = new JSONObjectSafe(result).getJSONArray((mode == 2) ? "types"
					: "categories");
			int nbPlaces = responseJSON.length();

			resultHashed = new Hashtable();
			JSONObjectSafe obj;
			for (int i = 0; i < nbPlaces; i++) {
				obj = new JSONObjectSafe(responseJSON.getJSONObject(i));
				// Keys are names, so a later entry with a duplicate name replaces the earlier one.
				// In mode 3 the value also carries the type id: {name "Cafe", id "7",
				// places_type_id "2"} is stored as "Cafe" to "7|2".
				resultHashed.put(
						obj.getString("name"),
						obj.getString("id")
						+ ((mode == 3) ? "|"
								+ obj.getString("places_type_id") : ""));
			}
		} catch (JSONException e) {
			resultHashed = null;
		}

		return resultHashed;
	}

	/**
	 * Sends the place id, mailAddr and emailMessage to the server. The result is told to the user
	 * only through dialog 0.
	 */
	public void sharePlacesViaEmail(final String mailAddr,
			final String mailRecepient, final Places P,
			final String emailMessage) {
		AlvinexServerAction shareEmailAction = new AlvinexServerAction() {
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				GA_serverResponse = new String[1];
				GA_serverResponse[0] = new AlvinexAPI(conn, "https://api.example")
				.placesShareViaEmail(Alvinex.currentUser.getToken(),
						P.getId(), mailAddr, emailMessage);
			}

			protected void processDataBody(String[] responseFromServer)
					throws Exception {
				try {
					JSONObjectSafe responseJSON = new JSONObjectSafe(
							responseFromServer[0]);
					// intermediateState records the outcome for updateUIBody: 0 means status "20",
					// 1 means any other status, and 2 means the reply could not be parsed. The UI
					// treats 1 and 2 alike as a failed send.
					GA_objectResult = null;
					if (responseJSON.getString("status").trim()
							.equals("20"))
						intermediateState = 0;
					else
						intermediateState = 1;
				} catch (JSONException e) {
					intermediateState = 2;
					GA_objectResult = null;
				}
			}

			protected void updateUIBody(int mode) {
				if (mode == 1) {
					if (intermediateState == 0) {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = "Suggest Place By Email";
								mainProcess.dialog_content = "Your place suggestion email had sent !";

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					} else {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = "Suggest Place By Email";
								mainProcess.dialog_content = "Failed to send your place suggestion email !";

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					}
				} else { // update UI to failure state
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

		shareEmailAction.process(mainProcess, true);
	}

	/**
	 * watchThis true adds the place to favorites and false removes it.
	 */
	public void favoritesAddOrRemove(final boolean watchThis, final Places places,
			final CustomButton actButton) {
		new AlvinexServerAction() {
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				GA_serverResponse = new String[1];
				GA_serverResponse[0] = (watchThis) ? new AlvinexAPI(conn, "https://api.example")
						.placesAddAsFavorites(Alvinex.currentUser.getToken(),
								places.getId() + "")
								: new AlvinexAPI(conn, "https://api.example")
								.placesRemoveFromFavorites(
										Alvinex.currentUser.getToken(),
										places.getId() + "");
			}

			protected void processDataBody(String[] responseFromServer)
					throws Exception {
				try {
					JSONObjectSafe responseJSON = new JSONObjectSafe(
							responseFromServer[0]);
					GA_objectResult = null;
					if (responseJSON.getString("status").trim()
							.equals("20")) {
						intermediateState = 0;
						GA_objectResult = new Hashtable();
						GA_objectResult.put("message",
								responseJSON.getString("message"));
					} else
						intermediateState = 1;
				} catch (JSONException e) {
					intermediateState = 2;
					GA_objectResult = null;
				}
			}

			protected void updateUIBody(int mode) {
				if (mode == 1) {
					if (intermediateState == 0) {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								// The local Places object is changed only after the server
								// confirms, so a failed request leaves the favorite flag as it
								// was.
								places.setFavourites(watchThis);

								mainProcess.dialog_title = "Favorites Place";
								mainProcess.dialog_content = (watchThis) ? "This place had been added to your favorite list!"
										: "This place had been removed from your favorite list!";
								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);

								// refresh favorites list if removing place from
								// favorites
								if (currentPlacesNavigation == 2
										&& !watchThis)
									showListPlaces(null, 2, currentType,
											currentCategory, false, false, 2);
							}
						});
					} else {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = "Favorites Place";
								mainProcess.dialog_content = "Error response from server!";
								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					}
				} else { // update UI to failure state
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
	 * liked true sends a like and false an unlike. actButton and label may be null, and each one
	 * is updated only when present.
	 */
	public void likeOrUnlike(final boolean liked, final Places places,
			final CustomButton actButton, final TextView label) {
		new AlvinexServerAction() {
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				GA_serverResponse = new String[1];
				GA_serverResponse[0] = (liked) ? new AlvinexAPI(conn, "https://api.example")
						.placesLike(Alvinex.currentUser.getToken(),
								places.getId() + "")
								: new AlvinexAPI(conn, "https://api.example")
								.placesUnlike(Alvinex.currentUser.getToken(),
										places.getId() + "");
			}

			protected void processDataBody(String[] responseFromServer)
					throws Exception {
				try {
					JSONObjectSafe responseJSON = new JSONObjectSafe(
							responseFromServer[0]);
					GA_objectResult = null;
					if (responseJSON.getString("status").trim()
							.equals("20")) {
						intermediateState = 0;
						GA_objectResult = new Hashtable();
						GA_objectResult.put("message",
								responseJSON.getString("message"));
					} else
						intermediateState = 1;
				} catch (JSONException e) {
					intermediateState = 2;
					GA_objectResult = null;
				}
			}

			protected void updateUIBody(int mode) {
				if (mode == 1) {
					if (intermediateState == 0) {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								places.setLiked(liked);
								// After a like the button switches to the unlike drawables, and
								// after an unlike it switches to the like drawables, so the button
								// always offers the opposite action.
								if (actButton != null)
									actButton.setCustomSetting(0, liked ? R.drawable.unlike_button_hover
											: R.drawable.like_button_hover,
											liked ? R.drawable.unlike_button
													: R.drawable.like_button,
											true);
								try {
									if (label != null) {
										// The shown counter is changed locally by one instead of
										// being read again from the server. For example, 5 likes
										// become 6 after a like and 4 after an unlike. Any
										// exception here is swallowed, so the dialog still
										// appears.
										int lastCounter = places.getNbLikes();

										if (liked) {
											lastCounter++;
											places.setNbLikes(lastCounter);
											label.setText(""
													+ lastCounter);
										} else {
											lastCounter--;
											places.setNbLikes(lastCounter);
											label.setText(""
													+ lastCounter);
										}
									}
								} catch (Exception ey) {
								}
								mainProcess.dialog_title = (liked ? "Like"
										: "Unlike") + " Place";
								mainProcess.dialog_content = (liked) ? "You had been liked this place!"
										: "You had been unliked this place!";
								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);

								// Unliking while the favorites list is shown also reloads that
								// list, the same way as removing a favorite does.
								if (currentPlacesNavigation == 2
										&& !liked)
									showListPlaces(null, 2, currentType,
											currentCategory, false, false, 2);
							}
						});
					} else {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = (liked ? "Like"
										: "Unlike") + " Place";
								mainProcess.dialog_content = "Error response from server!";
								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					}
				} else { // update UI to failure state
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
	 * Checks the user in at this place, sending the device's current latitude and longitude. The
	 * outcome is told through dialog 0, using the same three-way intermediateState as the other
	 * actions.
	 */
	public void checkIn(final Places places) {
		AlvinexServerAction shareEmailAction = new AlvinexServerAction() {
			protected void prepareDataBody(ServerConnection conn) throws Exception {
				GA_serverResponse = new String[1];
				GA_serverResponse[0] = new AlvinexAPI(conn, "https://api.example")
				.placesCheckIn(Alvinex.currentUser.getToken(),
						places.getId() + "", mainProcess.latitude,
						mainProcess.longitude);
			}

			protected void processDataBody(String[] responseFromServer)
					throws Exception {
				try {
					JSONObjectSafe responseJSON = new JSONObjectSafe(
							responseFromServer[0]);
					GA_objectResult = null;
					if (responseJSON.getString("status").trim()
							.equals("20")) {
						intermediateState = 0;
						GA_objectResult = new Hashtable();
						GA_objectResult.put("message",
								responseJSON.getString("message"));
					} else
						intermediateState = 1;
				} catch (JSONException e) {
					intermediateState = 2;
					GA_objectResult = null;
				}
			}

			protected void updateUIBody(int mode) {
				if (mode == 1) {
					if (intermediateState == 0) {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = "Check In Place";
								mainProcess.dialog_content = "You had been checked in to this place !";

								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					} else {
						mainProcess.runOnUiThread(new Runnable() {
							public void run() {
								mainProcess.dialog_title = "Check In Place";
								mainProcess.dialog_content = "Error response from server!";
								mainProcess.removeDialog(0);
								mainProcess.showDialog(0);
							}
						});
					}
				} else { // update UI to failure state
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

		shareEmailAction.process(mainProcess, true);
	}

	public Vector getListRelatedPlaces() {
		return listRelatedPlaces;
	}

	public void setListRelatedPlaces(Vector listPlaces) {
		this.listRelatedPlaces = listPlaces;
	}

	/**
	 * Loads the places related to an Items, Places or Events object, either into a new screen
	 * (null _linearArea) or into a given layout. The result is cached on coreObject through
	 * setRelatedPlaces.
	 */
	public void showRelatedPlaces(final CoreModel coreObject,
			final int relatedObjectType, final LinearLayout _linearArea,
			final boolean updateFromCache, final boolean moreObject) {
		currentRelatedPlacesType = relatedObjectType;
		// Only a fresh network load clears the list and crosscheck. Paging appends to them, and a
		// cache load rebuilds them from coreObject in processDataBody.
		if (!moreObject && !updateFromCache) {
			listRelatedPlaces = null;
			listRelatedPlacesCrosscheck = null;
		}
		screen = new PlacesScreen(this);
		LinearLayout tmpPlacesList;

		if (_linearArea == null) {

			AlvinexScreen MainFormView = screen.getRelatedPlacesScreen();

			mainProcess.showNextForm(MainFormView,
					1, 0);

			tmpPlacesList = MainFormView.getLinearView();
		} else
			tmpPlacesList = _linearArea;

		final LinearLayout placesList = tmpPlacesList;
		final LinearLayout gfp = AlvinexScreen.generateWaitingAnimation(mainProcess,
				placesList, 0);
		final TextView waitingTxt = AlvinexScreen.generateWatingText(mainProcess,
				"Loading, please wait ...", placesList,
				0);
		waitingTxt.requestFocus();

		AlvinexServerAction relatedPlacesAction = new AlvinexServerAction() {
			public void cancelCurrentAction() {
				super.cancelCurrentAction();
			}

			protected void prepareDataBody(ServerConnection conn) throws Exception {
				if (!updateFromCache) {

					if (!moreObject)
						currentNbRelatedPlacesView = 0;

					GA_serverResponse = new String[1];
					// The endpoint is chosen by exact class. An object of any other class,
					// including a subclass, matches no branch, so no request is made and the
					// response slot stays null.
					if (coreObject.getClass().equals(Items.class)) {
						GA_serverResponse[0] = new AlvinexAPI(new ServerConnection(),
								"https://api.example").itemsRelatedPlaces(
										Alvinex.currentUser.getToken(),
										Integer.toString(coreObject.getId()),
										Integer.toString(currentRelatedPlacesType),
										mainProcess.latitude, mainProcess.longitude,
										currentNbRelatedPlacesView,
										Alvinex.nbObjectListInterval,
										mainProcess.forcePlacesDescription);
					} else if (coreObject.getClass().equals(Places.class)) {
						GA_serverResponse[0] = new AlvinexAPI(new ServerConnection(),
								"https://api.example").placesRelatedPlaces(
										Alvinex.currentUser.getToken(),
										Integer.toString(coreObject.getId()),
										Integer.toString(currentRelatedPlacesType),
										mainProcess.latitude, mainProcess.longitude,
										currentNbRelatedPlacesView,
										Alvinex.nbObjectListInterval,
										mainProcess.forcePlacesDescription);
					} else if (coreObject.getClass().equals(Events.class)) {
						GA_serverResponse[0] = new AlvinexAPI(new ServerConnection(),
								"https://api.example").eventsRelatedPlaces(
										Alvinex.currentUser.getToken(),
										Integer.toString(coreObject.getId()),
										Integer.toString(currentRelatedPlacesType),
										mainProcess.latitude, mainProcess.longitude,
										currentNbRelatedPlacesView,
										Alvinex.nbObjectListInterval,
										mainProcess.forcePlacesDescription);
					}
				}
			}

			protected void processDataBody(String[] responseFromServer)
					throws Exception {
				if (!updateFromCache) {
					try {
						JSONObjectSafe responseJSON = new JSONObjectSafe(
								responseFromServer[0]);
						JSONArray store = responseJSON.getJSONArray("places");
						int nbStore = store.length();

						// The list is also recreated when paging finds no list yet, so appending
						// always has a Vector and Hashtable to use.
						if (!moreObject || listRelatedPlaces == null) {
							listRelatedPlaces = new Vector(nbStore);
							listRelatedPlacesCrosscheck = new Hashtable();
						}

						JSONObjectSafe obj;
						for (int i = 0; i < nbStore; i++) {
							obj = new JSONObjectSafe(store.getJSONObject(i));
							String category = "";
							if (obj.has("categories")
									&& !obj.getString("categories").equals("")) {
								JSONArray categories = obj
										.getJSONArray("categories");
								for (int j = 0; j < categories.length(); j++) {
									JSONObjectSafe cat = new JSONObjectSafe(
											categories.getJSONObject(j));
									if (cat.getString("id").equals(
											"" + currentCategory))
										category = cat.getString("name");
								}
							}

							if (listRelatedPlacesCrosscheck.get(obj
									.getString("id")) == null) {

								// Latitude and longitude arrive as strings, and a blank one
								// becomes 0.0. For example, "" becomes 0.0 and " 3.1 " becomes
								// 3.1, while any other text makes parseDouble throw, which the
								// catch below handles.
								Places tmpPlaces = new Places(Integer.parseInt(obj
										.getString("id")),
										obj.getString("type"), category,
										obj.getString("name"),
										obj.getString("address"),
										Double.parseDouble((obj
												.getString("latitude").trim()
												.equals("") ? "0.0" : obj
														.getString("latitude").trim())),
														Double.parseDouble((obj
																.getString("longitude").trim()
																.equals("") ? "0.0" : obj
																		.getString("longitude").trim())),
																		obj.getString("phone_number"),
																		obj.getString("area"),
																		obj.getString("distance"),
																		obj.getBoolean("liked"),
																		obj.getBoolean("favourites"),
																		obj.getString("checkin_time"),
																		obj.getString("created_time"),
																		obj.getString("url"),
																		obj.getString("places_image"),
																		obj.getString("places_big_image"));

								listRelatedPlaces.addElement(tmpPlaces);
								listRelatedPlacesCrosscheck.put(
										obj.getString("id"), "OK");
							}
						}

						// The whole deduplicated list, earlier pages included, is copied into a
						// new array and stored on coreObject. A later cache load rebuilds the list
						// from it.
						if (listRelatedPlaces.size() > 0) {
							Vector end = listRelatedPlaces;
							coreObject.setRelatedPlaces(null);
							Places[] listPlaces = new Places[end.size()];
							end.copyInto(listPlaces);
							coreObject.setRelatedPlaces(listPlaces);
						}
					} catch (Exception e) {
						// Any failure, including a missing "places" array, drops a fresh list.
						// During paging the list gathered so far is kept.
						if (!moreObject)
							listRelatedPlaces = null;
						System.out.println("[List Places Error] "
								+ e.getMessage());
					}
				} else {
					// Obtain all Places from cache
					if (coreObject.getRelatedPlaces() != null) {
						int totalPlaces = coreObject.getRelatedPlaces().length;
						listRelatedPlaces = new Vector(totalPlaces);
						listRelatedPlacesCrosscheck = new Hashtable();

						// The cache copy is deduplicated by id again, so repeated entries in the
						// stored array appear once.
						for (int i = 0; i < totalPlaces; i++) {
							if (listRelatedPlacesCrosscheck.get(coreObject
									.getRelatedPlaces()[i].getId()
									+ "") == null) {
								listRelatedPlaces.addElement(coreObject
										.getRelatedPlaces()[i]);
								listRelatedPlacesCrosscheck
								.put(coreObject.getRelatedPlaces()[i]
										.getId() + "", "OK");
							}
						}
					}
				}
			}

			protected void updateUIBody(int mode) {
				// The list is shown in both modes, success and failed connection. With a null or
				// empty list, the adapter is given the retry message.
				if (placesList != null) {
					mainProcess.runOnUiThread(new Runnable() {
						public void run() {
							placesList.removeView(gfp);
							placesList.removeView(waitingTxt);
						}
					});

					PlacesAdapter placesAdapter = PlacesAdapter.getInstances(listRelatedPlaces,
							mainProcess);
					placesAdapter.initRelatedList(
							placesList,
							"There is no related places retrieved from server. Try retrieve again ?",
							mainProcess.imgLoaderSlot,
							new View.OnClickListener() {
								// Retry removes the last child of the list, then asks for the next
								// page from the server into the same layout, with moreObject true
								// so results already held are kept.
								public void onClick(View arg0) {

									if (placesList.getChildCount() > 0)
										placesList
										.removeViews(
												placesList.getChildCount() - 1,
												1);

									showRelatedPlaces(coreObject,
											currentRelatedPlacesType,
											placesList, false, true);
								}
							}, updateFromCache);
				}
			}
		};

		relatedPlacesAction.process(mainProcess, false);
	}
}
