/*
 * Builds the order-status screens and fills them through TransactionAdapter, with
 * TransactionController supplying the transaction list, the main activity and the navigation
 * calls. getListScreen creates the list screen and initListScreen fills it. getDetailScreen
 * creates the detail screen and initDetailScreen fills it. For the detail view it shows a waiting
 * indicator, fetches the transaction's objects from the server on a worker thread when none are
 * stored yet, and then replaces the indicator with the object list or an error message. Adding and
 * removing views on the screen is posted through runOnUiThread.
 */
package com.alvinex.app.view;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.controller.TransactionController;
import com.alvinex.app.model.Transaction;
import com.alvinex.app.model.TransactionObject;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.EventBack;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.adapter.TransactionAdapter;
import com.alvinex.customjson.JSONObjectSafe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionScreen {
	private TransactionController mainController;
	/**
	 * Holds the adapter last returned by TransactionAdapter.getInstances; initListScreen reassigns
	 * it, and so does a detail load that finds objects.
	 */
	private TransactionAdapter mainAdapter;

	public TransactionScreen(TransactionController controller) {
		mainController = controller;
	}

	/**
	 * The activity's current form is reused only when morePromo is true and a form exists.
	 * Otherwise a fresh screen is created whose back action returns to the users controller's
	 * order screen. In both cases a refresh button is added to the header action bar.
	 */
	public AlvinexScreen getListScreen(boolean morePromo) {
		AlvinexScreen MainFormView = mainController.getMainProcess().getCurrentMainForm();
		if (!(morePromo && MainFormView != null)) {
			MainFormView = new AlvinexScreen(mainController.getMainProcess(), false, true, false, false, false, true);
			MainFormView.setEventbackhandler(new EventBack() {
				public void eventOccured() {
					mainController.getMainProcess().usersController.showOrderScreen();
				}
			});
			MainFormView.prepareScreenHeader("Order Status");
		}
		Button refreshCornerButton = (Button) Button.inflate(mainController.getMainProcess(), R.layout.refresh_button, null);
		refreshCornerButton.setBackgroundDrawable(null);
		refreshCornerButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Refresh reloads the list with a null target and -1 as the sort argument, unlike
				// the detail screen's back action, which keeps currentSortBy.
				mainController.showListTransaction(null,false,false,-1);
			}
		});
		MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
		MainFormView.getHeaderActionBar().addView(refreshCornerButton);
		return MainFormView;
	}
	
	public AlvinexScreen getDetailScreen() {
		// Detail screens are always created new, and their content is centred horizontally.
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false, true, false, false, false,true);
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.showListTransaction(null, false, false, mainController.currentSortBy);
			}
		});
		MainFormView.prepareScreenHeader("Order Status");
		MainFormView.getLinearView().setGravity(Gravity.CENTER_HORIZONTAL);
		return MainFormView;
	}

	public void initListScreen(final boolean updateOnNewScreen, final LinearLayout targetFieldManager,boolean fromPreviousCache, boolean morePromo) {
		// Binds the controller's current transaction list to the shared adapter, which builds the
		// rows into targetFieldManager and receives errMsg and the reload handler below.
		mainAdapter = TransactionAdapter.getInstances(mainController.getListTransactions(), mainController.getMainProcess());
		final String errMsg = "There is no related transaction retrieved from server ! Reload ?";
		mainAdapter.initList(targetFieldManager, mainController.getMainProcess().imgLoaderSlot, errMsg,new Button.OnClickListener() {
			public void onClick(View arg0) {
				// layout is never assigned, so when updateOnNewScreen is true the reload is given
				// a null target, the same target the refresh button passes.
				LinearLayout layout = null;
				// Removes the last child of the target layout before reloading; nothing is removed
				// when the target is null or has no children.
				if (targetFieldManager != null) if (targetFieldManager.getChildCount() > 0)	targetFieldManager.removeViews(targetFieldManager.getChildCount() - 1, 1);
				// The third argument is true only when the controller already holds at least one
				// transaction: with 5 loaded it is true, and with a null or empty list it is
				// false.
				if (mainController.getListTransactions() != null && mainController.getListTransactions().size() > 0) {
					mainController.showListTransaction((!updateOnNewScreen) ? targetFieldManager : layout,false, true, mainController.currentSortBy);
				} else {
					mainController.showListTransaction((!updateOnNewScreen) ? targetFieldManager : layout,false, false, mainController.currentSortBy);
				}
			}
		}, fromPreviousCache);
	}

	/**
	 * A null transaction skips the server path entirely and only adds an italic "not found" text
	 * to the form.
	 */
	public void initDetailScreen(final AlvinexScreen MainFormView, final Transaction currentTransaction, boolean fromPreviousCache) {
		if (currentTransaction != null) {
			// initDetail returns the container vfm on the calling thread; the waiting animation
			// and text are posted to the UI thread at index 0 before the worker thread starts.
			final LinearLayout vfm = TransactionAdapter.getInstances(mainController.getListTransactions(), mainController.getMainProcess()).initDetail(MainFormView, currentTransaction,mainController.getMainProcess().imgLoaderSlot, "Transaksi terkait tidak ada !");
			mainController.getMainProcess().runOnUiThread(new Runnable() {
				public void run() {
					AlvinexScreen.generateWaitingAnimation(mainController.getMainProcess(), vfm, 0);
					AlvinexScreen.generateWatingText(mainController.getMainProcess(), "Loading, please wait ...", vfm, 0);
				}
			});
			new Thread(new Runnable() {
				public void run() {
					// Objects are fetched only when the transaction has none yet, so reopening the
					// same transaction reuses the array stored by setTransactionObjectList.
					if (currentTransaction.getTransactionObjectList() == null) {
						// prepareDataBody stores the detail reply, requested with the current
						// user's token and this transaction's id, as element 0 of
						// GA_serverResponse; the reply text is then read from element 0 of the
						// array rawProcess returns.
						String[] response = new AlvinexServerAction() {
							protected void prepareDataBody(ServerConnection conn) {
								GA_serverResponse = new String[1];
								GA_serverResponse[0] = new AlvinexAPI(conn,"https://shop.example").getTransactionDetail(Alvinex.currentUser.getToken(),currentTransaction.getId());
							}
						}.rawProcess();
						try {
							JSONObjectSafe responseJSON = new JSONObjectSafe(response[0]);
							// Parsing continues only when the trimmed status equals "20". Any
							// other status leaves the object list unset, which ends in the error
							// message below.
							if (responseJSON.getString("status").trim().equals("20")) {
								JSONObject obj = responseJSON.getJSONObject("transaction");
								if(obj != null) {
									JSONArray transactionDetail = obj.getJSONArray("objects");
	                                if (transactionDetail != null && transactionDetail.length() > 0) {
	                                    TransactionObject[] transactionObject = new TransactionObject[transactionDetail.length()];
	                                    // Each entry becomes a TransactionObject keyed by the
	                                    // first id field found: items_id gives kind 2, places_id
	                                    // gives 1 and events_id gives 3, each read with its
	                                    // matching name and value plus quantity. For example, an
	                                    // entry with places_id 7 becomes kind 1 with id 7. An
	                                    // entry with none of these keys leaves its slot null.
	                                    for (int i = 0; i < transactionObject.length; i++) {
	                                        JSONObject obj2 = transactionDetail.getJSONObject(i);
	                                        if(obj2.has("items_id")){
	                                            transactionObject[i] = new TransactionObject(obj2.getInt("items_id"), obj2.getString("items_name"), obj2.getInt("items_value"), obj2.getInt("quantity"),2);    
	                                        } else {
	                                            if(obj2.has("places_id")){
	                                                transactionObject[i] = new TransactionObject(obj2.getInt("places_id"), obj2.getString("places_name"), obj2.getInt("places_value"), obj2.getInt("quantity"),1);
	                                            } else {
	                                                if(obj2.has("events_id")){
	                                                    transactionObject[i] = new TransactionObject(obj2.getInt("events_id"), obj2.getString("events_name"), obj2.getInt("events_value"), obj2.getInt("quantity"),3);
	                                                }
	                                            }
	                                        }
	                                    }
	                                    currentTransaction.setTransactionObjectList(transactionObject);
	                                }
								}
							}
						} catch (JSONException e) {
							System.out.println("[ERROR] "+e.getMessage());
						}
					}
					// Shows the object list when at least one object exists. Otherwise the waiting
					// views are replaced by a 16 dp light text on a dark background, padded 10 dp
					// on each side.
					if (currentTransaction.getTransactionObjectList() != null && currentTransaction.getTransactionObjectList().length > 0) {
						mainAdapter = TransactionAdapter.getInstances(mainController.getListTransactions(), mainController.getMainProcess());
						mainController.getMainProcess().runOnUiThread(new Runnable() {
							public void run() {
								vfm.removeAllViews();
								mainAdapter.initTransactionObjectList(vfm,currentTransaction.getTransactionObjectList());
							}
						});
					} else {
						final TextView errorMsg = new TextView(mainController.getMainProcess());
						errorMsg.setText("Can't retrieve order detail ! Try again later.");
						errorMsg.setPadding(Extension.convertDipToPx(mainController.getMainProcess(), 10),Extension.convertDipToPx(mainController.getMainProcess(), 10),Extension.convertDipToPx(mainController.getMainProcess(), 10),Extension.convertDipToPx(mainController.getMainProcess(), 10));
						errorMsg.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
						errorMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
						errorMsg.setTextColor(0xFFEBEBEB);
						errorMsg.setBackgroundColor(0xFF1D1D1B);
						mainController.getMainProcess().runOnUiThread(new Runnable() {
							public void run() {
								vfm.removeAllViews();
								vfm.addView(errorMsg);
							}
						});
					}
				}
			}).start();
		} else {
			final TextView emptyTxt = new TextView(mainController.getMainProcess());
			emptyTxt.setGravity(Gravity.CENTER);
			emptyTxt.setText("Order terkait tidak ada !");
			emptyTxt.setHighlightColor(0x00FFCD20);
			emptyTxt.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
			emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
			emptyTxt.setPadding(5, 5, 5, 5);
			mainController.getMainProcess().runOnUiThread(new Runnable() {
				public void run() {
					MainFormView.addViewToLinear(emptyTxt);
				}
			});
		}
	}

	/**
	 * Looks up the transaction by its index in the controller's list and delegates to the overload
	 * above. elementAt throws for an index outside the list, and a null element leads to the
	 * not-found text.
	 */
	public void initDetailScreen(final AlvinexScreen MainFormView, int transactionIdx, boolean fromPreviousCache) {
		final Transaction selectedTransaction = (Transaction) mainController.getListTransactions().elementAt(transactionIdx);
		initDetailScreen(MainFormView, selectedTransaction, fromPreviousCache);
	}

}
