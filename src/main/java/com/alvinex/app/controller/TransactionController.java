/*
 * Drives the order-history screens. showListTransaction loads pages of orders from the shop server
 * into listTransactions, and showTransactionDetail opens one entry. cancelTransaction asks the
 * server to cancel an order and redraws its detail, and payWithPaypal reports a PayPal payment in
 * a dialog. Each server call is an AlvinexServerAction: prepareDataBody, then processDataBody,
 * then updateUIBody, which posts its view work to the UI thread. listTransactions and its id
 * crosscheck table persist across calls, so paging appends to them and a cache redraw reuses them
 * without a request.
 */
package com.alvinex.app.controller;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.model.Transaction;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.TransactionScreen;
import com.alvinex.customjson.JSONObjectSafe;
import com.paypal.android.sdk.payments.PayPalPayment;

public class TransactionController
{
    private Alvinex mainProcess;
    private TransactionScreen screen;
    /**
     * Orders in the order the server sent them, shared with TransactionScreen through
     * getListTransactions; null before the first good load and after a fresh load is started.
     */
    private Vector listTransactions;
    /**
     * Ids already in listTransactions, so an order returned by two overlapping pages is added
     * once.
     */
    private Hashtable listTransactionsCrosscheck;
    /**
     * Both are passed to getAllTransaction with the page size; currentNbTransactionView is reset
     * to 0 on each fresh load.
     */
    public int currentSortBy = -1, currentNbTransactionView = 0;

    public TransactionController(Alvinex _mainProcess){
        this.mainProcess = _mainProcess;
    }

    public Alvinex getMainProcess() { return this.mainProcess; }
    public Vector getListTransactions() { return listTransactions; }

    public void showListTransaction(final LinearLayout targetFieldManager,
                     final boolean fromPreviousCache,
                     final boolean moreResult,
                     final int sortBy)
    {
        this.screen = new TransactionScreen(TransactionController.this);
        this.currentSortBy = sortBy;

        // A fresh load (neither paging nor cache) drops the old list, so a failed request leaves
        // it null.
        if ( (!moreResult) && (!fromPreviousCache) ){
           listTransactions = null;
        }

        AlvinexScreen tmpScreen = null;

        // A null target means a full-screen list: state moves to 33 and remembers the previous
        // one, and any running major action is cancelled so its late reply cannot draw over the
        // new screen.
        if (targetFieldManager == null)
        {
            mainProcess.previous_state = mainProcess.internal_state;
            mainProcess.internal_state = 33;

            if ( mainProcess.currentMajorAlvinexServerAction != null )
                mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction();
            tmpScreen = this.screen.getListScreen(moreResult);
        }
        else tmpScreen = mainProcess.getCurrentMainForm();

        final AlvinexScreen finalAlvinexScreen = tmpScreen;

        // With a target, results are drawn into that layout inside the current form instead of a
        // new screen.
        final LinearLayout linearArea;
        if (targetFieldManager == null) linearArea = finalAlvinexScreen.getLinearView();
        else linearArea = targetFieldManager;

        final LinearLayout waitingAnimation = AlvinexScreen.generateWaitingAnimation(this.mainProcess, linearArea, 0);
        final TextView waitingTxt = AlvinexScreen.generateWatingText(this.mainProcess, "Loading, please wait ...", linearArea, 0);

        // Only a first page on a new screen switches forms; paging or an embedded list keeps the
        // current form and just focuses the waiting text.
        if ( ((moreResult == false) && (targetFieldManager == null)) )
            mainProcess.showNextForm(finalAlvinexScreen, 0, 3);
        else waitingTxt.requestFocus();

        final AlvinexServerAction obj = new AlvinexServerAction()
        {
            public void cancelCurrentAction ()
            {
                super.cancelCurrentAction();
            }

            protected void prepareDataBody(ServerConnection conn)
            {
                // A cache redraw sends no request, so GA_serverResponse stays null and
                // processDataBody skips parsing as well.
                if (fromPreviousCache == false)
                {
                    if (moreResult == false) currentNbTransactionView = 0;

                    GA_serverResponse = new String[1];
                    GA_serverResponse[0] = (new AlvinexAPI(conn, "https://shop.example")).getAllTransaction(Alvinex.currentUser.getToken(),
                                                                                                currentNbTransactionView,
                                                                                                Alvinex.nbObjectListInterval,
                                                                                                currentSortBy);
                }
            }

            protected void processDataBody(String[] responseFromServer)
            {
                if (fromPreviousCache == false)
                {
                    try
                    {
                        JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);

                        // Any status other than "20" leaves the list untouched. A JSONException is
                        // swallowed here and still ends in updateUIBody(1), while a non-numeric id
                        // throws NumberFormatException, which escapes and makes process report
                        // failure.
                        if (responseJSON.getString("status").trim().equals("20"))
                        {
                            JSONArray array = responseJSON.getJSONArray("transactions");

                            if ( array != null )
                            {
                                // Later pages append to the existing list; a first page, or a page
                                // arriving with no list yet, starts a new list and crosscheck
                                // table.
                                if (moreResult == false || listTransactions == null)
                                {
                                    listTransactions = new Vector (array.length());
                                    listTransactionsCrosscheck = new Hashtable();
                                }

                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObjectSafe obj = new JSONObjectSafe(array.getJSONObject(i));

                                    Transaction tmpTransaction = new Transaction(Integer.parseInt(obj.getString("id")),
                                                               obj.getString("optional_delivery_address"),
                                                               obj.getDouble("optional_delivery_latitude"),
                                                               obj.getDouble("optional_delivery_longitude"),
                                                               obj.getString("optional_delivery_phone_number"),
                                                               obj.getString("optional_delivery_notes"),
                                                               obj.getString("created_time"),
                                                               obj.getInt("total_price"),
                                                               obj.getInt("tax_price"),
                                                               obj.getString("status"));
                                    tmpTransaction.setShippingCost(obj.getInt("shipping_cost"));
                                    tmpTransaction.setScheduledTime(obj.getString("scheduled_time"));

                                    // Keyed by the id string, so duplicates across pages are
                                    // dropped and the order of first appearance is kept.
                                    if (listTransactionsCrosscheck.get(obj.getString("id")) == null)
                                    {
                                        listTransactions.addElement(tmpTransaction);
                                        listTransactionsCrosscheck.put(obj.getString("id"), "OK");
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException ex) {}
                }
            }

            protected void updateUIBody(int mode)
            {
                // updateUIBody runs on the action's worker thread, so both branches post their
                // view changes through runOnUiThread; mode 1 is success, 0 failure.
                if (mode == 1)
                {
                    mainProcess.runOnUiThread(new Runnable() {
                        public void run(){
                            linearArea.removeView(waitingAnimation);
                            linearArea.removeView(waitingTxt);
                            // The first argument is true for a full-screen list and false when
                            // drawing into a given layout.
                            screen.initListScreen( ((targetFieldManager != null)? false : true), linearArea, fromPreviousCache, moreResult);
                        } });
                }
                else if (mode == 0)
                {
                    // On failure listTransactions stays as processDataBody left it and dialog 0
                    // shows a no-signal message.
                    mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                linearArea.removeView(waitingAnimation);
                                mainProcess.dialog_title     = "Connection Failed";
                                mainProcess.dialog_content   = "It appears that you have no signal. Please try again in a few moment.";

                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }
                        });
                }
            }
        };

