package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/**
 *	Stand-in for the checkout screen of the PayPal MEP library: it takes no payment, tells the
 *	delegate the payment was canceled and ends at once.
 */
public final class PayPalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PayPalResultDelegate)getIntent().getSerializableExtra(PayPal.EXTRA_DELEGATE)).onPaymentCanceled("CANCELED");
		setResult(RESULT_CANCELED);
		finish();
	}
}
