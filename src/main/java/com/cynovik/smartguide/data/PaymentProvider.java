package com.cynovik.smartguide.data;

import android.app.Activity;
import android.view.View;

import com.cynovik.smartguide.model.LocalizedTour;

/**
 *	Interface for payment providers
 */
public interface PaymentProvider {

	/*
	 * Returns the price for the product with the specified id
	 */
	public float getPrice(String product_id);
	
	/*
	 * Returns the currency for the product with the specified id
	 */
	public String getCurrency(String product_id);
	
	/*
	 * Returns the view needed for checkout
	 */
	public View getCheckoutButton(Activity activity);
	
	/*
	 * Returns the custom id for the purchasing user
	 */
	public String getCustomId();
	
	/*
	 * Start the checkout process for the specified tour
	 */
	public void startCheckout(Activity activity, LocalizedTour tour, PaymentListener listener);
	
}
