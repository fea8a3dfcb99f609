/*
 * Receives PayPal checkout results and turns each one into a Message for PayPalManager's static
 * handler, with what code 0 for success, 1 for failure and 2 for cancellation, and the result
 * strings in a Bundle. dispatchMessage runs PaymentHandler.handleMessage immediately on the
 * calling thread instead of queueing it, so the handler must exist and must not have been cleared
 * by reset().
 */
package com.cynovik.smartguide.data.paypal;

import android.os.Bundle;
import android.os.Message;

import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

public final class PayPalResultCallback implements PayPalResultDelegate, Serializable {

	@Override
	public final void onPaymentCanceled(String paymentStatus) {
		
		// obtainMessage only supplies a Message with the what code set; the data is attached
		// before dispatch.
		Message msg = PayPalManager.handler.obtainMessage(2);
		Bundle bundle = new Bundle();
		bundle.putString("PayStatus", paymentStatus);
		msg.setData(bundle);
		PayPalManager.handler.dispatchMessage(msg);
	}

	@Override
	public final void onPaymentFailed(String paymentStatus, String correlationID, String payKey,
			String errorID, String errorMessage) {
		
		Message msg = PayPalManager.handler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putString("PayStatus", paymentStatus);
		bundle.putString("PayCorrelationId", correlationID);
		bundle.putString("PayKey", payKey);
		bundle.putString("PayErrorId", errorID);
		bundle.putString("PayErrorMessage", errorMessage);
		msg.setData(bundle);
		PayPalManager.handler.dispatchMessage(msg);
	}

	@Override
	public final void onPaymentSucceeded(String payKey, String paymentStatus) {
		
		Message msg = PayPalManager.handler.obtainMessage(0);
		Bundle bundle = new Bundle();
		bundle.putString("PayStatus", paymentStatus);
		bundle.putString("PayKey", payKey);
		msg.setData(bundle);
		PayPalManager.handler.dispatchMessage(msg);
	}

}
