/*
 * Background thread that loads this manager's price table and prepares the PayPal library, then
 * reports the result through a broadcast limited to the app's package. When the library already
 * reports itself initialized, only the prices are loaded. Otherwise prices are loaded first, and
 * the library is initialized only if that load succeeded. The resulting PayPal reference is stored
 * in the manager at the end, except on the early price-failure return.
 */
package com.cynovik.smartguide.data.paypal;

import android.content.Context;
import android.content.Intent;

import com.paypal.android.MEP.PayPal;

final class InitThread extends Thread 
{
	final PayPalManager manager;
	final Context context;
	
	InitThread(PayPalManager _manager, Context _context) {
		super();
		manager = _manager;
		context = _context;
	}
	
	@Override
	public final void run()
	{
		// Blocks startCheckout while initialization runs; only the success branches clear it, so
		// after a failure new checkout requests keep being answered with onCanceled.
		manager.checkoutInProgress = true;
		PayPal pp = PayPal.getInstance();
		// An already initialized library still needs this manager's prices (reset() cleared them).
		if (pp != null && pp.isLibraryInitialized() && manager.loadProducts(context))
		{
			manager.checkoutInProgress = false;
			manager.initialized = true;
			context.sendBroadcast(new Intent("com.cynovik.smartguide.strollon.payment.initsuccess").setPackage("com.cynovik.smartguide.strollon"));
		}
		else {
			if (manager.loadProducts(context) == false)
			{
				context.sendBroadcast(new Intent("com.cynovik.smartguide.strollon.payment.initfailure").setPackage("com.cynovik.smartguide.strollon"));
				return;
			}
			
			pp = PayPal.initWithAppID(context, "YOUR_PAYPAL_APP_ID", 1);
			if (pp.isLibraryInitialized())
			{
				manager.checkoutInProgress = false;
				manager.initialized = true;
				context.sendBroadcast(new Intent("com.cynovik.smartguide.strollon.payment.initsuccess").setPackage("com.cynovik.smartguide.strollon"));
			}
			else
			{
				context.sendBroadcast(new Intent("com.cynovik.smartguide.strollon.payment.initfailure").setPackage("com.cynovik.smartguide.strollon"));
			}
		}
		manager.payPal = pp;
	}
	
}