        // Only a full-screen load is registered as the major action, so the next full-screen load
        // can cancel it; embedded loads run untracked.
        if ( targetFieldManager == null ){
            mainProcess.currentMajorAlvinexServerAction = obj;
            mainProcess.currentMajorAlvinexServerAction.process(mainProcess, false);
        }
        else{
            obj.process(this.mainProcess, false);
        }
    }

    public void showTransactionDetail(final int transactionIndex, final boolean fromPreviousCache)
    {
        this.screen = new TransactionScreen(this);
        final AlvinexScreen mainFormView = screen.getDetailScreen();

        mainProcess.showNextForm(mainFormView, 0, 2);

        // The detail form is shown first and then filled in on a background thread.
        new Thread(new Runnable(){
            public void run(){
                screen.initDetailScreen(mainFormView, transactionIndex, fromPreviousCache);
            }
        }).start();
    }

    public void payWithPaypal(BigDecimal amount, String currency, String description)
    {
        // pay() runs on the caller's thread and its result alone picks the message; the amount
        // prints through BigDecimal's toString, so 12.50 stays 12.50.
        boolean paid = new PayPalPayment(amount, currency, description).pay();

        mainProcess.dialog_title   = "PayPal";
        mainProcess.dialog_content = paid ? "Thank you, your payment of " + currency + " " + amount + " is done."
                                          : "The payment was not completed. Your order is still waiting for payment.";
        mainProcess.removeDialog(0);
        mainProcess.showDialog(0);
    }

    public void cancelTransaction(final Transaction transaction, final CustomButton cancelButton)
    {
        // Runs behind the cancellable progress dialog; if the user cancels, no message is shown.
        new AlvinexServerAction()
        {
            protected void prepareDataBody(ServerConnection conn)
            {
                GA_serverResponse = new String[1];
                GA_serverResponse[0] = (new AlvinexAPI(conn, "https://shop.example")).cancelTransaction(Alvinex.currentUser.getToken(), transaction.getId());
            }

            protected void processDataBody(String[] responseFromServer) throws Exception
            {
                JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                // intermediateState carries the outcome to updateUIBody, which ignores mode; a
                // parse failure throws, leaves it 0 and so also shows the failure message.
                intermediateState = responseJSON.getString("status").trim().equals("20") ? 1 : 0;
            }

            protected void updateUIBody(int mode)
            {
                mainProcess.runOnUiThread(new Runnable(){
                    public void run(){
                        if (intermediateState == 1)
                        {
                            transaction.setStatus("CANCELLED");
                            // Marks the cached order cancelled and redraws its detail from cache;
                            // indexOf finds it only when it is still the same object held in
                            // listTransactions.
                            showTransactionDetail(listTransactions.indexOf(transaction), true);
                            mainProcess.dialog_title   = "Order Status";
                            mainProcess.dialog_content = "Your order has been cancelled.";
                        }
                        else
                        {
                            mainProcess.dialog_title   = "Order Status";
                            mainProcess.dialog_content = "The order could not be cancelled. Please try again in a few moment.";
                        }
                        mainProcess.removeDialog(0);
                        mainProcess.showDialog(0);
                    }
                });
            }
        }.process(mainProcess, true);
    }
}
