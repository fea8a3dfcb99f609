/*
 * Routes the result messages built by PayPalResultCallback to PayPalManager's static methods by
 * code: 0 to handleSucceeded with the pay key, 1 to handlePaymentFailed with the error details,
 * and 2 to handleCanceled.
 */
package com.cynovik.smartguide.data.paypal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class PaymentHandler extends Handler {

	final PayPalManager manager;
	PaymentHandler(final PayPalManager _manager) {
		super();
		manager = _manager;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		// Any other code is ignored, and a checkout in progress stays open.
		switch(msg.what) {
			case 0:					//Success
				String payKey = bundle.getString("PayKey");
				bundle.getString("PayStatus");
				PayPalManager.handleSucceeded(payKey);
				break;
			case 1:					//Failed
				bundle.getString("PayStatus");
					PayPalManager.handlePaymentFailed(bundle.getString("PayCorrelationId"),
						bundle.getString("PayKey"), bundle.getString("PayErrorId"),
							bundle.getString("PayErrorMessage"));
				break;
			case 2:					//Canceled
				bundle.getString("PayStatus");
				PayPalManager.handleCanceled();
				break;
		}
	}
}
