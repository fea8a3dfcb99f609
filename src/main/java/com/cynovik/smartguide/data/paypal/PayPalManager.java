/*
 * Implements PaymentProvider with the PayPal mobile library, keeping all state in static fields
 * shared with InitThread, PaymentHandler and PayPalResultCallback. Creating an instance starts
 * InitThread, which loads per-product prices and purchase records through loadProducts and then
 * initializes the library; until that finishes, checkout is blocked and getCheckoutButton returns
 * null. startCheckout builds a single-item payment, launches the PayPal activity and stores the
 * listener. The callback later routes the result through the handler to handleSucceeded,
 * handlePaymentFailed or handleCanceled, and each of these clears the in-progress flag and drops
 * the listener. reset() discards the instance and cached state so the next getInstance starts
 * over.
 */
package com.cynovik.smartguide.data.paypal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonNode;
import com.cynovik.data.node.JsonObject;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.data.PaymentListener;
import com.cynovik.smartguide.data.PaymentProvider;
import com.cynovik.smartguide.model.LocalizedTour;
import com.cynovik.smartguide.model.Tour;
import com.cynovik.util.ui.XmlReader;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

public final class PayPalManager implements PaymentProvider {
	
	/**
	 * Set by InitThread when it finishes; getCheckoutButton uses it only after initialized is
	 * true.
	 */
	static PayPal payPal;
	/**
	 * True while initialization runs or a checkout is open; startCheckout refuses new checkouts
	 * while it is set.
	 */
	static boolean checkoutInProgress;
	static boolean initialized;
	/*
	 * Currently purchasing product id
	 */
	private static String currentProductId;
	/*
	 * Callback to notify upon checkout result
	 */
	private static PaymentListener listener;
	
	/**
	 * Replaced by each new instance and read by PayPalResultCallback to dispatch results; reset()
	 * sets it to null.
	 */
	static Handler handler;
	
	private static PayPalManager instance;
	
	/**
	 * Raw map from product id to ProductPrice, rebuilt whenever loadProducts parses a response,
	 * and null before that or after reset().
	 */
	private static HashMap prices;
	/*
	 * The custom PayPal id; the md5 hash of the user's first google account
	 */
	private static String customId;
	/*
	 * The time the current instance expires
	 */
	private static long expiresAt = -1L;
	
	/**
	 * 	Private constructor, instances are obtained through getInstance
	 * 
	 * 	@param	context	The context to use when initializing (used to get google accounts),
	 * 					doesn't necessarily need to be an activity.
	 */
	private PayPalManager(Context context) {
		// Initialization starts at once on its own thread; its outcome arrives later as a
		// broadcast, not as a return value.
		new InitThread(this, context).start();
		handler = new PaymentHandler(this);
	}
	
	/**
	 * Builds a new manager when none exists or the current time is past expiresAt; every new
	 * manager launches a fresh InitThread.
	 */
	public static PayPalManager getInstance(Context context) {
		if (instance == null || System.currentTimeMillis() > expiresAt) {
			instance = new PayPalManager(context);
			expiresAt = System.currentTimeMillis();
		}
		return instance;
	}
	
	/**
	 * Logs all failure details in one message and ends the checkout; unlike cancel and success,
	 * the listener is dropped without being notified.
	 */
	public static void handlePaymentFailed(String correlationId, String paykey, String errorId, String errorMessage) {
		String errorMsg = String.format("%s\nError ID: %s\nCorrelation ID: %s\nPay Key: %s",
				errorMessage, errorId, correlationId, paykey);
		
		AppLog.logError("PayPalManager", "PAYMENT FAILED: " + errorMsg);
		
		checkoutInProgress = false;
		listener = null;
	}
	
	/**
	 * customId, currentProductId and expiresAt are left alone, so a non-empty Google account hash
	 * survives and loadProducts does not look up accounts again.
	 */
	public static void reset() {
		instance = null;
		payPal = null;
		checkoutInProgress = initialized = false;
		listener = null;
		prices = null;
		handler = null;
	}

	/**
	 *	Handler to call when the transaction was canceled
	 */
	public static void handleCanceled() {
		// The listener is notified before the state is cleared, so a second result for the same
		// checkout finds no listener.
		if (listener != null) {
			listener.onCanceled();
		}
		checkoutInProgress = false;
		listener = null;
	}
	
	/**
	 *	Handler to call when the transaction has succeeded
	 */
	public static void handleSucceeded(String paykey) {
		if (listener != null) {
			listener.onSucceeded(paykey);
		}
		checkoutInProgress = false;
		listener = null;
	}
	
