/*
 * Walks through the cart, the address book and order placement, follow-up, cancellation and
 * payment in a logged-in app. openCart opens the order menu. putInCart goes from the cart to the
 * items list and back with the chosen item. addAddress builds the map activity from the intent the
 * app started, fills its form and hands the result back through receiveResult.
 * PayPalPayment.answerPaidForTest chooses whether a payment attempt succeeds, and it is set back
 * to false right after the one attempt that should succeed.
 */
package com.alvinex.app.controller;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvinex.app.AppHost;
import com.alvinex.app.LoggedInJobsTest;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.AlvinexMapActivity;
import com.alvinex.app.plazaid.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.paypal.android.sdk.payments.PayPalPayment;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends LoggedInJobsTest {
	private void openCart() {
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_order));
		// The other helpers and tests start from this state, 25.
		assertEquals(25, app.internal_state);
	}

	/** Through the cart's header button to the items list, past its Restaurant tab, and a row back into the cart. */
	private void putInCart(String name) {
		openCart();
		ViewGroup actions = (ViewGroup) app.findViewById(R.id.headeraction);
		// The first header button of the cart opens the items list. The Restaurant tab is loaded
		// and awaited before the left tab is chosen, so that the later item list is a fresh load.
		actions.getChildAt(0).performClick();
		app.findViewById(R.id.buttoncenter).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.findText(screen(), "Kopi Corner") != null));
		app.findViewById(R.id.buttonleft).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.findText(screen(), name) != null));
		AppHost.clickText(screen(), name);
		// Clicking a row adds the item and returns to the cart, at state 25 again.
		assertEquals(25, app.internal_state);
	}

	/** Adds an address through the map: a tap places the marker, the form is filled and saved. */
	private void addAddress(int mapState) {
		// The map request is read from the intents the app started. EXTRA_MAP_STATE must match the
		// flow that opened it: 31 from the address book, 25 from an order.
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(mapState, started.getIntExtra("EXTRA_MAP_STATE", -1));
		AlvinexMapActivity map = Robolectric.buildActivity(AlvinexMapActivity.class, started).setup().get();
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap().click(new LatLng(-6.2005, 106.8305));
		((ViewGroup) map.findViewById(R.id.headeraction)).getChildAt(0).performClick();
		// Saving before the fields are filled only shows a toast. After all three fields are
		// filled, saving sets RESULT_OK.
		map.findViewById(R.id.useraddresssavebutton).performClick();
		assertEquals("All data must be filled!", ShadowToast.getTextOfLatestToast());
		((EditText) map.findViewById(R.id.useraddressdetail1)).setText("Office");
		((EditText) map.findViewById(R.id.useraddressdetail2)).setText("Jl. Sudirman 1 & 2");
		((EditText) map.findViewById(R.id.useraddressdetail3)).setText("10220");
		map.findViewById(R.id.useraddresssavebutton).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(map).getResultCode());
		// Robolectric does not pass results between two activities built separately, so the result
		// is delivered to the app by hand.
		Shadows.shadowOf(app).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(map).getResultIntent());
	}

	@Test
	public void cartTakesItemsAndEditsQuantities() {
		putInCart("Nasi Box");
		// The shipping cost is fetched after the first item goes in, so it is awaited.
		assertTrue(AppHost.waitFor(() -> app.usersController.shippingCost == 10000));
		app.onMenuSelected(app.getString(R.string.label_dashboard_menu_items));
		openBanner(1);
		assertTrue(AppHost.waitFor(() -> shows("Kopi Corner")));
		AppHost.clickText(screen(), "Kopi Corner");
		assertEquals(7, app.internal_state);
		// Opening a restaurant detail does not change the cart, so it still holds one item.
		assertEquals(1, app.itemsController.getItemsCart().size());
		openCart();
		// This is the unit line of Nasi Box. With a quantity of 3 the line becomes Rp 60000, that
		// is 3 times 20000.
		assertTrue(shows("x Rp 20000"));
		AppHost.clickText(screen(), "Nasi Box");
		EditText qty = (EditText) app.dialog_layout.findViewById(R.id.itemqty);
		qty.setText("3");
		app.dialog_layout.findViewById(R.id.addtocartbutton).performClick();
		// Nasi Box is looked up by its served id, 6.
		assertEquals(3, app.itemsController.getCartItemQty(6));
		assertTrue(shows("Rp 60000"));
		AppHost.clickText(screen(), "Nasi Box");
		((EditText) app.dialog_layout.findViewById(R.id.itemqty)).setText("-2");
		app.dialog_layout.findViewById(R.id.addtocartbutton).performClick();
		// A negative quantity is refused and the quantity stays at 3.
		assertEquals(3, app.itemsController.getCartItemQty(6));
		AppHost.clickText(screen(), "Nasi Box");
		app.dialog_layout.findViewById(R.id.addtocartcancelbutton).performClick();
		// The dialog's cancel button removes the item, so its quantity reads 0.
		assertEquals(0, app.itemsController.getCartItemQty(6));
	}

	@Test
	public void addressBookAddsShowsAndDeletes() throws Exception {
		openCart();
		// The cart's left tab opens the address book at state 29, which starts empty.
		app.findViewById(R.id.buttonleft).performClick();
		assertEquals(29, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("There is no address")));
		ViewGroup actions = (ViewGroup) app.findViewById(R.id.headeraction);
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		// The last header action starts the map with state 31.
		addAddress(31);
		assertTrue(AppHost.waitFor(() -> shows("Office") && shows("Jl. Sudirman 1 & 2")));
		AppHost.clickText(screen(), "Office");
		// Clicking an address opens its detail at state 30, which is expected to show East Lobby.
		assertEquals(30, app.internal_state);
		assertTrue(AppHost.waitFor(() -> shows("East Lobby")));
		// Called directly, this should start the map with state 30, read back from the intent's
		// extra.
		app.invokeUserAddressesMaps(30, "Office", "Jl. Sudirman 1", -6.2005, 106.8305, "East Lobby");
		assertEquals(30, Shadows.shadowOf(app).getNextStartedActivity().getIntExtra("EXTRA_MAP_STATE", -1));
		ViewGroup detailActions = (ViewGroup) app.findViewById(R.id.headeraction);
		// The first header action of the detail asks whether to delete. Confirming it empties the
		// book again.
		detailActions.getChildAt(0).performClick();
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> shows("There is no address")));
	}

	@Test
	public void orderIsSentThenFollowedCancelledAndPaid() {
		putInCart("Lunch Set");
		AppHost.clickText(screen(), "Order");
		// Ordering records 25 as CURRENT_MAP_STATE, so the map opened from this flow carries 25.
		assertEquals(25, app.CURRENT_MAP_STATE);
		ViewGroup actions = (ViewGroup) app.findViewById(R.id.headeraction);
		assertTrue(AppHost.waitFor(() -> shows("There is no address")));
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		addAddress(25);
		assertTrue(AppHost.waitFor(() -> shows("Office")));
		AppHost.clickText(screen(), "Office");
		// Choosing the address asks for confirmation first. The delivery step, at state 34, then
		// needs its date listener and its OK button.
		AppHost.lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> app.internal_state == 34 && app.mDateSetListener != null && app.findViewById(R.id.deliverynoteok) != null));
		java.util.Calendar today = java.util.Calendar.getInstance();
		// Calendar months start at 0, so this is the first of January. The date a year back is
		// refused with a toast, and the date a year ahead is accepted.
		app.mDateSetListener.onDateSet(null, today.get(java.util.Calendar.YEAR) - 1, 0, 1);
		assertEquals("Invalid Delivery Time!", ShadowToast.getTextOfLatestToast());
		app.mDateSetListener.onDateSet(null, today.get(java.util.Calendar.YEAR) + 1, 0, 1);
		((EditText) app.findViewById(R.id.deliverynote)).setText("Ring twice & wait");
		app.findViewById(R.id.deliverynoteok).performClick();
		// Confirming sends the order. The app lands on state 33 with the order shown as ORDERED,
		// and the cart is emptied.
		assertTrue(AppHost.waitFor(() -> app.internal_state == 33 && shows("ORDERED")));
		assertTrue("Lunch Set and the shipping, as the cart showed", shows("Total Amount: Rp 45000"));
		assertTrue(app.itemsController.getItemsCart().isEmpty());
		AppHost.clickText(screen(), "Refresh");
		// Refresh reloads the transactions from the server. The note must come back unchanged,
		// ampersand included.
		assertTrue(AppHost.waitFor(() -> shows("ORDERED") && app.transactionController.getListTransactions().size() == 1));
		assertEquals("Ring twice & wait", ((com.alvinex.app.model.Transaction) app.transactionController.getListTransactions().get(0)).getOptionalDeliveryNotes());

		AppHost.clickText(screen(), "ORDERED");
		assertTrue(AppHost.waitFor(() -> shows("Lunch Set")));
		app.findViewById(R.id.radio_paypal).performClick();
		// Without a paid answer, the first attempt reports that the payment was not completed.
		app.findViewById(R.id.transactionsendbutton).performClick();
		assertTrue(AppHost.dialogMessage().startsWith("The payment was not completed"));
		PayPalPayment.answerPaidForTest(true);
		app.findViewById(R.id.transactionsendbutton).performClick();
		PayPalPayment.answerPaidForTest(false);
		assertTrue(AppHost.dialogMessage().startsWith("Thank you, your payment"));
		// The cancellation is confirmed by an alert. After that the order shows as CANCELLED, and
		// its Pay Now and Cancel controls are gone.
		app.findViewById(R.id.transactioncancelbutton).performClick();
		assertTrue(AppHost.waitFor(() -> "Your order has been cancelled.".equals(AppHost.dialogMessage())));
		assertTrue(AppHost.waitFor(() -> shows("CANCELLED") && shows("Lunch Set")));
		assertFalse(shows("ORDERED"));
		assertNull(AppHost.findText(screen(), "Pay Now"));
		assertNull(AppHost.findText(screen(), "Cancel"));
	}
}
