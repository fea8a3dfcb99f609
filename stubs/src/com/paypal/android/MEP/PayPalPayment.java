package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 *	Stand-in for the PayPal MEP library's payment description; the stand-in takes no payment, so
 *	it only holds the values
 */
public final class PayPalPayment {

	private BigDecimal subtotal;
	private String currencyType;
	private String recipient;
	private String merchantName;
	private String description;
	private String customID;
	private int paymentType;

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}
}