	/**
	 * 	Loads remote product prices using HTTP request to some server
	 * 	
	 * 	@param	context The request context (used to get google accounts)
	 */
	static boolean loadProducts(Context context) {
		
		StringBuilder googleAccsStr = new StringBuilder();
		
		//gather google accounts on the device
		if (customId == null || customId.length() == 0) {
			// The account lookup runs only while customId is unset or empty; with no Google
			// account, customId becomes empty and the load fails, which fails initialization as
			// well.
			AccountManager accMgr = AccountManager.get(context);
			Account[] accountsArray = accMgr.getAccountsByType("com.google");
			if (accountsArray == null || accountsArray.length == 0) {
				customId = "";
				AppLog.logError("PayPalManager", "NO GOOGLE ACCOUNT");
				return false;
			}
			
			Account defaultAcc = accountsArray[0];
			
			// Builds a comma-separated list of each account's hashed name; two accounts give
			// "HASH1,HASH2", with no leading or trailing comma.
			for (int i = 0; i < accountsArray.length; i++) {
			    if (i != 0) { 
			    	googleAccsStr.append(',');
			    }
			    googleAccsStr.append(md5(accountsArray[i].name));
			}
			
			// The first account returned becomes the custom id sent with every payment.
			customId = md5(defaultAcc.name);
		}
		
		String url = String.format("https://%s/downloader/products_available/?google_id=%s&catalog_name=%s", SmartGuideApp.getServerHost(), googleAccsStr.toString(), "root_test_region_strollon");
		AppLog.logInfo("PayPalManager", url);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		HttpResponse response;
		
		try {
			response = httpClient.execute(httpGet);
		}
		catch(ClientProtocolException e) {
			e.printStackTrace();
			return false;
		}
		catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// Dividing by 100 keeps only the status class: 200 or 204 give 2 and pass, while 302 gives
		// 3 and the load fails.
		if (response.getStatusLine().getStatusCode() / 100 != 2)
			return false;
		
		HttpEntity resEntity = response.getEntity();
		if (resEntity == null)
			return false;
		
		InputStream is = null;
		
		try
		{
			is = resEntity.getContent();
			JsonNode r = XmlReader.read(is);
			
			// The response root must be an array of product objects; a different shape or a
			// non-numeric price throws an unchecked exception out of this method.
			JsonArray j = (JsonArray)r.getValue();
			SharedPreferences settings = context.getSharedPreferences("TourBought", 0);
			SharedPreferences.Editor prefEditor = settings.edit();
			
			// Wipes all stored purchase records so that only products in this response remain;
			// nothing is written until commit, so a parse error keeps the old records.
			prefEditor.clear();
			
			int productsCount = j.size();
			prices = new HashMap();
			
			for (int i = 0; i < productsCount; i++) {
				JsonObject nextProduct = (JsonObject)j.get(i);
				
				String currency = nextProduct.getValue("currency").asString();
				float price = Float.parseFloat(nextProduct.getValue("price").asString());
				String productId = nextProduct.getValue("product_id").asString();
				String transactionId = nextProduct.getValue("transaction").asString();
				
				prices.put(productId, new ProductPrice(currency, price));
				
				boolean freeTour = false;
				// Only an exact 0 price counts as free and stores the FREE marker; the matching
				// tour, if the app has one, is flagged free or not accordingly.
				if (price == 0.0f) {
					freeTour = true;
					prefEditor.putString(productId, "FREE");
				}
				
				Tour tour = ((SmartGuideApp)context.getApplicationContext()).findTour(productId);
				if (tour != null) {
					tour.setFree(freeTour);
				}
				
				// Written after the FREE marker, so for a free product that also has a
				// transaction, the transaction id wins.
				if (!transactionId.equals("")) {
                    prefEditor.putString(productId, transactionId);
				}
			}
			
			prefEditor.commit();
			
			return true;
		}
		catch(IllegalStateException e) {
			// Unlike the other catches, this one falls through to the final return false.
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		catch(SAXException e) {
			e.printStackTrace();
			return false;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
			// Once a response was received, the stream is closed and the client is shut down on
			// every path, including the successful return.
			httpClient.getConnectionManager().shutdown();
		}
		
		return false;
	}

	/**
	 *	Generate MD5 string from source
	 *	@param	s	String to generate MD5 for
	 */
	private static String md5(String s) {
		// Digests the UTF-8 bytes and writes each byte as two lowercase hex digits, padding values
		// below 0x10 with a zero, so 0x0a gives "0a".
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(s.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			AppLog.logError("PayPalManager", "NoSuchAlgorithmException caught!");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] digest = m.digest();
		StringBuffer hexString = new StringBuffer();
	    for (int i=0;i<digest.length;i++) {
	    	if (Integer.toHexString(0xFF & digest[i]).length() == 1)
	    		hexString.append("0").append(Integer.toHexString(0xFF & digest[i]));
	    	else
	    		hexString.append(Integer.toHexString(0xFF & digest[i]));
	    }
	    // Keeps hex characters 8 through 23 of the 32, that is digest bytes 4 to 11, as 16
	    // uppercase characters.
	    return hexString.substring(8, 24).toString().toUpperCase();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.cynovik.smartguide.data.PaymentProvider#getPrice(java.lang.String)
	 */
	@Override
	public final float getPrice(String productId) {
		
		// Unknown product ids fall back to a price of 1.0; loadProducts must have filled the map
		// first, as it is read without a null check.
		if (prices.containsKey(productId)) {
			return ((ProductPrice)prices.get(productId)).price;
		}
		return 1.0f;
	}

	/*
	 * (non-Javadoc)
	 * @see com.cynovik.smartguide.data.PaymentProvider#getCheckoutButton(android.app.Activity)
	 */
	@Override
	public final View getCheckoutButton(Activity activity) {
		// Returns null until InitThread reports success, so callers must handle a missing button.
		if (!initialized) return null;
		return payPal.getCheckoutButton(activity, 0, 0);
	}

	@Override
	public final String getCustomId() {
		return customId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.cynovik.smartguide.data.PaymentProvider#startCheckout(android.app.Activity, com.cynovik.smartguide.model.LocalizedTour, com.cynovik.smartguide.data.PaymentListener)
	 */
	@Override
	public final void startCheckout(Activity activity, LocalizedTour tour, PaymentListener _listener) {
		
		String product_id = tour.getTourId();

	    PayPalPayment payment = new PayPalPayment();
	    
	    // A checkout that is already running, or initialization still in progress, makes this
	    // request end at once with onCanceled.
	    if (checkoutInProgress)
	    {
	    	_listener.onCanceled();
	    	return;
	    }
	    
	    checkoutInProgress = true;
	    currentProductId = product_id;
	    
	    // The same amount serves as the payment subtotal and as the single invoice item's unit and
	    // total price.
	    BigDecimal paymentAmount = new BigDecimal(this.getPrice(product_id));
	    
	    payment.setSubtotal(paymentAmount);
	    payment.setCurrencyType(getCurrency(product_id));
	    payment.setRecipient("merchant@payments.example");
	    payment.setMerchantName("Example Tours");
	    payment.setDescription(product_id);
	    payment.setCustomID(customId);
	    payment.setPaymentType(0);
	    // Invoice data
	    		    
	    PayPalInvoiceData invoice = new PayPalInvoiceData();
	    
	    // set the tax amount
	    invoice.setTax(BigDecimal.ZERO);

	    // set the shipping amount
	    invoice.setShipping(BigDecimal.ZERO);

	    // set the invoice items  
	    ArrayList<PayPalInvoiceItem> invoiceItems = new ArrayList<PayPalInvoiceItem>();
	    PayPalInvoiceItem item = new PayPalInvoiceItem();
        item.setTotalPrice(paymentAmount); 
        item.setUnitPrice(paymentAmount);
        item.setQuantity(1);
        item.setID(product_id);
        item.setName(tour.getLocalizedTitle());
        invoiceItems.add(item);
	    invoice.setInvoiceItems(invoiceItems);

	    // Uses the library's global instance rather than the payPal field.
	    PayPal pp = PayPal.getInstance();
	    pp.setShippingEnabled(false);
        pp.setDynamicAmountCalculationEnabled(false);
        
        // Results go to a new PayPalResultCallback, which forwards them to the static handler;
        // request code 1 is what the activity sees in onActivityResult.
        Intent checkoutIntent = pp.checkout(payment, activity, new PayPalResultCallback());
        checkoutIntent.setPackage("com.cynovik.smartguide.strollon");
        
        activity.startActivityForResult(checkoutIntent, 1);
        
        // Stored only after the checkout activity has been started; the static result handlers
        // read it and then clear it.
        listener = _listener;
	}

	@Override
    public final String getCurrency(String product_id) {
		// Unknown product ids fall back to USD; like getPrice, this needs the price table to be
		// loaded.
		if (prices.containsKey(product_id)) {
			return ((ProductPrice)prices.get(product_id)).currency;
		}
		return "USD";
	}
}
