package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 *	Stand-in for the PayPal MEP library's invoice of a payment; it only holds the values
 */
public final class PayPalInvoiceData {

	private BigDecimal tax;
	private BigDecimal shipping;
	private ArrayList<PayPalInvoiceItem> invoiceItems;

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public void setShipping(BigDecimal shipping) {
		this.shipping = shipping;
	}

	public void setInvoiceItems(ArrayList<PayPalInvoiceItem> invoiceItems) {
		this.invoiceItems = invoiceItems;
	}
}
