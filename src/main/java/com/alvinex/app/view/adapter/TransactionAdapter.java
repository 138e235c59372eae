/*
 * Builds the Android views for a list of transactions, for one transaction's detail screen, and
 * for the item rows inside that detail. getInstances must run first, because every other method
 * reads the static transaction list and uses G to inflate layouts, reach the controllers and call
 * runOnUiThread. initList and initDetail build their views on the calling thread and post each
 * attach through runOnUiThread. initList pages through the list by using
 * G.transactionController.currentNbTransactionView as a shared cursor. initDetail returns the
 * empty item container, and the caller can fill it through initTransactionObjectList.
 */
package com.alvinex.app.view.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.util.Extension;
import com.alvinex.app.controller.ImageLoadController;
import com.alvinex.app.model.Transaction;
import com.alvinex.app.model.TransactionObject;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.AlvinexScreen;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

/**
 * Singleton whose data lives in statics: every getInstances call replaces the list and the Alvinex
 * reference for all holders of the instance, so the last caller wins.
 */
public class TransactionAdapter
{
	/**
	 * Lazily created sole instance; the class has no instance fields, so all state it works on is
	 * static.
	 */
	private static TransactionAdapter global;
	/**
	 * Elements are cast to Transaction when read; a null or empty vector sends initList to the
	 * empty-message branch.
	 */
	private static Vector transaction = null;
	/**
	 * Activity used as the inflation context, the UI-thread poster and the route to the
	 * transaction and users controllers; it stays null until getInstances runs.
	 */
	private static Alvinex G = null;
	
	public static TransactionAdapter getInstances(Vector _transactions, Alvinex _G)
	{
		if(global == null)
		{
			global = new TransactionAdapter();
		}
		transaction = _transactions;
		G = _G;
		return global;
	}
	
