package com.paypal.android.MEP;

/**
 *	Stand-in for the PayPal MEP library's checkout result callback
 */
public interface PayPalResultDelegate {

	public void onPaymentSucceeded(String payKey, String paymentStatus);

	public void onPaymentFailed(String paymentStatus, String correlationID, String payKey,
			String errorID, String errorMessage);

	public void onPaymentCanceled(String paymentStatus);
}
