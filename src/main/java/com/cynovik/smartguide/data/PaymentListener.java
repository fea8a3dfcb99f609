/*
 * Callback told a checkout's outcome: success with a pay key, or cancellation.
 */
package com.cynovik.smartguide.data;

public interface PaymentListener {

	public void onSucceeded(String paykey);
	
	public void onCanceled();
}
