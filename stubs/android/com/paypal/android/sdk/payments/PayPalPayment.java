// Stand-in for PayPal's payment SDK (a billing service, not rebuilt here). A payment answers unpaid;
// only a test's own call to answerPaidForTest makes it answer paid.
package com.paypal.android.sdk.payments;

import java.math.BigDecimal;

public class PayPalPayment {
	private static boolean paidForTest = false;

	public final BigDecimal amount;
	public final String currency;
	public final String description;

	public PayPalPayment(BigDecimal amount, String currency, String description) {
		this.amount = amount;
		this.currency = currency;
		this.description = description;
	}

	public static void answerPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** true when the payment went through. */
	public boolean pay() {
		return paidForTest;
	}
}
