/*
 * Waits for the payment initialisation broadcasts registered by message 3 of
 * StrollOnDialogHandler. On success or failure, it unregisters itself, closes the spinner and
 * posts message 0 (refresh the tour buttons) or message 2 (retry dialog) to that handler. Other
 * actions are ignored.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PaymentResultReceiver extends BroadcastReceiver {
	final StrollOnDialogHandler handler;

	PaymentResultReceiver(StrollOnDialogHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.cynovik.smartguide.strollon.payment.initsuccess")) {
			this.handler.view.getContext().unregisterReceiver(this.handler.paymentReceiver);
		    this.handler.paymentProgress.dismiss();
		    this.handler.sendEmptyMessage(0);
		} else if (action.equals("com.cynovik.smartguide.strollon.payment.initfailure")) {
			this.handler.view.getContext().unregisterReceiver(this.handler.paymentReceiver);
	        this.handler.paymentProgress.dismiss();
	        this.handler.sendEmptyMessage(2);			
		}
	}

}
