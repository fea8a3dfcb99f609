/*
 * Holds one product's currency string and price loaded from the server.
 */
package com.cynovik.smartguide.data.paypal;

final class ProductPrice {
	public ProductPrice(String currency, float price) {
		this.currency = currency;
		this.price = price;
	}
	
	public String currency;
	public float price;
}
