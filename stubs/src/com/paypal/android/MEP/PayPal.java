package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.io.Serializable;

/**
 *	Stand-in for the PayPal Mobile Express Checkout (MEP) library, a billing service that is not
 *	rebuilt here. It takes no payment: its checkout screen, PayPalActivity, always answers
 *	"canceled". Only the members the app calls are present.
 */
public final class PayPal {

	/*
	 * Intent extra holding the PayPalResultDelegate of a checkout
	 */
	static final String EXTRA_DELEGATE = "com.paypal.android.MEP.PayPalResultDelegate";

	private static PayPal instance;

	/**
	 *	Returns the library set up by initWithAppID, or null before that
	 */
	public static PayPal getInstance() {
		return instance;
	}

	/**
	 *	Sets up the library; the stand-in needs no server, so the set-up always succeeds
	 */
	public static PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal();
		return instance;
	}

	public boolean isLibraryInitialized() {
		return instance == this;
	}

	/**
	 *	Returns the button the app shows to start a checkout
	 */
	public View getCheckoutButton(Context context, int style, int textType) {
		return new Button(context);
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	/**
	 *	Returns the intent of the checkout screen, which reports the result to the delegate
	 */
	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		return new Intent(context, PayPalActivity.class).putExtra(EXTRA_DELEGATE, (Serializable)delegate);
	}
}
