package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 *	Stand-in for the PayPal MEP library's invoice line; it only holds the values
 */
public final class PayPalInvoiceItem {

	private BigDecimal totalPrice;
	private BigDecimal unitPrice;
	private int quantity;
	private String id;
	private String name;

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