	/**
	 * Appends one row per transaction from the controller's cursor to the end of the list, then a
	 * footer. Each row shows the time, destination, total and status, and a click opens
	 * showTransactionDetail with that row's index. Repeated calls after the list grows add only
	 * the new rows; fromPreviousCache resets the cursor to rebuild every row.
	 */
	public void initList(final LinearLayout targetFieldManager, ImageLoadController imgLoader, String emptyMsg, View.OnClickListener moreAction, boolean fromPreviousCache)
	{
		//set the list
		if(transaction != null && transaction.size() > 0)
		{
			int nbTransactions = transaction.size();
			if(fromPreviousCache)
			{
				G.transactionController.currentNbTransactionView = 0;
			}
			// Captured before the loop because the loop advances the cursor; the footer test after
			// the loop needs the starting value.
			int offsetIteration = G.transactionController.currentNbTransactionView;
			
			for(int i = offsetIteration; i < nbTransactions; i++)
			{
				//set up the row
				final Transaction currentTransaction = (Transaction)transaction.elementAt(i);
				final LinearLayout ll = (LinearLayout)LinearLayout.inflate(G, R.layout.transactionrow, null);
				// Final copy of the loop index so the click listener opens the detail for this
				// row's position.
				final int idx = i;
				//apply listener
				ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						G.transactionController.showTransactionDetail(idx, false);
					}
				});
				//apply data
					//time
				Date timeRetrieved = Extension.parseDateTimeYYYYMMDDHHMMSS(currentTransaction.getCreatedTime().trim());
				TextView txt1 = (TextView)ll.findViewById(R.id.transactiontime);
				txt1.setText(Extension.getFormattedDate2(timeRetrieved));
				txt1.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
					//deliveryaddress
				TextView txt2 = (TextView)ll.findViewById(R.id.transactionaddress);
				// A blank or whitespace-only address is shown as a dash, for example "   " becomes
				// "Destination: -"; other addresses are shown trimmed.
				txt2.setText("Destination: " + (currentTransaction.getOptionalDeliveryAddress().trim().equals("")?"-":currentTransaction.getOptionalDeliveryAddress().trim()));
				txt2.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
					//price
				TextView txt3 = (TextView)ll.findViewById(R.id.transactionprice);
				txt3.setText("Total Amount: Rp " + currentTransaction.getTotalPrice());
				txt3.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);
					//status
				TextView txt4 = (TextView)ll.findViewById(R.id.transactionstatus);
				txt4.setText(currentTransaction.getStatus().toUpperCase());
				txt4.setTypeface(Alvinex.typefaceMuseoSlab700, Typeface.NORMAL);
				//add to the screen
				G.runOnUiThread(new Runnable()
				{
					public void run() {
						// Only the attach is posted to the UI thread; inflating and filling the
						// row happen on the calling thread.
						targetFieldManager.addView(ll);
					}
				});
				
				//some increment
					//currentNbTransactionView
				G.transactionController.currentNbTransactionView = G.transactionController.currentNbTransactionView + 1;
				//delay
				try{ Thread.sleep(25); }
				catch(InterruptedException e){}
			}
			
			//more items are possible when full intervals were loaded (several on a rebuild from cache)
			boolean isMorePossible = nbTransactions > offsetIteration && (nbTransactions - offsetIteration) % Alvinex.nbObjectListInterval == 0;
			
			//create the clickable link
			final TextView moreItemAction = (TextView)TextView.inflate(G, R.layout.showmoretext, null);
			// Worked example with an interval of 10: offset 0 and 20 transactions gives 20 % 10 ==
			// 0, so the "show more" text appears. Offset 0 and 23 transactions gives "total 23
			// transaksi". When no new rows were added, nbTransactions equals the offset, so the
			// flag is false.
			moreItemAction.setText(isMorePossible ? "tampilkan lebih banyak transaksi" : "total " + nbTransactions + " transaksi");
			moreItemAction.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);
			moreItemAction.setFocusable(true);
			moreItemAction.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					// Focus tints the footer translucent gray; losing focus makes it transparent
					// and sets its padding again.
					if(arg1)
					{
						moreItemAction.setBackgroundColor(0x44777777);
					}
					else
					{
						moreItemAction.setBackgroundColor(0x00777777);
						moreItemAction.setPadding(5, 5, 5, 5);
					}
				}
			});
			if(isMorePossible)
			{
				// Only a footer that offers more items is clickable; otherwise it is plain count
				// text.
				moreItemAction.setOnClickListener(moreAction);
			}
			G.runOnUiThread(new Runnable()
			{
				public void run() {
					targetFieldManager.addView(moreItemAction);
				}
			});
			// Returning here keeps the empty-message view below for a null or empty list only.
			return;
		}
		
		//empty list
		final TextView emptyTxt = (TextView)TextView.inflate(G, R.layout.bottomscreentext, null);
		emptyTxt.setText(emptyMsg);
		emptyTxt.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
		emptyTxt.setFocusable(true);
		emptyTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1)
				{
					// Focused empty text gets a solid dark fill; unfocused it gets the bordered
					// drawable with 8px padding.
					emptyTxt.setBackgroundColor(0xFF292018);
				}
				else
				{
					emptyTxt.setBackgroundResource(R.drawable.stdbgwithborder3);
					emptyTxt.setPadding(8, 8, 8, 8);
				}
			}
		});
		// The empty message runs the same moreAction as the "show more" footer when clicked.
		emptyTxt.setOnClickListener(moreAction);
		G.runOnUiThread(new Runnable()
		{
			public void run() {
				targetFieldManager.addView(emptyTxt);
			}
		});
	}
	
	/**
	 * Inflates the detail layout for one transaction and fills in the date, time, status, address,
	 * shipping cost, total, payment choice and the Pay and Cancel buttons. It returns the
	 * item-list container inside that layout, or null when the transaction is null, in which case
	 * only the empty message is added.
	 */
	public LinearLayout initDetail(final AlvinexScreen targetForm, final Transaction currentTransaction, ImageLoadController imgLoader, String emptyMsg)
	{
		LinearLayout itemObjListContainer = null;
		if(currentTransaction != null)
		{
			final LinearLayout ll = (LinearLayout)LinearLayout.inflate(G, R.layout.transactiondetail, null);
			//data
				//time
			Date timeRetrieved = Extension.parseDateTimeYYYYMMDDHHMMSS(currentTransaction.getCreatedTime().trim());
			TextView txt1a = (TextView)ll.findViewById(R.id.transactiondate);
			txt1a.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			txt1a.setText(Extension.getFormattedDate2Date(timeRetrieved));
			TextView txt1b = (TextView)ll.findViewById(R.id.transactiontime);
			txt1b.setText(Extension.getFormattedDate2Time(timeRetrieved));
			txt1b.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
				//status
			TextView txt2a = (TextView)ll.findViewById(R.id.transactionstatuslabel);
			txt2a.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			TextView txt2b = (TextView)ll.findViewById(R.id.transactionstatus);
			txt2b.setText(currentTransaction.getStatus().toUpperCase());
			txt2b.setTypeface(Alvinex.typefaceMuseoSlab700, Typeface.NORMAL);
				//address
			TextView txt3a = (TextView)ll.findViewById(R.id.transactionaddress);
			// Unlike the list row, the address here is neither trimmed nor replaced by a dash when
			// blank.
			txt3a.setText("Destination: " + currentTransaction.getOptionalDeliveryAddress());
			txt3a.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
				//title
			TextView txt3 = (TextView)ll.findViewById(R.id.transactiondetailtitle);
			txt3.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);
			//now the item list
			itemObjListContainer = (LinearLayout)ll.findViewById(R.id.transactionitemlist);
			//Delivery Price
			TextView txt4a = (TextView)ll.findViewById(R.id.transactiondeliverypricelabel);
			txt4a.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			TextView txt4b = (TextView)ll.findViewById(R.id.transactiondeliverypricecurrency);
			txt4b.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			TextView txt4c = (TextView)ll.findViewById(R.id.transactiondeliveryprice);
			txt4c.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			// The delivery price comes from the users controller's shipping cost, not from the
			// transaction.
			txt4c.setText("" + G.usersController.shippingCost);
			//Total Price
			TextView txt5a = (TextView)ll.findViewById(R.id.transactionpricetotallabel);
			txt5a.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			TextView txt5b = (TextView)ll.findViewById(R.id.transactionpricetotalcurrency);
			txt5b.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			TextView txt5c = (TextView)ll.findViewById(R.id.transactionpricetotal);
			txt5c.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			txt5c.setText("" + currentTransaction.getTotalPrice());
			
			//radio paypal
			final RadioGroup transactionRadioGroup = (RadioGroup)ll.findViewById(R.id.radiogroup_transaction);
			final RadioButton radioPaypal = (RadioButton)transactionRadioGroup.findViewById(R.id.radio_paypal);
			// PayPal is preselected and Visa is disabled, so PayPal is the only option the user
			// can pick.
			transactionRadioGroup.check(radioPaypal.getId());
			RadioButton radioVisa = (RadioButton)transactionRadioGroup.findViewById(R.id.radio_visa);
			radioVisa.setEnabled (false);
			
			//Pay Now
			final CustomButton payOrderButton = (CustomButton)ll.findViewById(R.id.transactionsendbutton);
			payOrderButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(G, 74));
			payOrderButton.setCustomMargin(0, Extension.convertDipToPx(G, 12), 0, 0);
			payOrderButton.setCustomPadding(Extension.convertDipToPx(G, 12), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 12), 0);
			payOrderButton.setCustomSetting(0xFFFFFFFF, 0xFF000000, R.drawable.button3_bg_hover, R.drawable.button3_bg, false);
			payOrderButton.setText("Pay Now");
			payOrderButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
			payOrderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42f);
			payOrderButton.setGravity(Gravity.CENTER_HORIZONTAL);
			payOrderButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) {
					// Pay Now does nothing unless the PayPal radio is checked.
					if(radioPaypal.isChecked()){
						// Sends the total in rupiah (IDR), the currency the screen shows, with the app
						// name and transaction id as the description.
						G.transactionController.payWithPaypal(new BigDecimal(currentTransaction.getTotalPrice()),"IDR",G.getString(R.string.app_name)+" - " +currentTransaction.getId());
					}
				}
			});
			
			//Cancel
			final CustomButton cancelOrderButton = (CustomButton)ll.findViewById(R.id.transactioncancelbutton);
			cancelOrderButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(G, 74));
			cancelOrderButton.setCustomMargin(0, Extension.convertDipToPx(G, 12), 0, 0);
			cancelOrderButton.setCustomPadding(Extension.convertDipToPx(G, 12), Extension.convertDipToPx(G, 10), Extension.convertDipToPx(G, 12), 0);
			cancelOrderButton.setCustomSetting(0xFFFFFFFF, 0xFF000000, R.drawable.button3_bg_hover, R.drawable.button3_bg, false);
			cancelOrderButton.setText("Cancel");
			cancelOrderButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
			cancelOrderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42f);
			cancelOrderButton.setGravity(Gravity.CENTER_HORIZONTAL);
			cancelOrderButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) {
					// The button is passed along with the transaction so the controller can act on
					// it during cancellation.
					G.transactionController.cancelTransaction(currentTransaction,cancelOrderButton);
				}
			});
			
			// Both buttons are hidden for any status other than ORDERED; uppercasing makes the
			// comparison ignore case, so "ordered" keeps them visible.
			if(!currentTransaction.getStatus().toUpperCase().equals("ORDERED")){
				payOrderButton.setVisibility(View.GONE);
				cancelOrderButton.setVisibility(View.GONE);
			}
			
			//finally adding
			G.runOnUiThread(new Runnable()
			{
				public void run() {
					// The attach is posted, so the returned container may not yet be in the form
					// when the caller receives it.
					targetForm.addViewToLinear(ll);
				}
			});
			
		}
		else
		{
			final TextView emptyTxt = (TextView)TextView.inflate(G, R.layout.bottomscreentext, null);
			emptyTxt.setText(emptyMsg);
			emptyTxt.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);
			G.runOnUiThread(new Runnable()
			{
				public void run()
				{
					targetForm.addViewToLinear(emptyTxt);
				} 
			});
		}
		// Null exactly when currentTransaction was null.
		return itemObjListContainer;
	}
	
	/**
	 * Looks up the transaction by position in the static list and delegates to the overload above,
	 * discarding its returned container. An idx outside the vector's range makes elementAt throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void initDetail(final AlvinexScreen targetForm, int idx, ImageLoadController imgLoader, String emptyMsg)
	{
		if(transaction != null)
		{
			initDetail(targetForm, (Transaction)transaction.elementAt(idx), imgLoader, emptyMsg);
		}
		else
		{
			initDetail(targetForm, null, imgLoader, emptyMsg);
		}
	}
	
	/**
	 * Adds one row per item with its name, "quantity x Rp value" and line total. Unlike the other
	 * builders, it attaches each row directly instead of posting through runOnUiThread.
	 */
	public void initTransactionObjectList(LinearLayout mainLinear, TransactionObject[] transactionObject)
	{
		int nbObj = 0;
		// nbObj is assigned inside the condition; a null or zero-length array adds no rows.
		if(transactionObject != null && (nbObj = transactionObject.length) > 0)
		{
			for(int i = 0; i < nbObj; i++)
			{
				final LinearLayout ll = (LinearLayout)LinearLayout.inflate(G, R.layout.transactionobjectrow, null);
				//title
				TextView txt1 = (TextView)ll.findViewById(R.id.transactionobjecttitle);
				txt1.setText(transactionObject[i].getName());
				txt1.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
				//spec
				TextView txt2 = (TextView)ll.findViewById(R.id.transactionobjectpricespec);
				// For example, quantity 2 and value 15000 give "2 x Rp 15000".
				txt2.setText(String.valueOf(transactionObject[i].getQuantity()) + " x Rp " + transactionObject[i].getValue());
				txt2.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
				//currency
				TextView txt3 = (TextView)ll.findViewById(R.id.transactionobjectpricecurrency);
				txt3.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
				//total
				TextView txt4 = (TextView)ll.findViewById(R.id.transactionobjectpricetotal);
				// The line total is value times quantity, so the example above shows 30000.
				txt4.setText("" + (transactionObject[i].getValue()*transactionObject[i].getQuantity()));
				txt4.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
				//add to parent view
				mainLinear.addView(ll);
			}
		}
	}
}
